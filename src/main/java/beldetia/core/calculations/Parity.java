package beldetia.core.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tetrahedral stereo centres and their parity from the wedges.
 * <p>
 * A stereo centre has four substituents (neighbours and implicit hydrogens) on
 * single bonds, in four different classes of a graph-invariant ranking: atoms are
 * first classed by element, isotope, charge, radical, hydrogens and degree, then
 * the classes are refined by the neighbours' classes and bond types until they stop
 * splitting. A plain terminal H atom counts as an implicit hydrogen.
 * <p>
 * The parity follows the MDL convention: with the neighbours numbered by atom
 * index (an implicit H last) and the last one pointing away from the viewer, 1, 2,
 * 3 clockwise is odd (1), counterclockwise even (2). The directions come from the
 * 2D coordinates, a wedge starting at the atom pointing up (towards the viewer) and
 * a hashed wedge down, or from the 3D coordinates.
 */
public final class Parity implements StereoConstants {

    private Parity() {
    }

    /** Tells for each atom whether it can be a stereo centre. */
    public static boolean[] chiralAtoms(MoleculeGraph g) {
        int[] cls = invariantClasses(g);
        boolean[] res = new boolean[g.getAtomCount()];
        for (int i = 0; i < res.length; i++) {
            res[i] = isStereoCentre(g, i, cls);
        }
        return res;
    }

    /** Gets the local parity of atom i from the wedges: 0 none, 1 odd, 2 even, 3 either. */
    public static int getLocalParity(MoleculeGraph g, int i) {
        MolAtom c = g.getAtom(i);
        List<MolAtom> l = new ArrayList<MolAtom>();
        for (int k = 0; k < c.getBondCount(); k++) {
            if (g.indexOf(c.getLigand(k)) >= 0) {
                l.add(c.getLigand(k));
            }
        }
        if (l.size() + c.getImplicitHcount() != 4 || l.size() < 3) {
            return 0;
        }
        MolAtom[] order = l.toArray(new MolAtom[4]);
        sortByIndex(g, order, l.size());
        return orientation(c, order);
    }

    private static void sortByIndex(MoleculeGraph g, MolAtom[] a, int n) {
        for (int i = 1; i < n; i++) {
            for (int j = i; j > 0 && g.indexOf(a[j - 1]) > g.indexOf(a[j]); j--) {
                MolAtom t = a[j];
                a[j] = a[j - 1];
                a[j - 1] = t;
            }
        }
    }

    /**
     * Gets the turn of the substituents of c (null for an implicit H) seen with the
     * last one away: 1 clockwise, 2 counterclockwise, 0 no wedge, 3 either (wavy
     * bond or flat).
     */
    static int orientation(MolAtom c, MolAtom[] order) {
        boolean wedge = false;
        boolean flat = true;
        for (int k = 0; k < c.getBondCount(); k++) {
            MolBond b = c.getBond(k);
            int s = b.getFlags() & STEREO1_MASK;
            if (s != 0 && b.getAtom1() == c) {
                if (s == WAVY) {
                    return PARITY_EITHER;
                }
                wedge = true;
            }
            flat &= Math.abs(c.getLigand(k).getZ() - c.getZ()) < 1e-4;
        }
        if (flat && !wedge) {
            return 0;
        }
        double[][] v = new double[4][];
        double[] sum = new double[3];
        for (int k = 0; k < 4; k++) {
            if (order[k] != null) {
                v[k] = direction(c, order[k], flat);
                for (int d = 0; d < 3; d++) {
                    sum[d] += v[k][d];
                }
            }
        }
        for (int k = 0; k < 4; k++) {
            if (v[k] == null) {
                v[k] = new double[] {-sum[0], -sum[1], -sum[2]};
            }
        }
        double[] a = sub(v[0], v[3]);
        double[] b = sub(v[1], v[3]);
        double[] d = sub(v[2], v[3]);
        double vol = a[0] * (b[1] * d[2] - b[2] * d[1]) + a[1] * (b[2] * d[0] - b[0] * d[2])
                + a[2] * (b[0] * d[1] - b[1] * d[0]);
        return Math.abs(vol) < 0.01 ? PARITY_EITHER : vol < 0 ? PARITY_ODD : PARITY_EVEN;
    }

