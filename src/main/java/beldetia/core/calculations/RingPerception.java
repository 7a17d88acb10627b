package beldetia.core.calculations;

import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Ring perception: smallest set of smallest rings and ring cycles.
 * <p>
 * The candidate cycles are Horton's: for each root atom r and bond (x, y), the
 * shortest path r..x, the bond and the shortest path y..r, when the two paths meet
 * only at r. Sorted by size, the candidates that are linearly independent (as bond
 * sets over GF(2)) form a minimum cycle basis, the SSSR. The CSSR adds every
 * candidate that is not a sum of strictly smaller rings (the cube has 5 SSSR rings
 * and 6 CSSR rings). Only the graph's own bonds count.
 */
public final class RingPerception {

    private RingPerception() {
    }

    /** Gets the SSSR rings as arrays of atom indices. */
    public static int[][] getSSSR(MoleculeGraph g) {
        return rings(g, false);
    }

    /** Gets for each atom the indices of the SSSR rings containing it. */
    public static int[][] getSSSRIdxesForAtoms(MoleculeGraph g) {
        int[][] sssr = getSSSR(g);
        List<List<Integer>> l = new ArrayList<List<Integer>>();
        for (int i = 0; i < g.getAtomCount(); i++) {
            l.add(new ArrayList<Integer>());
        }
        for (int r = 0; r < sssr.length; r++) {
            for (int a : sssr[r]) {
                l.get(a).add(Integer.valueOf(r));
            }
        }
        int[][] res = new int[l.size()][];
        for (int i = 0; i < res.length; i++) {
            res[i] = toArray(l.get(i));
        }
        return res;
    }

    /** Gets for each atom the size of the smallest ring containing it, 0 if none. */
    public static int[] getSmallestRingSizeForIdx(MoleculeGraph g) {
        int[] size = new int[g.getAtomCount()];
        for (int[] ring : getSSSR(g)) {
            for (int a : ring) {
                if (size[a] == 0 || ring.length < size[a]) {
                    size[a] = ring.length;
                }
            }
        }
        return size;
    }

    /** Gets the rings as ordered cycles of atom indices (consecutive atoms bonded). */
    public static int[][] getCSSR(MoleculeGraph g) {
        return rings(g, true);
    }

    /** The graph's atoms' neighbours and the bonds to them, only through the graph's bonds. */
    static final class Adjacency {
        final int[][] nbr;
        final int[][] bond;

        Adjacency(MoleculeGraph g) {
            int n = g.getAtomCount();
            List<List<Integer>> nl = new ArrayList<List<Integer>>();
            List<List<Integer>> bl = new ArrayList<List<Integer>>();
            for (int i = 0; i < n; i++) {
                nl.add(new ArrayList<Integer>());
                bl.add(new ArrayList<Integer>());
            }
            for (int b = 0; b < g.getBondCount(); b++) {
                MolBond mb = g.getBond(b);
                int i = g.indexOf(mb.getAtom1());
                int j = g.indexOf(mb.getAtom2());
                if (i >= 0 && j >= 0 && i != j) {
                    nl.get(i).add(Integer.valueOf(j));
                    bl.get(i).add(Integer.valueOf(b));
                    nl.get(j).add(Integer.valueOf(i));
                    bl.get(j).add(Integer.valueOf(b));
                }
            }
            nbr = new int[n][];
            bond = new int[n][];
            for (int i = 0; i < n; i++) {
                nbr[i] = toArray(nl.get(i));
                bond[i] = toArray(bl.get(i));
            }
        }

        int bondBetween(int i, int j) {
            for (int k = 0; k < nbr[i].length; k++) {
                if (nbr[i][k] == j) {
                    return bond[i][k];
                }
            }
            return -1;
        }
    }

    static int[] toArray(List<Integer> l) {
        int[] a = new int[l.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = l.get(i).intValue();
        }
        return a;
    }

    /**
     * Gets the ring bonds of the cycles as bond index sets.
     */
    static BitSet bondSet(Adjacency adj, int[] cycle) {
        BitSet s = new BitSet();
        for (int k = 0; k < cycle.length; k++) {
            s.set(adj.bondBetween(cycle[k], cycle[(k + 1) % cycle.length]));
        }
        return s;
    }

    private static int[][] rings(MoleculeGraph g, boolean complete) {
        Adjacency adj = new Adjacency(g);
        List<int[]> cand = candidates(adj);
        Collections.sort(cand, new Comparator<int[]>() {
            public int compare(int[] a, int[] b) {
                return a.length - b.length;
            }
        });
        int target = cyclomaticNumber(adj);
        List<int[]> res = new ArrayList<int[]>();
        Basis basis = new Basis();
        Basis smaller = new Basis();
        int smallerSize = 0;
        Set<BitSet> seen = new HashSet<BitSet>();
        for (int c = 0; c < cand.size() && (complete || basis.rows.size() < target); c++) {
            int[] cycle = cand.get(c);
            if (cycle.length > smallerSize) {
                smaller = basis.copy();
                smallerSize = cycle.length;
            }
            BitSet bs = bondSet(adj, cycle);
            if (seen.add(bs)) {
                boolean independent = basis.add(bs);
                if (complete ? smaller.isIndependent(bs) : independent) {
                    res.add(cycle);
                }
            }
        }
        return res.toArray(new int[res.size()][]);
    }

