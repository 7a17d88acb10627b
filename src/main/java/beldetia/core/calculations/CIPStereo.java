package beldetia.core.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.StereoConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * CIP (R/S, E/Z) stereo descriptors and cis/trans reference changes.
 * <p>
 * Substituents are ranked on the hierarchical digraph grown from the stereo
 * centre: each path goes on through the atom's other bonds, a double (triple) bond
 * adds one (two) duplicate atoms at both ends, an aromatic atom one duplicate of its
 * heaviest aromatic neighbour, and an atom met again on the path (ring closure)
 * is a duplicate; duplicates have no substituents. Branches are compared sphere by
 * sphere, the substituent sets of higher ranked atoms first, by atomic number
 * (rule 1) and, when that ties everywhere, by mass (rule 2: the mass number, or
 * the natural mass of an unspecified isotope). The digraph is cut at 12 spheres.
 */
public final class CIPStereo implements StereoConstants {

    private static final int MAX_DEPTH = 12;

    private CIPStereo() {
    }

    /** Gets the chirality of atom i: 0 none, 8 R, 16 S, 24 either. */
    public static int getChirality(MoleculeGraph g, int i) {
        if (!Parity.chiralAtoms(g)[i]) {
            return 0;
        }
        MolAtom c = g.getAtom(i);
        List<Node> ligands = ligandNodes(g, c, null);
        Collections.sort(ligands, DESCENDING);
        for (int k = 1; k < ligands.size(); k++) {
            if (full(ligands.get(k - 1), ligands.get(k)) == 0) {
                return CHIRALITY_EITHER;
            }
        }
        MolAtom[] order = new MolAtom[4];
        for (int k = 0; k < 4; k++) {
            order[k] = ligands.get(k).atom;
        }
        int o = Parity.orientation(c, order);
        return o == PARITY_ODD ? CHIRALITY_R : o == PARITY_EVEN ? CHIRALITY_S : CHIRALITY_EITHER;
    }

