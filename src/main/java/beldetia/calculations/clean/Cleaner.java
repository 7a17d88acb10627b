package beldetia.calculations.clean;

import beldetia.core.calculations.CIPStereo;
import beldetia.core.util.GeomUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Computes 2D and 3D coordinates of molecules.
 * <p>
 * 2D: the ring systems are laid out first, each ring a regular polygon (bond
 * length 1.54) fused to the placed rings on their shared edges, or bent round
 * the shared path of bridged rings. Starting from the largest ring system (or an
 * end of the longest chain), the rest grows outwards: chains zig-zag at 120
 * degrees, substituents go into the largest free angle, and ring systems are
 * put on rigidly, turned and mirrored to the side with fewer clashes. Then the
 * double bonds get back their drawn cis/trans arrangement, crowded branches are
 * mirrored across single bonds, wedges are turned where the new drawing would
 * invert a stereo centre, and the fragments are put side by side.
 * <p>
 * 3D: the 2D layout, lifted by the wedges and a small fixed jitter, relaxed to
 * the 3D bond lengths and to the bond angles of each atom's hybridization
 * (180, 120 or 109.5 degrees), with non-bonded atoms kept apart.
 */
public final class Cleaner {

    /** The bond length of 2D drawings. */
    private static final double L = 1.54;
    private static final double TWO_PI = 2 * Math.PI;

    private Cleaner() {
    }

    /** The clean option that wedges, in 2D, the bond from a stereo centre to its explicit hydrogen. */
    public static final String WEDGE_H = "wedgeH";

    /**
     * Computes coordinates.
     * @param dim 3 for 3D, any other value for a 2D layout
     * @param opts clean options separated by commas, may be null: {@link #WEDGE_H}
     */
    public static void clean(Molecule mol, int dim, String opts) {
        // Any dim other than 3 gives a 2D layout.
        layout(mol, dim == 3 ? 3 : 2, null);
        // Options are matched exactly after splitting on commas, so a name with spaces round it
        // does not match; wedgeH applies only to 2D.
        if (dim != 3 && opts != null && Arrays.asList(opts.split(",")).contains(WEDGE_H)) {
            wedgeHydrogens(mol.getGraphUnion());
        }
    }