    /** A fully reduced GF(2) basis of bond sets: each pivot bit is set in its own row only. */
    private static final class Basis {
        final List<BitSet> rows = new ArrayList<BitSet>();
        final List<Integer> pivots = new ArrayList<Integer>();

        private BitSet reduced(BitSet v) {
            BitSet r = (BitSet) v.clone();
            for (int i = 0; i < rows.size(); i++) {
                if (r.get(pivots.get(i).intValue())) {
                    r.xor(rows.get(i));
                }
            }
            return r;
        }

        boolean isIndependent(BitSet v) {
            return !reduced(v).isEmpty();
        }

        /** Adds v if it is independent of the rows; tells whether it was. */
        boolean add(BitSet v) {
            BitSet r = reduced(v);
            if (r.isEmpty()) {
                return false;
            }
            int p = r.nextSetBit(0);
            for (BitSet row : rows) {
                if (row.get(p)) {
                    row.xor(r);
                }
            }
            rows.add(r);
            pivots.add(Integer.valueOf(p));
            return true;
        }

        Basis copy() {
            Basis b = new Basis();
            for (BitSet row : rows) {
                b.rows.add((BitSet) row.clone());
            }
            b.pivots.addAll(pivots);
            return b;
        }
    }

    private static int cyclomaticNumber(Adjacency adj) {
        int n = adj.nbr.length;
        int edges = 0;
        for (int i = 0; i < n; i++) {
            edges += adj.nbr[i].length;
        }
        edges /= 2;
        int comps = 0;
        boolean[] seen = new boolean[n];
        for (int i = 0; i < n; i++) {
            if (!seen[i]) {
                comps++;
                ArrayDeque<Integer> q = new ArrayDeque<Integer>();
                q.add(Integer.valueOf(i));
                seen[i] = true;
                while (!q.isEmpty()) {
                    int a = q.poll().intValue();
                    for (int b : adj.nbr[a]) {
                        if (!seen[b]) {
                            seen[b] = true;
                            q.add(Integer.valueOf(b));
                        }
                    }
                }
            }
        }
        return edges - n + comps;
    }

    /** Horton's candidate cycles, as ordered atom index cycles. */
    private static List<int[]> candidates(Adjacency adj) {
        int n = adj.nbr.length;
        List<int[]> res = new ArrayList<int[]>();
        for (int r = 0; r < n; r++) {
            // BFS tree from r
            int[] pred = new int[n];
            int[] dist = new int[n];
            Arrays.fill(dist, -1);
            dist[r] = 0;
            pred[r] = -1;
            ArrayDeque<Integer> q = new ArrayDeque<Integer>();
            q.add(Integer.valueOf(r));
            while (!q.isEmpty()) {
                int a = q.poll().intValue();
                for (int b : adj.nbr[a]) {
                    if (dist[b] < 0) {
                        dist[b] = dist[a] + 1;
                        pred[b] = a;
                        q.add(Integer.valueOf(b));
                    }
                }
            }
            for (int x = 0; x < n; x++) {
                for (int y : adj.nbr[x]) {
                    if (x < y && dist[x] >= 0 && pred[x] != y && pred[y] != x) {
                        int[] cycle = join(pred, r, x, y);
                        if (cycle != null) {
                            res.add(cycle);
                        }
                    }
                }
            }
        }
        return res;
    }

    /** Joins the tree paths r..x and y..r by the bond (x, y); null if they share atoms other than r. */
    private static int[] join(int[] pred, int r, int x, int y) {
        List<Integer> px = new ArrayList<Integer>();
        for (int a = x; a != -1; a = pred[a]) {
            px.add(Integer.valueOf(a));
        }
        List<Integer> py = new ArrayList<Integer>();
        for (int a = y; a != -1; a = pred[a]) {
            py.add(Integer.valueOf(a));
        }
        Set<Integer> sx = new HashSet<Integer>(px);
        for (int k = 0; k < py.size() - 1; k++) {
            if (sx.contains(py.get(k))) {
                return null;
            }
        }
        // r ... x, y ... (before r)
        List<Integer> cyc = new ArrayList<Integer>();
        for (int k = px.size() - 1; k >= 0; k--) {
            cyc.add(px.get(k));
        }
        for (int k = 0; k < py.size() - 1; k++) {
            cyc.add(py.get(k));
        }
        return cyc.size() >= 3 ? toArray(cyc) : null;
    }
}