    /**
     * Sets wedges from atom i so that its chirality becomes c: for 8 (R) or 16 (S)
     * the wedges starting at the atom are turned over, or one is drawn; for 24 a
     * wavy bond marks the configuration unknown. A non-chiral atom is left as it is.
     */
    public static void setChirality(MoleculeGraph g, int i, int c) {
        int cur = getChirality(g, i);
        if (cur == 0 || cur == c) {
            return;
        }
        MolAtom a = g.getAtom(i);
        if (c != CHIRALITY_EITHER && cur != CHIRALITY_EITHER) {
            for (int k = 0; k < a.getBondCount(); k++) {
                MolBond b = a.getBond(k);
                int s = b.getFlags() & STEREO1_MASK;
                if (b.getAtom1() == a && (s == UP || s == DOWN)) {
                    b.setFlags(s ^ STEREO1_MASK, STEREO1_MASK);
                }
            }
            return;
        }
        for (int k = 0; k < a.getBondCount(); k++) {
            if (a.getBond(k).getAtom1() == a) {
                a.getBond(k).setFlags(0, STEREO1_MASK);
            }
        }
        boolean[] chiral = Parity.chiralAtoms(g);
        int[] ringSize = g.getSmallestRingSizeForIdx();
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < a.getBondCount(); k++) {
                MolBond b = a.getBond(k);
                int j = g.indexOf(a.getLigand(k));
                // first pass: ligands that carry no stereo of their own and are not in rings
                boolean plain = j >= 0 && (!chiral[j] && ringSize[j] == 0 || a.getLigand(k).getBondCount() == 1);
                if (j < 0 || (b.getFlags() & STEREO1_MASK) != 0 || pass == 0 && !plain) {
                    continue;
                }
                if (b.getAtom1() != a) {
                    b.swap();
                }
                int[] tries = c == CHIRALITY_EITHER ? new int[] {WAVY} : new int[] {UP, DOWN};
                for (int s : tries) {
                    b.setFlags(s, STEREO1_MASK);
                    if (getChirality(g, i) == c) {
                        return;
                    }
                }
                b.setFlags(0, STEREO1_MASK);
            }
        }
    }

    /**
     * Sets an atom's enhanced stereo group from the value the menus use: the type
     * (0 none, 1 ABS, 2 OR, 3 AND) in the low 16 bits, the group number above.
     */
    public static void setEnhancedStereo(MolAtom a, int value) {
        int type = value & 0xFFFF;
        a.setStereoGroupType(type);
        a.setStereoGroupNumber(type == 2 || type == 3 ? value >>> 16 : 0);
    }

    /**
     * Gets the E/Z descriptor of a double bond: 0 none, 1 E, 2 Z. The highest
     * ranked substituents of the two ends are compared by their sides of the bond
     * in the coordinates, or by the cis/trans flags when the drawing is linear.
     * Double bonds in rings of less than 8 atoms, crossed double bonds and those
     * with a wavy neighbour bond have none.
     */
    public static int getEZ(MoleculeGraph g, MolBond b) {
        MolAtom a1 = b.getAtom1();
        MolAtom a2 = b.getAtom2();
        int i1 = g.indexOf(a1);
        int i2 = g.indexOf(a2);
        int ct = b.getFlags() & CTUMASK;
        if (b.getType() != MolBond.DOUBLE || i1 < 0 || i2 < 0 || ct == (CIS | TRANS) || hasWavy(a1) || hasWavy(a2)
                || inSmallRing(g, i1, i2)) {
            return 0;
        }
        MolAtom t1 = top(g, a1, a2);
        MolAtom t2 = top(g, a2, a1);
        if (t1 == null || t2 == null) {
            return 0;
        }
        double dx = a2.getX() - a1.getX();
        double dy = a2.getY() - a1.getY();
        double s1 = dx * (t1.getY() - a1.getY()) - dy * (t1.getX() - a1.getX());
        double s2 = dx * (t2.getY() - a2.getY()) - dy * (t2.getX() - a2.getX());
        if (Math.abs(s1) > 1e-6 && Math.abs(s2) > 1e-6) {
            return s1 * s2 > 0 ? 2 : 1;
        }
        if (ct == CIS || ct == TRANS) {
            return transformCT(b, t1, t2, ct) == CIS ? 2 : 1;
        }
        return 0;
    }

    private static boolean hasWavy(MolAtom a) {
        for (int k = 0; k < a.getBondCount(); k++) {
            MolBond b = a.getBond(k);
            if ((b.getFlags() & STEREO1_MASK) == WAVY && b.getAtom1() == a) {
                return true;
            }
        }
        return false;
    }

    private static boolean inSmallRing(MoleculeGraph g, int i1, int i2) {
        for (int[] ring : RingPerception.getSSSR(g)) {
            boolean h1 = false;
            boolean h2 = false;
            for (int a : ring) {
                h1 |= a == i1;
                h2 |= a == i2;
            }
            if (h1 && h2 && ring.length < 8) {
                return true;
            }
        }
        return false;
    }

    /** Gets the highest ranked substituent of a (not other), null if it is a hydrogen or ties. */
    private static MolAtom top(MoleculeGraph g, MolAtom a, MolAtom other) {
        List<Node> l = ligandNodes(g, a, other);
        if (l.isEmpty() || l.size() > 2) {
            return null;
        }
        Collections.sort(l, DESCENDING);
        if (l.size() == 2 && full(l.get(0), l.get(1)) == 0) {
            return null;
        }
        return l.get(0).atom;
    }

    /**
     * Re-expresses the cis/trans flag ct of a double bond, given for the default
     * reference ligands, for the ligands a (of atom 1) and b (of atom 2). The
     * default reference ligand of an end is its first ligand other than the other
     * end; null stands for an implicit hydrogen. Other values are returned as they are.
     */
    public static int transformCT(MolBond bond, MolAtom a, MolAtom b, int ct) {
        if (ct != CIS && ct != TRANS) {
            return ct;
        }
        MolAtom a1 = bond.getAtom1();
        MolAtom a2 = bond.getAtom2();
        if (a != null && a1.getBondTo(a) == null || b != null && a2.getBondTo(b) == null) {
            MolAtom t = a;
            a = b;
            b = t;
        }
        boolean flip = (a != firstLigand(a1, a2)) != (b != firstLigand(a2, a1));
        return flip ? ct ^ (CIS | TRANS) : ct;
    }

    private static MolAtom firstLigand(MolAtom a, MolAtom other) {
        for (int k = 0; k < a.getBondCount(); k++) {
            if (a.getLigand(k) != other) {
                return a.getLigand(k);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- the digraph

    /** A vertex of the hierarchical digraph. */
    private static final class Node {
        final MoleculeGraph g;
        final MolAtom atom; // null: implicit hydrogen
        final int atno;
        final double mass;
        final Node parent;
        final boolean duplicate;
        final int depth;
        private List<Node> children;

        Node(MoleculeGraph g, MolAtom atom, Node parent, boolean duplicate) {
            this.g = g;
            this.atom = atom;
            this.parent = parent;
            this.duplicate = duplicate;
            atno = atom != null ? atom.getAtno() : 1;
            int m = atom != null ? atom.getMassno() : 0;
            mass = m > 0 ? m : PeriodicSystem.getMass(atno);
            depth = parent != null ? parent.depth + 1 : 0;
        }

        /** The substituents, the highest ranked first. */
        List<Node> children() {
            if (children == null) {
                children = new ArrayList<Node>();
                if (atom != null && !duplicate && depth < MAX_DEPTH) {
                    grow();
                    Collections.sort(children, DESCENDING);
                }
            }
            return children;
        }

        private void grow() {
            MolAtom from = parent != null ? parent.atom : null;
            boolean back = false;
            int aromatic = 0;
            MolAtom heaviest = null;
            for (int k = 0; k < atom.getBondCount(); k++) {
                MolAtom x = atom.getLigand(k);
                int t = atom.getBond(k).getType();
                if (g.indexOf(x) < 0) {
                    continue;
                }
                if (t == MolBond.AROMATIC) {
                    aromatic++;
                    heaviest = heaviest == null || x.getAtno() > heaviest.getAtno() ? x : heaviest;
                }
                int extra = t == MolBond.DOUBLE || t == MolBond.TRIPLE ? t - 1 : 0;
                if (x == from && !back) {
                    back = true;
                } else {
                    children.add(new Node(g, x, this, onPath(x)));
                }
                for (int d = 0; d < extra; d++) {
                    children.add(new Node(g, x, this, true));
                }
            }
            if (aromatic >= 2) {
                children.add(new Node(g, heaviest, this, true));
            }
            for (int h = 0; h < atom.getImplicitHcount(); h++) {
                children.add(new Node(g, null, this, false));
            }
        }

        private boolean onPath(MolAtom x) {
            for (Node p = this; p != null; p = p.parent) {
                if (p.atom == x && !p.duplicate) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Gets the digraph nodes of the substituents of c (but other), implicit hydrogens included. */
    private static List<Node> ligandNodes(MoleculeGraph g, MolAtom c, MolAtom other) {
        Node root = new Node(g, c, null, false);
        List<Node> l = new ArrayList<Node>();
        for (int k = 0; k < c.getBondCount(); k++) {
            MolAtom x = c.getLigand(k);
            if (x != other && g.indexOf(x) >= 0) {
                l.add(new Node(g, x, root, false));
            }
        }
        for (int h = 0; h < c.getImplicitHcount(); h++) {
            l.add(new Node(g, null, root, false));
        }
        return l;
    }

    private static final Comparator<Node> DESCENDING = new Comparator<Node>() {
        public int compare(Node a, Node b) {
            return full(b, a);
        }
    };

    /** Compares two branches by rule 1, then rule 2: positive if a ranks higher. */
    private static int full(Node a, Node b) {
        int c = compare(a, b, false);
        return c != 0 ? c : compare(a, b, true);
    }

    /** Compares two branches sphere by sphere by atomic number, or by mass. */
    private static int compare(Node a, Node b, boolean mass) {
        int c = Double.compare(key(a, mass), key(b, mass));
        List<Node> la = Collections.singletonList(a);
        List<Node> lb = Collections.singletonList(b);
        while (c == 0 && !la.isEmpty()) {
            List<Node> na = new ArrayList<Node>();
            List<Node> nb = new ArrayList<Node>();
            for (int k = 0; k < la.size() && c == 0; k++) {
                List<Node> ca = la.get(k).children();
                List<Node> cb = lb.get(k).children();
                for (int j = 0; j < Math.max(ca.size(), cb.size()) && c == 0; j++) {
                    double ka = j < ca.size() ? key(ca.get(j), mass) : 0;
                    double kb = j < cb.size() ? key(cb.get(j), mass) : 0;
                    c = Double.compare(ka, kb);
                }
                na.addAll(ca);
                nb.addAll(cb);
            }
            la = na;
            lb = nb;
        }
        return c;
    }

    private static double key(Node n, boolean mass) {
        return mass ? n.mass : n.atno;
    }
}