    private static double[] sub(double[] a, double[] b) {
        return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    /** The unit direction from c to l: in 2D with z from the wedge of the bond, or in 3D. */
    private static double[] direction(MolAtom c, MolAtom l, boolean flat) {
        double dx = l.getX() - c.getX();
        double dy = l.getY() - c.getY();
        double dz = l.getZ() - c.getZ();
        if (flat) {
            double r = Math.sqrt(dx * dx + dy * dy);
            dx = r > 0 ? dx / r : 0;
            dy = r > 0 ? dy / r : 0;
            MolBond b = c.getBondTo(l);
            int s = b.getAtom1() == c ? b.getFlags() & STEREO1_MASK : 0;
            dz = s == UP ? 1 : s == DOWN ? -1 : 0;
        }
        double r = Math.sqrt(dx * dx + dy * dy + dz * dz);
        return r > 0 ? new double[] {dx / r, dy / r, dz / r} : new double[3];
    }

    /** Tells whether the atom is a tetrahedral stereo centre by the graph classes. */
    private static boolean isStereoCentre(MoleculeGraph g, int i, int[] cls) {
        MolAtom a = g.getAtom(i);
        if (a.getAtno() <= 1 || a.getAtno() >= MolAtom.LIST) {
            return false;
        }
        int h = a.getImplicitHcount();
        List<Integer> seen = new ArrayList<Integer>();
        int n = 0;
        for (int k = 0; k < a.getBondCount(); k++) {
            int j = g.indexOf(a.getLigand(k));
            if (j < 0) {
                continue;
            }
            if (a.getBond(k).getType() != MolBond.SINGLE) {
                return false;
            }
            n++;
            if (isPlainH(g.getAtom(j))) {
                h++;
            } else if (seen.contains(Integer.valueOf(cls[j]))) {
                return false;
            } else {
                seen.add(Integer.valueOf(cls[j]));
            }
        }
        return n + a.getImplicitHcount() == 4 && h <= 1;
    }

    private static boolean isPlainH(MolAtom a) {
        return a.getAtno() == 1 && a.getBondCount() == 1 && a.getMassno() == 0 && a.getCharge() == 0;
    }

    /** Gets the graph-invariant class of each atom (equal classes: indistinguishable atoms). */
    public static int[] invariantClasses(MoleculeGraph g) {
        RingPerception.Adjacency adj = new RingPerception.Adjacency(g);
        int n = g.getAtomCount();
        List<List<Integer>> keys = new ArrayList<List<Integer>>();
        for (int i = 0; i < n; i++) {
            MolAtom a = g.getAtom(i);
            keys.add(Arrays.asList(a.getAtno(), a.getMassno(), a.getCharge(), a.getRadical(),
                    a.getImplicitHcount(), adj.nbr[i].length));
        }
        int[] cls = classes(keys);
        int count = distinct(cls);
        while (true) {
            keys.clear();
            for (int i = 0; i < n; i++) {
                List<Integer> nk = new ArrayList<Integer>();
                for (int k = 0; k < adj.nbr[i].length; k++) {
                    nk.add(Integer.valueOf(cls[adj.nbr[i][k]] * 16 + g.getBond(adj.bond[i][k]).getType()));
                }
                Collections.sort(nk);
                nk.add(0, Integer.valueOf(cls[i]));
                keys.add(nk);
            }
            int[] next = classes(keys);
            int c = distinct(next);
            if (c == count) {
                return next;
            }
            cls = next;
            count = c;
        }
    }

    private static int distinct(int[] cls) {
        int max = -1;
        for (int c : cls) {
            max = Math.max(max, c);
        }
        return max + 1;
    }

    /** Numbers the distinct keys 0.. in their lexicographic order. */
    private static int[] classes(List<List<Integer>> keys) {
        List<List<Integer>> sorted = new ArrayList<List<Integer>>(keys);
        Collections.sort(sorted, new Comparator<List<Integer>>() {
            public int compare(List<Integer> a, List<Integer> b) {
                for (int k = 0; k < Math.min(a.size(), b.size()); k++) {
                    int c = a.get(k).compareTo(b.get(k));
                    if (c != 0) {
                        return c;
                    }
                }
                return a.size() - b.size();
            }
        });
        Map<List<Integer>, Integer> num = new HashMap<List<Integer>, Integer>();
        for (List<Integer> k : sorted) {
            if (!num.containsKey(k)) {
                num.put(k, Integer.valueOf(num.size()));
            }
        }
        int[] cls = new int[keys.size()];
        for (int i = 0; i < cls.length; i++) {
            cls[i] = num.get(keys.get(i)).intValue();
        }
        return cls;
    }
}