    /**
     * Moves the wedges of each R or S centre that has an explicit hydrogen onto the
     * bond to that hydrogen, with the direction that keeps the R or S.
     */
    private static void wedgeHydrogens(MoleculeGraph g) {
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom c = g.getAtom(i);
            MolBond hb = null;
            // With several explicit hydrogens, the last one found is used.
            for (int k = 0; k < c.getBondCount(); k++) {
                MolAtom l = c.getLigand(k);
                if (l.getAtno() == 1 && l.getBondCount() == 1 && c.getBond(k).getType() == MolBond.SINGLE) {
                    hb = c.getBond(k);
                }
            }
            // Chirality is computed only for atoms with such a hydrogen; the others get 0 and are
            // skipped.
            int ch = hb == null ? 0 : CIPStereo.getChirality(g, i);
            if (ch != CIPStereo.CHIRALITY_R && ch != CIPStereo.CHIRALITY_S) {
                continue;
            }
            int[] old = new int[c.getBondCount()];
            for (int k = 0; k < old.length; k++) {
                MolBond b = c.getBond(k);
                // Only wedges starting at c are recorded and cleared; -1 marks bonds where c is
                // the second atom, which keep their flags.
                old[k] = b.getAtom1() == c ? b.getFlags() & MolBond.STEREO1_MASK : -1;
                if (old[k] >= 0) {
                    b.setFlags(0, MolBond.STEREO1_MASK);
                }
            }
            // A wedge starts at the bond's first atom, so the hydrogen bond is turned round to
            // start at c.
            boolean swapped = hb.getAtom1() != c;
            int hFlags = hb.getFlags() & MolBond.STEREO1_MASK;
            if (swapped) {
                hb.swap();
            }
            // Up is tried first, down if up gives the other configuration.
            hb.setFlags(MolBond.UP, MolBond.STEREO1_MASK);
            if (CIPStereo.getChirality(g, i) != ch) {
                hb.setFlags(MolBond.DOWN, MolBond.STEREO1_MASK);
            }
            if (CIPStereo.getChirality(g, i) != ch) { // the drawing cannot show it: the wedges stay
                // Everything is put back: the hydrogen bond's flags and direction, then the other
                // wedges.
                hb.setFlags(hFlags, MolBond.STEREO1_MASK);
                if (swapped) {
                    hb.swap();
                }
                for (int k = 0; k < old.length; k++) {
                    if (old[k] >= 0) {
                        c.getBond(k).setFlags(old[k], MolBond.STEREO1_MASK);
                    }
                }
            }
        }
    }

    /** Tells whether a wedge starts at the atom. */
    private static boolean wedged(MolAtom a) {
        for (int k = 0; k < a.getBondCount(); k++) {
            MolBond b = a.getBond(k);
            int st = b.getFlags() & MolBond.STEREO1_MASK;
            if (b.getAtom1() == a && (st == MolBond.UP || st == MolBond.DOWN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cleans in 2D keeping the coordinates of the parts that match a template: the
     * first match keeps the template's coordinates (scaled to bond length 1.54 if
     * the template is drawn at another scale), later matches keep their shape.
     * @return false if no template matches
     */
    public static boolean partialClean(Molecule mol, Molecule[] templates, String opts) {
        List<Match> matches = findMatches(mol.getGraphUnion(), templates);
        // With no match the molecule is left unchanged.
        if (matches.isEmpty()) {
            return false;
        }
        layout(mol, 2, matches);
        return true;
    }

    /**
     * An empty molecule only gets its dimension; everything below relies on at least one atom.
     */
    private static void layout(Molecule mol, int dim, List<Match> matches) {
        MoleculeGraph g = mol.getGraphUnion();
        if (g.getAtomCount() == 0) {
            mol.setDim(dim);
            return;
        }
        int[] chirality = new int[g.getAtomCount()];
        // Chirality is recorded only when a 3D molecule is cleaned to 2D, and only at atoms with a
        // wedge starting there. Otherwise the array stays all 0 and nothing is restored below.
        for (int i = 0; i < chirality.length && dim == 2 && mol.getDim() == 3; i++) {
            chirality[i] = wedged(g.getAtom(i)) ? CIPStereo.getChirality(g, i) : 0;
        }
        // was2D decides whether the former coordinates may guide the new drawing: cis/trans,
        // wedges and the centre.
        Layout lay = new Layout(g, mol.getDim() == 2, matches);
        lay.run();
        if (dim == 3) {
            lay.relax3D();
        }
        for (int i = 0; i < lay.n; i++) {
            lay.atoms[i].setXYZ(lay.x[i], lay.y[i], lay.z[i]);
        }
        // The coordinates and the dimension are set first, so the recorded configurations are
        // applied to the new drawing.
        mol.setDim(dim);
        for (int i = 0; i < chirality.length; i++) { // a wedged centre keeps the configuration of its 3D coordinates
            if (chirality[i] == CIPStereo.CHIRALITY_R || chirality[i] == CIPStereo.CHIRALITY_S) {
                CIPStereo.setChirality(g, i, chirality[i]);
            }
        }
        // Reaction arrows, S-group brackets and S-group data are placed after the atoms, from
        // their final coordinates.
        if (mol instanceof RxnMolecule) {
            GeomUtil.arrangeReaction((RxnMolecule) mol);
        }
        if (dim == 2 && mol.getSgroupCount() > 0) {
            GeomUtil.arrangeSgBrackets(mol);
            GeomUtil.arrangeDataSgroupData(mol);
            GeomUtil.arrangeRelativeDataSgroupData(mol);
        }
    }

    // ---------------------------------------------------------------- templates

    /** A template match: mol atom indices and the coordinates they get. */
    private static final class Match {
        /**
         * atoms[k] is the mol atom of the k-th template atom in BFS order; x[k] and y[k] are the
         * coordinates it gets.
         */
        final int[] atoms;
        final double[] x;
        final double[] y;

        Match(int[] atoms, double[] x, double[] y) {
            this.atoms = atoms;
            this.x = x;
            this.y = y;
        }
    }

    /** Finds disjoint matches of the templates (largest first) in g. */
    private static List<Match> findMatches(MoleculeGraph g, Molecule[] templates) {
        List<Match> res = new ArrayList<Match>();
        if (templates == null) {
            return res;
        }
        // Sorting a copy leaves the caller's array in its order; null templates sort as size 0 and
        // are skipped below.
        Molecule[] ts = templates.clone();
        Arrays.sort(ts, new java.util.Comparator<Molecule>() {
            public int compare(Molecule a, Molecule b) {
                return (b == null ? 0 : b.getAtomCount()) - (a == null ? 0 : a.getAtomCount());
            }
        });
        Graph mg = new Graph(g);
        boolean[] claimed = new boolean[mg.n];
        for (Molecule t : ts) {
            if (t == null) {
                continue;
            }
            Graph tg = new Graph(t);
            int[] order = tg.heavyBfsOrder();
            // Only the template's first heavy component is matched, and it needs at least two
            // atoms.
            if (order.length < 2) {
                continue;
            }
            int[] map;
            // Each new Matcher skips the claimed atoms, so one template can match several times
            // and matches never share an atom; larger templates claim first. A Matcher whose step
            // budget runs out reports no match, which ends this template.
            while ((map = new Matcher(tg, mg, order, claimed).find()) != null) {
                res.add(templateCoords(tg, order, map));
                for (int a : map) {
                    claimed[a] = true;
                }
            }
        }
        return res;
    }

    /** Gets the template's coordinates for the matched atoms, scaled to bond length L about their centre. */
    private static Match templateCoords(Graph tg, int[] order, int[] map) {
        double sum = 0;
        int nb = 0;
        double cx = 0, cy = 0;
        boolean[] in = new boolean[tg.n];
        for (int t : order) {
            in[t] = true;
            cx += tg.atoms[t].getX() / order.length;
            cy += tg.atoms[t].getY() / order.length;
        }
        for (int t : order) {
            for (int j : tg.nb[t]) {
                // j > t counts each bond once; only bonds between heavy atoms of the match enter
                // the mean.
                if (in[j] && j > t) {
                    sum += Math.hypot(tg.atoms[t].getX() - tg.atoms[j].getX(), tg.atoms[t].getY() - tg.atoms[j].getY());
                    nb++;
                }
            }
        }
        // The template is rescaled only when its mean bond length is more than 0.05 off L: drawn
        // at bond length 0.825 it gets s = 1.54 / 0.825, about 1.87. Scaling is about the centroid
        // of the matched atoms, so the drawing stays where the template had it.
        double s = nb > 0 && sum > 0 && Math.abs(sum / nb - L) > 0.05 ? L / (sum / nb) : 1;
        double[] x = new double[order.length];
        double[] y = new double[order.length];
        for (int k = 0; k < order.length; k++) {
            MolAtom a = tg.atoms[order[k]];
            x[k] = cx + s * (a.getX() - cx);
            y[k] = cy + s * (a.getY() - cy);
        }
        return new Match(map, x, y);
    }

    /** Backtracking subgraph matcher of a template's heavy atoms (elements and bonds, any bond order). */
    private static final class Matcher {
        private final Graph t;
        private final Graph m;
        private final int[] order;
        private final int[] parent;
        private final boolean[] claimed;
        private final int[] img;
        private final boolean[] used;
        /**
         * Budget of assign calls for one search; once it runs out the search answers no match
         * instead of backtracking further.
         */
        private int steps = 200000;

        Matcher(Graph t, Graph m, int[] order, boolean[] claimed) {
            this.t = t;
            this.m = m;
            this.order = order;
            this.claimed = claimed;
            // parent[k] is a neighbour of order[k] that comes earlier in the order. As order is a
            // BFS order of one connected component, every k > 0 has one, and assign tries only the
            // mol neighbours of that parent's image.
            parent = new int[order.length];
            int[] pos = new int[t.n];
            Arrays.fill(pos, -1);
            for (int k = 0; k < order.length; k++) {
                pos[order[k]] = k;
                parent[k] = -1;
                for (int j : t.nb[order[k]]) {
                    if (pos[j] >= 0 && pos[j] < k && parent[k] < 0) {
                        parent[k] = pos[j];
                    }
                }
            }
            img = new int[order.length];
            used = new boolean[m.n];
        }

        /** @return the mol atom of each template atom in order, or null */
        int[] find() {
            return assign(0) ? img.clone() : null;
        }

        private boolean assign(int k) {
            if (k == order.length) {
                return true;
            }
            if (--steps < 0) {
                return false;
            }
            int ta = order[k];
            // The first template atom has no parent and may map to any mol atom.
            int[] cand = parent[k] < 0 ? null : m.nb[img[parent[k]]];
            int nc = cand == null ? m.n : cand.length;
            for (int c = 0; c < nc; c++) {
                int ma = cand == null ? c : cand[c];
                if (used[ma] || claimed[ma] || !fits(k, ta, ma)) {
                    continue;
                }
                img[k] = ma;
                used[ma] = true;
                if (assign(k + 1)) {
                    return true;
                }
                // img[k] needs no reset: it is overwritten before it is read again.
                used[ma] = false;
            }
            return false;
        }

        private boolean fits(int k, int ta, int ma) {
            int tn = t.atoms[ta].getAtno();
            // Template atoms with atomic number 0 or ANY match any element.
            if (tn != m.atoms[ma].getAtno() && tn != 0 && tn != MolAtom.ANY) {
                return false;
            }
            // Only the presence of each bond to an earlier template atom is checked, not its
            // order; extra bonds in the mol are allowed.
            for (int p = 0; p < k; p++) {
                if (t.bond(ta, order[p]) != null && m.bond(ma, img[p]) == null) {
                    return false;
                }
            }
            return true;
        }
    }

    // ---------------------------------------------------------------- graph arrays

    /** Index arrays of a graph: atoms, neighbours and the bonds to them. */
    private static class Graph {
        final int n;
        final MolAtom[] atoms;
        final int[][] nb;
        final MolBond[][] nbBond;

        Graph(MoleculeGraph g) {
            n = g.getAtomCount();
            atoms = new MolAtom[n];
            for (int i = 0; i < n; i++) {
                atoms[i] = g.getAtom(i);
            }
            List<List<Integer>> l = new ArrayList<List<Integer>>();
            List<List<MolBond>> lb = new ArrayList<List<MolBond>>();
            for (int i = 0; i < n; i++) {
                l.add(new ArrayList<Integer>());
                lb.add(new ArrayList<MolBond>());
            }
            for (int k = 0; k < g.getBondCount(); k++) {
                MolBond b = g.getBond(k);
                int i = g.indexOf(b.getAtom1());
                int j = g.indexOf(b.getAtom2());
                // Bonds to atoms outside the graph, loops and second bonds between the same pair
                // are dropped, so nb and nbBond stay parallel with one entry per neighbour.
                if (i >= 0 && j >= 0 && i != j && !l.get(i).contains(Integer.valueOf(j))) {
                    l.get(i).add(Integer.valueOf(j));
                    l.get(j).add(Integer.valueOf(i));
                    lb.get(i).add(b);
                    lb.get(j).add(b);
                }
            }
            nb = new int[n][];
            nbBond = new MolBond[n][];
            for (int i = 0; i < n; i++) {
                nb[i] = new int[l.get(i).size()];
                for (int k = 0; k < nb[i].length; k++) {
                    nb[i][k] = l.get(i).get(k).intValue();
                }
                nbBond[i] = lb.get(i).toArray(new MolBond[nb[i].length]);
            }
        }

        /** @return the bond between atoms i and j, or null */
        MolBond bond(int i, int j) {
            for (int k = 0; k < nb[i].length; k++) {
                if (nb[i][k] == j) {
                    return nbBond[i][k];
                }
            }
            return null;
        }

        /** Gets the atoms other than hydrogens reachable from the first of them, in BFS order. */
        int[] heavyBfsOrder() {
            int start = 0;
            // The start is the first non-hydrogen atom; a template of hydrogens only yields an
            // empty order.
            while (start < n && atoms[start].getAtno() == 1) {
                start++;
            }
            if (start == n) {
                return new int[0];
            }
            boolean[] skip = new boolean[n];
            for (int i = 0; i < n; i++) {
                skip[i] = atoms[i].getAtno() == 1;
            }
            return bfs(start, skip);
        }

        /** Gets the atoms reachable from start without entering the skipped ones, in BFS order. */
        int[] bfs(int start, boolean[] skip) {
            // The start atom is always included, even if skipped; skip == null enters every atom.
            int[] q = new int[n];
            boolean[] seen = new boolean[n];
            int len = 0;
            q[len++] = start;
            seen[start] = true;
            for (int h = 0; h < len; h++) {
                for (int j : nb[q[h]]) {
                    if (!seen[j] && (skip == null || !skip[j])) {
                        seen[j] = true;
                        q[len++] = j;
                    }
                }
            }
            return Arrays.copyOf(q, len);
        }
    }

    // ---------------------------------------------------------------- layout

    /** The layout state: coordinates of the graph's atoms by index. */
    private static final class Layout extends Graph {
        final double[] x;
        final double[] y;
        final double[] z;
        private final double[] ox;
        private final double[] oy;
        private final boolean origValid;
        private final List<Match> matches;
        private final List<int[]> rings = new ArrayList<int[]>();
        private final int[] bodyOf;
        private final List<int[]> bodies = new ArrayList<int[]>();
        private final List<Match> bodyMatch = new ArrayList<Match>();
        private final boolean[] placed;
        private final boolean[] fixed;
        private final int[] turn;
        private final int[] frag;
        private int curFrag;

        Layout(MoleculeGraph g, boolean was2D, List<Match> matches) {
            super(g);
            x = new double[n];
            y = new double[n];
            z = new double[n];
            ox = new double[n];
            oy = new double[n];
            boolean spread = false;
            for (int i = 0; i < n; i++) {
                ox[i] = atoms[i].getX();
                oy[i] = atoms[i].getY();
                // The former 2D coordinates are used only when the molecule was 2D and not all
                // atoms sit at one point.
                spread |= ox[i] != ox[0] || oy[i] != oy[0];
            }
            origValid = was2D && spread;
            this.matches = matches == null ? new ArrayList<Match>() : matches;
            bodyOf = new int[n];
            placed = new boolean[n];
            fixed = new boolean[n];
            turn = new int[n];
            frag = new int[n];
            // Each SSSR ring is reordered into a bonded cycle; one whose atoms form none is
            // dropped.
            if (n > 2) {
                for (int[] r : g.getSSSR()) {
                    int[] c = orderRing(r);
                    if (c != null) {
                        rings.add(c);
                    }
                }
            }
        }

        void run() {
            // Bodies are laid out first in their own frames; placeBody later moves them rigidly,
            // so their coordinates must exist before the fragments grow.
            makeBodies();
            boolean[] local = new boolean[n];
            for (int b = 0; b < bodies.size(); b++) {
                layoutBody(b, local);
            }
            // Fragment numbers are set for all atoms before any fragment is laid out, because
            // placeBody counts clashes only within curFrag: fragments overlap until
            // arrangeFragments moves them.
            Arrays.fill(frag, -1);
            List<int[]> frags = new ArrayList<int[]>();
            for (int i = 0; i < n; i++) {
                if (frag[i] < 0) {
                    int[] f = bfs(i, null);
                    for (int a : f) {
                        frag[a] = frags.size();
                    }
                    frags.add(f);
                }
            }
            boolean[] absolute = new boolean[frags.size()];
            for (int f = 0; f < frags.size(); f++) {
                curFrag = f;
                absolute[f] = layoutFragment(frags.get(f));
            }
            arrangeFragments(frags, absolute);
            // These corrections need the former coordinates, and keepWedgeChirality comes last so
            // it judges the final drawing.
            if (origValid) {
                keepDoubleBondSides();
            }
            relieveOverlaps();
            spread();
            if (origValid) {
                keepWedgeChirality();
            }
        }

        // ---- rings and bodies

        /** Orders the ring's atoms into a cycle of bonded atoms; null if they form none. */
        private int[] orderRing(int[] r) {
            if (r.length < 3) {
                return null;
            }
            boolean[] in = new boolean[n];
            for (int a : r) {
                in[a] = true;
            }
            int[] c = new int[r.length];
            c[0] = r[0];
            in[r[0]] = false;
            // A depth-first search for a cycle through all the ring's atoms, closed by a bond back
            // to c[0].
            return extend(c, 1, in) ? c : null;
        }

        private boolean extend(int[] c, int k, boolean[] in) {
            if (k == c.length) {
                return bond(c[k - 1], c[0]) != null;
            }
            for (int j : nb[c[k - 1]]) {
                if (in[j]) {
                    in[j] = false;
                    c[k] = j;
                    if (extend(c, k + 1, in)) {
                        return true;
                    }
                    in[j] = true;
                }
            }
            return false;
        }

        /** Joins the ring systems and the template matches touching them into rigid bodies. */
        private void makeBodies() {
            int[] uf = new int[n];
            for (int i = 0; i < n; i++) {
                uf[i] = i;
            }
            boolean[] inBody = new boolean[n];
            for (int[] r : rings) {
                for (int a : r) {
                    // Rings sharing any atom fall into one set, so fused, spiro and bridged rings
                    // form one ring system.
                    union(uf, r[0], a);
                    inBody[a] = true;
                }
            }
            boolean[] matchedRoot = new boolean[n];
            List<Match> used = new ArrayList<Match>();
            for (Match m : matches) {
                boolean clash = false;
                for (int a : m.atoms) {
                    // A match touching a set that already holds a match is dropped, so each body
                    // carries at most one template match; the first match is never dropped.
                    clash |= matchedRoot[find(uf, a)];
                }
                if (clash) {
                    continue;
                }
                for (int a : m.atoms) {
                    union(uf, m.atoms[0], a);
                    inBody[a] = true;
                }
                // Marked on the final root after all unions; later unions never join this set,
                // since a match touching it is skipped.
                matchedRoot[find(uf, m.atoms[0])] = true;
                used.add(m);
            }
            Arrays.fill(bodyOf, -1);
            int[] idOfRoot = new int[n];
            Arrays.fill(idOfRoot, -1);
            List<List<Integer>> members = new ArrayList<List<Integer>>();
            // Body ids follow the lowest atom index of each body; atoms outside bodies keep -1.
            for (int i = 0; i < n; i++) {
                if (inBody[i]) {
                    int root = find(uf, i);
                    if (idOfRoot[root] < 0) {
                        idOfRoot[root] = members.size();
                        members.add(new ArrayList<Integer>());
                        bodyMatch.add(null);
                    }
                    bodyOf[i] = idOfRoot[root];
                    members.get(bodyOf[i]).add(Integer.valueOf(i));
                }
            }
            for (List<Integer> l : members) {
                int[] a = new int[l.size()];
                for (int k = 0; k < a.length; k++) {
                    a[k] = l.get(k).intValue();
                }
                bodies.add(a);
            }
            for (Match m : used) {
                bodyMatch.set(bodyOf[m.atoms[0]], m);
            }
        }

        /**
         * Path halving keeps the trees shallow.
         */
        private static int find(int[] uf, int i) {
            while (uf[i] != i) {
                uf[i] = uf[uf[i]];
                i = uf[i];
            }
            return i;
        }

        private static void union(int[] uf, int a, int b) {
            uf[find(uf, a)] = find(uf, b);
        }

        /** Lays out a body in its own frame: the template's atoms, then the rings one by one. */
        private void layoutBody(int b, boolean[] local) {
            Match m = bodyMatch.get(b);
            if (m != null) {
                for (int k = 0; k < m.atoms.length; k++) {
                    x[m.atoms[k]] = m.x[k];
                    y[m.atoms[k]] = m.y[k];
                    local[m.atoms[k]] = true;
                }
            }
            List<int[]> todo = new ArrayList<int[]>();
            for (int[] r : rings) {
                if (bodyOf[r[0]] == b) {
                    todo.add(r);
                }
            }
            // Without a template, bridged rings are laid out first as their outer cycle, so the
            // bridge is bent inside it; with a template the matched atoms take that role.
            int[] env = m == null ? envelope(todo) : null;
            if (env != null) {
                placeRing(env, local);
            }
            while (!todo.isEmpty()) {
                int best = -1;
                int bestCount = -1;
                int bestScore = -1;
                for (int k = 0; k < todo.size(); k++) {
                    int[] r = todo.get(k);
                    int c = 0;
                    for (int a : r) {
                        c += local[a] ? 1 : 0;
                    }
                    // The ring with most placed atoms comes next, so each new ring is fused onto
                    // placed ones. Among rings with none placed, one fused to many others wins
                    // (100 per fusion, then size), so the first ring is the core of the system.
                    int score = c == 0 ? 100 * fusions(r, todo) + r.length : r.length;
                    if (c > bestCount || (c == bestCount && score > bestScore)) {
                        best = k;
                        bestCount = c;
                        bestScore = score;
                    }
                }
                int[] r = todo.remove(best);
                // A ring whose atoms are all placed already, by the template or the envelope,
                // keeps its positions.
                if (bestCount < r.length) {
                    placeRing(r, local);
                }
            }
        }

        /**
         * Gets the largest outer cycle of two bridged rings (sharing three atoms or
         * more): both rings without the inner atoms of their shared path.
         * @return the cycle, or null if no rings are bridged
         */
        private int[] envelope(List<int[]> rs) {
            int[] best = null;
            for (int i = 0; i < rs.size(); i++) {
                for (int j = i + 1; j < rs.size(); j++) {
                    int[] cnt = new int[n];
                    for (int a : rs.get(i)) {
                        cnt[a]++;
                    }
                    int shared = 0;
                    for (int a : rs.get(j)) {
                        // cnt[a]++ returns the count before this ring, so shared counts the atoms
                        // of both rings, and cnt ends at 2 for them.
                        shared += cnt[a]++;
                    }
                    if (shared < 3) {
                        continue;
                    }
                    List<Integer> set = new ArrayList<Integer>();
                    for (int a = 0; a < n; a++) {
                        // A shared atom is inner when none of its neighbours belongs to just one
                        // ring; the ends of the shared path stay in the cycle. Example: two
                        // five-rings sharing a three-atom path give a six-atom envelope, and the
                        // middle atom is added later on an arc.
                        boolean inner = cnt[a] == 2;
                        for (int o : nb[a]) {
                            inner &= cnt[o] != 1;
                        }
                        if (cnt[a] > 0 && !inner) {
                            set.add(Integer.valueOf(a));
                        }
                    }
                    int[] r = new int[set.size()];
                    for (int k = 0; k < r.length; k++) {
                        r[k] = set.get(k).intValue();
                    }
                    r = orderRing(r);
                    if (r != null && (best == null || r.length > best.length)) {
                        best = r;
                    }
                }
            }
            return best;
        }

        /** Counts the other rings sharing at least two atoms with r. */
        private int fusions(int[] r, List<int[]> others) {
            int f = 0;
            for (int[] o : others) {
                int shared = 0;
                for (int a : o) {
                    for (int b : r) {
                        shared += a == b ? 1 : 0;
                    }
                }
                f += o != r && shared >= 2 ? 1 : 0;
            }
            return f;
        }

        /** Places the unplaced atoms of a ring (a cycle) given the placed ones. */
        private void placeRing(int[] c, boolean[] ok) {
            int len = c.length;
            int count = 0;
            int first = -1;
            for (int k = 0; k < len; k++) {
                if (ok[c[k]]) {
                    count++;
                    first = first < 0 ? k : first;
                }
            }
            if (count == 0) {
                // Circumradius of a regular polygon with side L: 1.54 for a hexagon, about 1.31
                // for a pentagon. The first atom sits at the top.
                double r = L / (2 * Math.sin(Math.PI / len));
                for (int k = 0; k < len; k++) {
                    set(c[k], r * Math.cos(Math.PI / 2 + TWO_PI * k / len), r * Math.sin(Math.PI / 2 + TWO_PI * k / len), ok);
                }
                return;
            }
            if (count == 1) {
                int[] rest = new int[len - 1];
                for (int k = 1; k < len; k++) {
                    rest[k - 1] = c[(first + k) % len];
                }
                polygonFrom(c[first], rest, ok);
                return;
            }
            List<int[]> runs = new ArrayList<int[]>();
            // Each run starts at a placed atom followed by an unplaced one and ends at the next
            // placed atom; count is at least 2 here, so the scan ends.
            for (int k = 0; k < len; k++) {
                if (ok[c[k]] && !ok[c[(k + 1) % len]]) {
                    int e = k + 1;
                    while (!ok[c[e % len]]) {
                        e++;
                    }
                    int[] run = new int[e - k + 1];
                    for (int j = k; j <= e; j++) {
                        run[j - k] = c[j % len];
                    }
                    runs.add(run);
                }
            }
            for (int[] run : runs) {
                placeArc(run, ok);
            }
        }

        private void set(int a, double px, double py, boolean[] ok) {
            x[a] = px;
            y[a] = py;
            ok[a] = true;
        }

        /** Places atoms rest round a regular polygon through a, centred in a's largest free angle. */
        private void polygonFrom(int a, int[] rest, boolean[] ok) {
            int len = rest.length + 1;
            double r = L / (2 * Math.sin(Math.PI / len));
            // The centre lies along a's free direction, so the ring points away from a's placed
            // neighbours; with none it lies to the east (angle 0).
            double g = freeDirection(a, ok);
            double cx = x[a] + r * Math.cos(g);
            double cy = y[a] + r * Math.sin(g);
            for (int k = 1; k < len; k++) {
                // g + PI is a's own angle seen from the centre; the others follow
                // counter-clockwise in steps of 2 PI / len.
                double t = g + Math.PI + TWO_PI * k / len;
                set(rest[k - 1], cx + r * Math.cos(t), cy + r * Math.sin(t), ok);
            }
        }

        /**
         * Places the inner atoms of run (placed ends, unplaced middle) on a circular
         * arc with bond length L, on the side with fewer clashes.
         */
        private void placeArc(int[] run, boolean[] ok) {
            int a = run[0];
            int b = run[run.length - 1];
            int k = run.length - 2;
            int[] mid = Arrays.copyOfRange(run, 1, run.length - 1);
            double d = Math.hypot(x[b] - x[a], y[b] - y[a]);
            // Ends at one point give no chord direction, so the run is drawn as a polygon from a.
            if (d < 1e-6) {
                polygonFrom(a, mid, ok);
                return;
            }
            double[] sol = solveArc(k, d);
            double nx = -(y[b] - y[a]) / d;
            double ny = (x[b] - x[a]) / d;
            double mx = (x[a] + x[b]) / 2;
            double my = (y[a] + y[b]) / 2;
            double ax = 0, ay = 0;
            int na = 0;
            for (int e : new int[] {a, b}) {
                for (int j : nb[e]) {
                    if (ok[j] && j != a && j != b) {
                        ax += x[j];
                        ay += y[j];
                        na++;
                    }
                }
            }
            // The side away from the ends' other placed neighbours wins ties, through the 1e-9
            // below; with no such neighbours side 1 is favoured.
            double away = na == 0 ? 1 : Math.signum(nx * (mx - ax / na) + ny * (my - ay / na));
            double[][] best = null;
            double bestBad = 0;
            for (int s : new int[] {1, -1}) {
                double fx = s * nx, fy = s * ny;
                double[][] p = new double[2][k];
                // Without an arc the middle atoms lie evenly on the straight segment, the same for
                // both sides.
                if (sol == null) {
                    for (int i = 0; i < k; i++) {
                        p[0][i] = x[a] + (x[b] - x[a]) * (i + 1) / (k + 1);
                        p[1][i] = y[a] + (y[b] - y[a]) * (i + 1) / (k + 1);
                    }
                } else {
                    double r = sol[0];
                    // h is the distance from the chord's midpoint to the centre: for a major arc
                    // the centre lies on the chain's side, for a minor arc on the other side of
                    // the chord.
                    double h = Math.sqrt(Math.max(0, r * r - d * d / 4)) * (sol[1] > 0 ? 1 : -1);
                    double cx = mx + fx * h, cy = my + fy * h;
                    double ta = Math.atan2(y[a] - cy, x[a] - cx);
                    // beta is the central angle of one bond of length L.
                    double beta = 2 * Math.asin(Math.min(1, L / (2 * r)));
                    double sn = Math.sin(Math.atan2(y[b] - cy, x[b] - cx) - ta); // > 0: b is ahead counter-clockwise
                    double sg = sol[1] * -Math.signum(sn);
                    if (Math.abs(sn) < 1e-9) { // a semicircle: go round the far side
                        sg = Math.cos(ta + Math.PI / 2) * fx + Math.sin(ta + Math.PI / 2) * fy >= 0 ? 1 : -1;
                    }
                    for (int i = 0; i < k; i++) {
                        p[0][i] = cx + r * Math.cos(ta + sg * (i + 1) * beta);
                        p[1][i] = cy + r * Math.sin(ta + sg * (i + 1) * beta);
                    }
                }
                double bad = 0;
                for (int i = 0; i < k; i++) {
                    for (int j = 0; j < n; j++) {
                        // The ends are left out, as the arc's first and last atoms are bonded to
                        // them.
                        if (ok[j] && j != a && j != b) {
                            bad += clash(Math.hypot(p[0][i] - x[j], p[1][i] - y[j]));
                        }
                    }
                }
                bad -= s == away ? 1e-9 : 0;
                if (best == null || bad < bestBad) {
                    best = p;
                    bestBad = bad;
                }
            }
            for (int i = 0; i < k; i++) {
                set(mid[i], best[0][i], best[1][i], ok);
            }
        }

        /**
         * Finds the circle on which k atoms join two atoms d apart with k+1 bonds of
         * length L.
         * @return {radius, 1 if the chain takes the major arc else -1}, or null if
         * they must lie on the straight line
         */
        private static double[] solveArc(int k, double d) {
            // lo is the smallest radius at which both chord lengths fit in the circle. If the
            // chords already go round at least once there, the chain bends round the major arc;
            // otherwise it spans the minor arc, which needs a chain longer than d. A chain no
            // longer than d stays straight.
            double lo = Math.max(L, d) / 2;
            if (arcMajor(k, d, lo) >= 0) {
                return new double[] {bisect(k, d, lo, (k + 2) * L + d, true), 1};
            }
            if ((k + 1) * L > d + 1e-9) {
                return new double[] {bisect(k, d, lo, 1e4 * (d + L), false), -1};
            }
            return null;
        }

        private static double arcMajor(int k, double d, double r) {
            // Zero when k+1 chords of length L and the chord d go exactly once round a circle of
            // radius r; positive while r is small enough that they overlap, and the chain then
            // covers the major arc. Example: a hexagon fused on a placed bond has k = 4 and d =
            // 1.54; the root is r = 1.54, where all six chords subtend 60 degrees.
            return (k + 1) * 2 * Math.asin(Math.min(1, L / (2 * r))) + 2 * Math.asin(Math.min(1, d / (2 * r))) - TWO_PI;
        }

        private static double arcMinor(int k, double d, double r) {
            // Zero when the k+1 chords subtend exactly the angle of chord d, the chain then taking
            // the minor arc; a root needs a chain longer than d.
            return (k + 1) * 2 * Math.asin(Math.min(1, L / (2 * r))) - 2 * Math.asin(Math.min(1, d / (2 * r)));
        }

        /** Finds the radius where the arc equation changes sign (major: from + to -, minor: from - to +). */
        private static double bisect(int k, double d, double lo, double hi, boolean major) {
            // 100 halvings shrink the bracket far below double precision, so the loop count sets
            // the cost, not the accuracy.
            for (int i = 0; i < 100; i++) {
                double r = (lo + hi) / 2;
                double f = major ? arcMajor(k, d, r) : -arcMinor(k, d, r);
                if (f >= 0) {
                    lo = r;
                } else {
                    hi = r;
                }
            }
            return (lo + hi) / 2;
        }

        /** Penalty of two atoms at distance d: grows as they come nearer than a bond length. */
        private static double clash(double d) {
            // Example: atoms 1.0 apart cost 0.54 squared, about 0.29; at L or farther nothing.
            return d < L ? (L - d) * (L - d) : 0;
        }

        /** Gets the direction (angle) of the middle of the largest free angle among a's neighbours in ok. */
        private double freeDirection(int a, boolean[] ok) {
            double[] t = new double[nb[a].length];
            int m = 0;
            for (int j : nb[a]) {
                // Neighbours on top of a have no direction and are ignored. The result bisects the
                // widest gap; with one neighbour it points straight away from it.
                if (ok[j] && (x[j] != x[a] || y[j] != y[a])) {
                    t[m++] = norm(Math.atan2(y[j] - y[a], x[j] - x[a]));
                }
            }
            if (m == 0) {
                return 0;
            }
            double[] g = largestGap(Arrays.copyOf(t, m));
            return g[0] + g[1] / 2;
        }

        /** Gets {start, size} of the largest gap between the angles. */
        private static double[] largestGap(double[] t) {
            Arrays.sort(t);
            // The first candidate is the wrap-around gap from the last angle to the first plus 2
            // PI; t must be non-empty and is sorted in place.
            double[] g = {t[t.length - 1], TWO_PI - t[t.length - 1] + t[0]};
            for (int i = 0; i + 1 < t.length; i++) {
                if (t[i + 1] - t[i] > g[1]) {
                    g[0] = t[i];
                    g[1] = t[i + 1] - t[i];
                }
            }
            return g;
        }

        private static double norm(double t) {
            t %= TWO_PI;
            return t < 0 ? t + TWO_PI : t;
        }

        // ---- fragments

        /**
         * Lays out a fragment from its seed: the body of its first template match
         * (which keeps its coordinates), else its largest body, else an end of its
         * longest chain.
         * @return true if the fragment keeps template coordinates
         */
        private boolean layoutFragment(int[] f) {
            int seedBody = -1;
            boolean absolute = false;
            boolean matched = false;
            for (int a : f) {
                int b = bodyOf[a];
                // The body holding matches.get(0) wins outright, else the first matched body, else
                // the largest body. bodyMatch is tested first, so matches.get(0) is only read when
                // a match exists.
                if (b >= 0 && bodyMatch.get(b) != null && !absolute && (!matched || bodyMatch.get(b) == matches.get(0))) {
                    seedBody = b;
                    matched = true;
                    absolute = bodyMatch.get(b) == matches.get(0);
                } else if (b >= 0 && !matched && (seedBody < 0 || bodies.get(b).length > bodies.get(seedBody).length)) {
                    seedBody = b;
                }
            }
            ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
            if (seedBody >= 0) {
                for (int a : bodies.get(seedBody)) {
                    placed[a] = true;
                    // Only the first template's atoms are fixed; other matched bodies keep their
                    // shape but move.
                    fixed[a] = absolute;
                    queue.add(Integer.valueOf(a));
                }
            } else {
                // Without bodies the growth starts at the last atom BFS reaches from f[0], one
                // farthest from it in bonds; bfs always returns its start first.
                int[] far = bfs(f[0], null);
                int start = bfs(far[far.length - 1], null)[0];
                x[start] = 0;
                y[start] = 0;
                placed[start] = true;
                // The start's turn only seeds its children's turn, which becomes -1.
                turn[start] = 1;
                queue.add(Integer.valueOf(start));
            }
            while (!queue.isEmpty()) {
                int a = queue.poll().intValue();
                int[] u = unplacedBySize(a);
                if (u.length == 0) {
                    continue;
                }
                double[] t = branchAngles(a, u);
                for (int i = 0; i < u.length; i++) {
                    double px = x[a] + L * Math.cos(t[i]);
                    double py = y[a] + L * Math.sin(t[i]);
                    if (bodyOf[u[i]] >= 0) {
                        // A neighbour in a ring system brings its whole body, and all members go
                        // on the queue to grow their own substituents.
                        placeBody(bodyOf[u[i]], u[i], px, py, a);
                        queue.add(Integer.valueOf(u[i]));
                        for (int m : bodies.get(bodyOf[u[i]])) {
                            if (m != u[i]) {
                                queue.add(Integer.valueOf(m));
                            }
                        }
                    } else {
                        x[u[i]] = px;
                        y[u[i]] = py;
                        placed[u[i]] = true;
                        queue.add(Integer.valueOf(u[i]));
                    }
                }
            }
            return absolute;
        }

        /** Gets the unplaced neighbours of a, those with larger branches first. */
        private int[] unplacedBySize(int a) {
            List<int[]> l = new ArrayList<int[]>();
            for (int j : nb[a]) {
                if (!placed[j]) {
                    boolean[] skip = placed.clone();
                    skip[a] = true;
                    // Branch size is the number of atoms reachable from j without passing a or a
                    // placed atom. Larger branches come first so they get the straightest
                    // directions; ties keep neighbour order.
                    l.add(new int[] {j, bfs(j, skip).length});
                }
            }
            int[] u = new int[l.size()];
            for (int i = 0; i < u.length; i++) {
                int best = -1;
                for (int k = 0; k < l.size(); k++) {
                    if (best < 0 || l.get(k)[1] > l.get(best)[1]) {
                        best = k;
                    }
                }
                u[i] = l.remove(best)[0];
            }
            return u;
        }

        /**
         * Chooses the bond angles from a to its unplaced neighbours u: the largest
         * free angle shared evenly, or with one placed neighbour a zig-zag (straight
         * on at triple bonds and cumulated double bonds), the first of u going on
         * straightest.
         */
        private double[] branchAngles(int a, int[] u) {
            int k = u.length;
            List<Integer> p = new ArrayList<Integer>();
            for (int j : nb[a]) {
                if (placed[j]) {
                    p.add(Integer.valueOf(j));
                }
            }
            double[] t = new double[k];
            if (p.size() != 1) {
                // With no placed neighbour (the start atom) the bonds go round evenly from 30
                // degrees: for k = 3 at 30, 150 and 270. With two or more placed, the largest gap
                // is cut into k + 1 equal parts.
                double[] g = p.isEmpty() ? new double[] {Math.PI / 6 - TWO_PI / k, TWO_PI} : largestGapAt(a);
                for (int i = 0; i < k; i++) {
                    t[i] = g[0] + g[1] * (i + 1) / (p.isEmpty() ? k : k + 1);
                    // Children of the start take the opposite of its turn; in the other case they
                    // start with turn 1.
                    turn[u[i]] = p.isEmpty() ? -turn[a] : 1;
                }
                return t;
            }
            int q = p.get(0).intValue();
            // d is the straight-on direction, from q through a.
            double d = Math.atan2(y[a] - y[q], x[a] - x[q]);
            int s = turn[a] != 0 ? turn[a] : 1;
            if (k == 1) {
                // A 60 degree turn from straight on gives the 120 degree bond angle of a zig-zag.
                t[0] = linear(a) ? d : d + s * Math.PI / 3;
            } else if (k == 2) {
                t[0] = d + s * Math.PI / 3;
                t[1] = d - s * Math.PI / 3;
            } else { // spread round evenly, the straightest first
                Double[] c = new Double[k];
                for (int i = 0; i < k; i++) {
                    // The directions split the circle evenly with q's direction left out; sorting
                    // by the cosine of the deviation from d puts straight on first. For k = 3: d,
                    // then d + 90 and d - 90 degrees.
                    c[i] = Double.valueOf(d + Math.PI + TWO_PI * (i + 1) / (k + 1));
                }
                final double dir = d;
                Arrays.sort(c, new java.util.Comparator<Double>() {
                    public int compare(Double p1, Double p2) {
                        return Double.compare(Math.cos(p2.doubleValue() - dir), Math.cos(p1.doubleValue() - dir));
                    }
                });
                for (int i = 0; i < k; i++) {
                    t[i] = c[i].doubleValue();
                }
            }
            for (int i = 0; i < k; i++) {
                double dt = Math.sin(t[i] - d);
                // A child bent left (sine above 0) turns right next, and the other way round,
                // which makes the zig-zag; a child going straight on keeps the parent's turn.
                turn[u[i]] = Math.abs(dt) < 1e-9 ? s : dt > 0 ? -1 : 1;
            }
            return t;
        }

        /** Gets {start, size} of the largest gap among a's placed neighbours. */
        private double[] largestGapAt(int a) {
            double[] t = new double[nb[a].length];
            int m = 0;
            for (int j : nb[a]) {
                if (placed[j]) {
                    t[m++] = norm(Math.atan2(y[j] - y[a], x[j] - x[a]));
                }
            }
            return largestGap(Arrays.copyOf(t, m));
        }

        /** Tells whether the atom's bonds are straight through it: a triple bond or two double bonds. */
        private boolean linear(int a) {
            int doubles = 0;
            for (MolBond b : nbBond[a]) {
                // A triple bond counts 2; aromatic bonds count nothing.
                doubles += b.getType() == MolBond.DOUBLE ? 1 : b.getType() == MolBond.TRIPLE ? 2 : 0;
            }
            return doubles >= 2;
        }

        /**
         * Puts a laid out body on with its atom u at (px, py), turned so that u's
         * free side faces the placed atom a, mirrored if that clashes less.
         */
        private void placeBody(int body, int u, double px, double py, int a) {
            int[] mem = bodies.get(body);
            boolean[] in = new boolean[n];
            for (int m : mem) {
                in[m] = true;
            }
            // e is the direction out of the body at u; the rotation maps it onto t, the direction
            // from u's new spot towards a. When mirrored, the y flip turns e into -e, hence phi =
            // t + e.
            double e = freeDirection(u, in);
            double t = Math.atan2(y[a] - py, x[a] - px);
            double[][] best = null;
            double bestBad = 0;
            for (int mirror = 1; mirror >= -1; mirror -= 2) {
                double phi = t - mirror * e;
                double c = Math.cos(phi), s = Math.sin(phi);
                double[][] p = new double[2][mem.length];
                double bad = 0;
                for (int i = 0; i < mem.length; i++) {
                    double dx = x[mem[i]] - x[u];
                    double dy = mirror * (y[mem[i]] - y[u]);
                    p[0][i] = px + c * dx - s * dy;
                    p[1][i] = py + s * dx + c * dy;
                    // Clashes count only against placed atoms of the fragment being laid out; the
                    // body's own atoms are not placed yet.
                    for (int j = 0; j < n; j++) {
                        if (placed[j] && frag[j] == curFrag) {
                            bad += clash(Math.hypot(p[0][i] - x[j], p[1][i] - y[j]));
                        }
                    }
                }
                // The mirror image is taken only if it clashes clearly less; on a tie the body
                // keeps its handedness.
                if (best == null || bad < bestBad - 1e-9) {
                    best = p;
                    bestBad = bad;
                }
            }
            // Positions are written only after all are computed, since p is built from the
            // body-frame coordinates of these same atoms.
            for (int i = 0; i < mem.length; i++) {
                x[mem[i]] = best[0][i];
                y[mem[i]] = best[1][i];
                placed[mem[i]] = true;
            }
        }

        /**
         * Puts the fragments side by side: those keeping template coordinates stay,
         * the others follow to the right, centred on the first one's axis; without
         * template coordinates the drawing keeps its former centre.
         */
        private void arrangeFragments(List<int[]> frags, boolean[] absolute) {
            double[] box = null;
            for (int f = 0; f < frags.size(); f++) {
                if (absolute[f]) {
                    box = union(box, bounds(frags.get(f)));
                }
            }
            boolean anyAbsolute = box != null;
            for (int f = 0; f < frags.size(); f++) {
                if (absolute[f]) {
                    continue;
                }
                double[] b = bounds(frags.get(f));
                // Each other fragment goes 2L to the right of the box of all fragments so far, its
                // vertical middle on that box's; with no fixed fragment the first one stays where
                // it was laid out.
                double dx = box == null ? 0 : box[2] + 2 * L - b[0];
                double dy = box == null ? 0 : (box[1] + box[3]) / 2 - (b[1] + b[3]) / 2;
                shift(frags.get(f), dx, dy);
                box = union(box, bounds(frags.get(f)));
            }
            // Shifts everything by the mean displacement, so the centroid returns to where it was
            // in the former drawing.
            if (!anyAbsolute && origValid) {
                double cx = 0, cy = 0;
                for (int i = 0; i < n; i++) {
                    cx += (ox[i] - x[i]) / n;
                    cy += (oy[i] - y[i]) / n;
                }
                int[] all = new int[n];
                for (int i = 0; i < n; i++) {
                    all[i] = i;
                }
                shift(all, cx, cy);
            }
        }

        private double[] bounds(int[] f) {
            double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            for (int a : f) {
                b = union(b, new double[] {x[a], y[a], x[a], y[a]});
            }
            return b;
        }

        private static double[] union(double[] b, double[] c) {
            return b == null ? c : new double[] {Math.min(b[0], c[0]), Math.min(b[1], c[1]), Math.max(b[2], c[2]), Math.max(b[3], c[3])};
        }

        private void shift(int[] f, double dx, double dy) {
            for (int a : f) {
                x[a] += dx;
                y[a] += dy;
            }
        }

        // ---- corrections

        /** Gets the atoms reachable from a without the bond a-b; null if the bond is in a ring. */
        private int[] side(int a, int b) {
            // a itself is in the result. Another neighbour of b reachable from a means a second
            // path, so the bond is in a ring and mirroring one side would tear it.
            boolean[] skip = new boolean[n];
            skip[b] = true;
            int[] s = bfs(a, skip);
            boolean[] in = new boolean[n];
            for (int i : s) {
                in[i] = true;
            }
            for (int j : nb[b]) {
                if (j != a && in[j]) {
                    return null;
                }
            }
            return s;
        }

        private boolean anyFixed(int[] s) {
            for (int a : s) {
                if (fixed[a]) {
                    return true;
                }
            }
            return false;
        }

        /** Mirrors the atoms s across the line through atoms a and b. */
        private void reflect(int[] s, int a, int b) {
            double dx = x[b] - x[a], dy = y[b] - y[a];
            double l2 = dx * dx + dy * dy;
            for (int i : s) {
                double px = x[i] - x[a], py = y[i] - y[a];
                // Reflection of p about the line's direction: 2 (p . d) / |d|^2 d - p. Applying it
                // twice puts the points back, which tryReflect relies on.
                double f = 2 * (px * dx + py * dy) / l2;
                x[i] = x[a] + f * dx - px;
                y[i] = y[a] + f * dy - py;
            }
        }

        /** Gets the sign of the side of point (px, py) to the line from atom a to atom b. */
        private static int sideOf(double[] xs, double[] ys, int a, int b, double px, double py) {
            // Sign of the 2D cross product: 1 left of a to b, -1 right, 0 on the line.
            return (int) Math.signum((xs[b] - xs[a]) * (py - ys[a]) - (ys[b] - ys[a]) * (px - xs[a]));
        }

        /** Gives the chain double bonds back the cis/trans arrangement they had in the drawing. */
        private void keepDoubleBondSides() {
            for (int a = 0; a < n; a++) {
                for (int k = 0; k < nb[a].length; k++) {
                    int b = nb[a][k];
                    // Each double bond is seen once; bonds inside one ring system and ends with no
                    // other neighbour are left alone.
                    if (b < a || nbBond[a][k].getType() != MolBond.DOUBLE || nb[a].length < 2 || nb[b].length < 2
                            || (bodyOf[a] >= 0 && bodyOf[a] == bodyOf[b])) {
                        continue;
                    }
                    // ra and rb are each end's first other neighbour; the product of their sides
                    // is 1 for cis and -1 for trans.
                    int ra = nb[a][0] != b ? nb[a][0] : nb[a][1];
                    int rb = nb[b][0] != a ? nb[b][0] : nb[b][1];
                    int before = sideOf(ox, oy, a, b, ox[ra], oy[ra]) * sideOf(ox, oy, a, b, ox[rb], oy[rb]);
                    int after = sideOf(x, y, a, b, x[ra], y[ra]) * sideOf(x, y, a, b, x[rb], y[rb]);
                    // A reference on the bond's line gives 0, and such bonds are left as they are.
                    if (before == 0 || after == 0 || before == after) {
                        continue;
                    }
                    // Mirroring one end's side across the bond swaps cis and trans. b's side goes
                    // unless it holds a fixed template atom, then a's; a ring bond is skipped.
                    int[] s = side(b, a);
                    if (s == null) {
                        continue;
                    }
                    if (anyFixed(s)) {
                        s = side(a, b);
                        if (anyFixed(s)) {
                            continue;
                        }
                    }
                    reflect(s, a, b);
                }
            }
        }

        /** Tells whether two atoms that are not bonded are nearer than the distance. */
        private boolean crowded(double dist) {
            for (int i = 0; i < n; i++) {
                for (int j = i + 1; j < n; j++) {
                    if (Math.hypot(x[i] - x[j], y[i] - y[j]) < dist && bond(i, j) == null) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** Mirrors crowded branches across single chain bonds while that lessens the clashes. */
        private void relieveOverlaps() {
            // At most three passes, stopping early when no non-bonded pair is nearer than L or
            // when a pass improves nothing.
            for (int pass = 0; pass < 3 && crowded(L); pass++) {
                boolean better = false;
                for (int a = 0; a < n; a++) {
                    for (int k = 0; k < nb[a].length; k++) {
                        int b = nb[a][k];
                        if (b < a || nbBond[a][k].getType() != MolBond.SINGLE || nb[a].length < 2 || nb[b].length < 2
                                || (bodyOf[a] >= 0 && bodyOf[a] == bodyOf[b])) {
                            continue;
                        }
                        int[] s = side(b, a);
                        if (s == null) {
                            continue;
                        }
                        // The smaller side is mirrored: b's side unless it holds more than half
                        // the fragment or a fixed atom.
                        if (2 * s.length > bfs(a, null).length || anyFixed(s)) {
                            s = side(a, b);
                            if (anyFixed(s)) {
                                continue;
                            }
                        }
                        better |= tryReflect(s, a, b);
                    }
                }
                if (!better) {
                    break;
                }
            }
        }

        /** Mirrors s across the line a-b if that lessens the clashes with the other atoms. */
        private boolean tryReflect(int[] s, int a, int b) {
            boolean[] in = new boolean[n];
            for (int i : s) {
                in[i] = true;
            }
            double before = clashes(s, in);
            if (before == 0) {
                return false;
            }
            reflect(s, a, b);
            // The mirror stays only if the clashes of s with all other atoms drop by more than
            // 1e-9; otherwise a second reflection puts s back.
            if (clashes(s, in) < before - 1e-9) {
                return true;
            }
            reflect(s, a, b);
            return false;
        }

        private double clashes(int[] s, boolean[] in) {
            double bad = 0;
            for (int i : s) {
                for (int j = 0; j < n; j++) {
                    if (!in[j]) {
                        bad += clash(Math.hypot(x[i] - x[j], y[i] - y[j]));
                    }
                }
            }
            return bad;
        }

        /**
         * Pushes apart atoms that still nearly coincide (in cages, say), holding the
         * bonds at their length and the template atoms in place.
         */
        private void spread() {
            // Only drawings with non-bonded atoms nearer than 0.4 L (about 0.62) are relaxed; then
            // all 300 sweeps run.
            boolean crowded = crowded(0.4 * L);
            for (int it = 0; crowded && it < 300; it++) {
                for (int i = 0; i < n; i++) {
                    for (int j = i + 1; j < n; j++) {
                        boolean bonded = bond(i, j) != null;
                        double dx = x[j] - x[i], dy = y[j] - y[i];
                        double d = Math.hypot(dx, dy);
                        // Bonds are pulled to L and non-bonded atoms nearer than L pushed apart;
                        // pairs of fixed atoms and pairs across fragments are left.
                        if ((!bonded && d >= L) || fixed[i] && fixed[j] || frag[i] != frag[j]) {
                            continue;
                        }
                        // Coinciding atoms get a small direction from their indices, so the push
                        // is deterministic and never divides by zero.
                        if (d < 1e-6) {
                            dx = 1e-3 * (i + 1);
                            dy = 1e-3 * (j + 1);
                            d = Math.hypot(dx, dy);
                        }
                        // For a bond both moves together close the whole gap: at d = 2.0 each atom
                        // moves 0.23 and the bond ends at 1.54. A non-bonded pair closes 0.4 of
                        // its gap.
                        double f = (bonded ? 0.5 : 0.2) * (d - L) / d;
                        // A fixed atom stays and its partner moves twice as far, taking the whole
                        // correction.
                        double fi = fixed[i] ? 0 : fixed[j] ? 2 : 1;
                        double fj = fixed[j] ? 0 : fixed[i] ? 2 : 1;
                        x[i] += fi * f * dx;
                        y[i] += fi * f * dy;
                        x[j] -= fj * f * dx;
                        y[j] -= fj * f * dy;
                    }
                }
            }
        }

        /** Turns the wedges of stereo centres whose new drawing would show the other configuration. */
        private void keepWedgeChirality() {
            for (int c = 0; c < n; c++) {
                if (nb[c].length < 3) {
                    continue;
                }
                double[] w = new double[nb[c].length];
                boolean any = false;
                for (int k = 0; k < w.length; k++) {
                    MolBond b = nbBond[c][k];
                    int st = b.getFlags() & MolBond.STEREO1_MASK;
                    if (b.getAtom1() == atoms[c] && (st == MolBond.UP || st == MolBond.DOWN)) {
                        // Up wedges lift the ligand by 1, down wedges lower it by 1; other bonds
                        // stay at 0.
                        w[k] = st == MolBond.UP ? 1 : -1;
                        any = true;
                    }
                }
                // A sign change of the volume between the former and the new drawing means the
                // centre would read as the other configuration, so every wedge from it is turned.
                // A zero volume in either drawing changes nothing.
                if (any && volume(c, w, ox, oy) * volume(c, w, x, y) < 0) {
                    for (MolBond b : nbBond[c]) {
                        int st = b.getFlags() & MolBond.STEREO1_MASK;
                        if (b.getAtom1() == atoms[c] && (st == MolBond.UP || st == MolBond.DOWN)) {
                            b.setFlags(st == MolBond.UP ? MolBond.DOWN : MolBond.UP, MolBond.STEREO1_MASK);
                        }
                    }
                }
            }
        }

        /** Gets the signed volume of the centre's first neighbours, lifted by the wedges w. */
        private double volume(int c, double[] w, double[] xs, double[] ys) {
            int[] l = nb[c];
            double[][] v = new double[3][];
            for (int k = 0; k < 3; k++) {
                // With three neighbours the vectors run from the centre to them; with four or
                // more, from the first neighbour to the next three, so only the first four
                // neighbours count.
                int o = l.length > 3 ? k + 1 : k;
                double bx = l.length > 3 ? xs[l[0]] : xs[c];
                double by = l.length > 3 ? ys[l[0]] : ys[c];
                double bz = l.length > 3 ? w[0] : 0;
                v[k] = new double[] {xs[l[o]] - bx, ys[l[o]] - by, w[o] - bz};
            }
            // The determinant of the three vectors, their signed triple product.
            return v[0][0] * (v[1][1] * v[2][2] - v[1][2] * v[2][1])
                    - v[0][1] * (v[1][0] * v[2][2] - v[1][2] * v[2][0])
                    + v[0][2] * (v[1][0] * v[2][1] - v[1][1] * v[2][0]);
        }

        // ---- 3D

        /**
         * Lifts the 2D layout into 3D (wedged ligands up or down, a small fixed
         * jitter) and relaxes it to the 3D bond lengths and the bond angles of each
         * atom's hybridization, keeping non-bonded atoms apart.
         */
        void relax3D() {
            // The fixed seed makes the 3D result the same on every run; the jitter of at most 0.15
            // either way breaks the flatness of the 2D layout.
            Random rnd = new Random(7);
            for (int i = 0; i < n; i++) {
                z[i] = 0.3 * (rnd.nextDouble() - 0.5);
            }
            for (int c = 0; c < n; c++) {
                for (int k = 0; k < nb[c].length; k++) {
                    MolBond b = nbBond[c][k];
                    int st = b.getFlags() & MolBond.STEREO1_MASK;
                    if (b.getAtom1() == atoms[c] && (st == MolBond.UP || st == MolBond.DOWN)) {
                        // Lifts add up, so a ligand wedged from two centres moves 1.6.
                        z[nb[c][k]] += st == MolBond.UP ? 0.8 : -0.8;
                    }
                }
            }
            List<double[]> cons = new ArrayList<double[]>();
            boolean[] near = new boolean[n];
            for (int c = 0; c < n; c++) {
                double cosT = Math.cos(idealAngle(c));
                for (int k = 0; k < nb[c].length; k++) {
                    int i = nb[c][k];
                    double di = bondLength(nbBond[c][k]);
                    if (i > c) {
                        // Each bond is constrained once, with weight 1, to its desired 3D length.
                        cons.add(new double[] {c, i, di, 1});
                    }
                    // Angles are held only at atoms with at most four neighbours, through the 1,3
                    // distance by the law of cosines: two bonds of 1.54 at 109.47 degrees give
                    // about 2.51. Neighbours bonded to each other, as in three-rings, keep only
                    // their bond constraint.
                    for (int m = k + 1; m < nb[c].length && nb[c].length <= 4; m++) {
                        int j = nb[c][m];
                        double dj = bondLength(nbBond[c][m]);
                        if (bond(i, j) == null) {
                            cons.add(new double[] {i, j, Math.sqrt(di * di + dj * dj - 2 * di * dj * cosT), 0.5});
                        }
                    }
                }
            }
            // Repulsion costs quadratic time in n per iteration, so large molecules get fewer:
            // 1000 atoms get 80, and from 1600 atoms on the floor of 50 holds.
            int iterations = n <= 200 ? 400 : Math.max(50, 80000 / n);
            for (int it = 0; it < iterations; it++) {
                for (double[] c : cons) {
                    pull((int) c[0], (int) c[1], c[2], c[3], false);
                }
                for (int i = 0; i < n; i++) {
                    for (int j : nb[i]) { // atoms within two bonds are held by the constraints
                        near[j] = true;
                        for (int k : nb[j]) {
                            near[k] = true;
                        }
                    }
                    for (int j = i + 1; j < n; j++) {
                        // Atoms of one fragment more than two bonds apart are pushed to at least
                        // 2.5; other fragments are ignored.
                        if (!near[j] && frag[i] == frag[j]) {
                            pull(i, j, 2.5, 0.2, true);
                        }
                    }
                    // near is cleared again so the next atom starts from all false.
                    for (int j : nb[i]) {
                        near[j] = false;
                        for (int k : nb[j]) {
                            near[k] = false;
                        }
                    }
                }
            }
        }

        /** Moves atoms i and j towards the distance t (only apart if push). */
        private void pull(int i, int j, double t, double w, boolean push) {
            double dx = x[j] - x[i], dy = y[j] - y[i], dz = z[j] - z[i];
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (push && d >= t) {
                return;
            }
            // Coinciding atoms get a small offset from their indices and in z, so they separate
            // without dividing by zero.
            if (d < 1e-6) {
                dx = 1e-3 * (i - j);
                dz = 1e-3;
                d = Math.sqrt(dx * dx + dz * dz);
            }
            // Each atom moves half, so one call closes w times the gap; w = 1 meets the target.
            double f = w * 0.5 * (d - t) / d;
            x[i] += f * dx;
            y[i] += f * dy;
            z[i] += f * dz;
            x[j] -= f * dx;
            y[j] -= f * dy;
            z[j] -= f * dz;
        }

        private static double bondLength(MolBond b) {
            return MolBond.desiredLength(b.getAtom1().getAtno(), b.getAtom2().getAtno(), b.getType(), 3);
        }

        /** Gets the ideal bond angle at an atom: 180 (sp), 120 (sp2) or 109.47 degrees (sp3). */
        private double idealAngle(int a) {
            int doubles = 0;
            boolean pi = false;
            for (MolBond b : nbBond[a]) {
                doubles += b.getType() == MolBond.DOUBLE ? 1 : b.getType() == MolBond.TRIPLE ? 2 : 0;
                pi |= b.getType() == MolBond.DOUBLE || b.getType() == MolBond.AROMATIC;
            }
            // A triple bond or two double bonds give 180 degrees, any double or aromatic bond 120,
            // otherwise acos(-1/3), 109.47 degrees.
            return doubles >= 2 ? Math.PI : pi ? TWO_PI / 3 : Math.acos(-1.0 / 3);
        }
    }
}
