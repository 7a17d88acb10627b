package beldetia.core.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 * Aromatization (Hueckel rule over rings) and dearomatization (Kekule structure).
 * <p>
 * Each ring atom gives pi electrons in the Kekule form: 1 for a double bond inside
 * the ring (system) tested, 2 for a lone pair (N, P, As with three neighbours; O,
 * S, Se, Te with two; a carbanion), 0 for a carbocation or a neutral boron. An
 * atom already found aromatic gives 1. The SSSR rings are tested one by one, then
 * pairs of fused rings, then whole fused systems, until nothing changes; a tested
 * set of 4n+2 electrons is aromatic.
 */
public final class Aromaticity {

    private Aromaticity() {
    }

    /**
     * Sets the bonds of aromatic rings to aromatic (type 4).
     * @param method 1 basic: a ring atom with a double bond out of the ring
     * (system) is not aromatic; 2 general (and 4, used while joining templates): a
     * double bond out of the ring to a more electronegative atom (C=O) gives 0
     * electrons; 3 loose: besides, one to another atom gives 1
     */
    public static void aromatize(MoleculeGraph g, int method) {
        if (hasAromaticBond(g)) {
            dearomatize(g);
        }
        RingPerception.Adjacency adj = new RingPerception.Adjacency(g);
        int[][] rings = RingPerception.getSSSR(g);
        BitSet[] ringAtoms = new BitSet[rings.length];
        BitSet[] ringBonds = new BitSet[rings.length];
        for (int r = 0; r < rings.length; r++) {
            ringAtoms[r] = new BitSet();
            for (int a : rings[r]) {
                ringAtoms[r].set(a);
            }
            ringBonds[r] = RingPerception.bondSet(adj, rings[r]);
        }
        boolean[] aromRing = new boolean[rings.length];
        BitSet aromAtoms = new BitSet();
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int r = 0; r < rings.length && !changed; r++) {
                if (!aromRing[r] && isHueckel(g, ringAtoms[r], aromAtoms, method)) {
                    changed = mark(new int[] {r}, aromRing, ringAtoms, aromAtoms);
                }
            }
            for (int r = 0; r < rings.length && !changed; r++) {
                for (int s = r + 1; s < rings.length && !changed; s++) {
                    if (!aromRing[r] && !aromRing[s] && ringBonds[r].intersects(ringBonds[s])) {
                        BitSet u = (BitSet) ringAtoms[r].clone();
                        u.or(ringAtoms[s]);
                        if (isHueckel(g, u, aromAtoms, method)) {
                            changed = mark(new int[] {r, s}, aromRing, ringAtoms, aromAtoms);
                        }
                    }
                }
            }
            for (int r = 0; r < rings.length && !changed; r++) {
                if (!aromRing[r]) {
                    int[] sys = fusedSystem(r, aromRing, ringBonds);
                    BitSet u = new BitSet();
                    for (int s : sys) {
                        u.or(ringAtoms[s]);
                    }
                    if (sys.length > 2 && isHueckel(g, u, aromAtoms, method)) {
                        changed = mark(sys, aromRing, ringAtoms, aromAtoms);
                    }
                }
            }
        }
        for (int r = 0; r < rings.length; r++) {
            if (aromRing[r]) {
                for (int b = ringBonds[r].nextSetBit(0); b >= 0; b = ringBonds[r].nextSetBit(b + 1)) {
                    g.getBond(b).setType(MolBond.AROMATIC);
                }
            }
        }
    }

    private static boolean mark(int[] rs, boolean[] aromRing, BitSet[] ringAtoms, BitSet aromAtoms) {
        for (int r : rs) {
            aromRing[r] = true;
            aromAtoms.or(ringAtoms[r]);
        }
        return true;
    }

    /** Gets the non-aromatic rings fused (sharing a bond) with ring r, directly or not, r included. */
    private static int[] fusedSystem(int r, boolean[] aromRing, BitSet[] ringBonds) {
        List<Integer> sys = new ArrayList<Integer>();
        sys.add(Integer.valueOf(r));
        for (int k = 0; k < sys.size(); k++) {
            int a = sys.get(k).intValue();
            for (int s = 0; s < ringBonds.length; s++) {
                if (!aromRing[s] && !sys.contains(Integer.valueOf(s)) && ringBonds[a].intersects(ringBonds[s])) {
                    sys.add(Integer.valueOf(s));
                }
            }
        }
        return RingPerception.toArray(sys);
    }

    private static boolean hasAromaticBond(MoleculeGraph g) {
        for (int b = 0; b < g.getBondCount(); b++) {
            if (g.getBond(b).getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    /** Tells whether the atoms (a ring or fused rings) hold 4n+2 pi electrons. */
    private static boolean isHueckel(MoleculeGraph g, BitSet atoms, BitSet aromAtoms, int method) {
        int sum = 0;
        for (int i = atoms.nextSetBit(0); i >= 0; i = atoms.nextSetBit(i + 1)) {
            int e = aromAtoms.get(i) ? 1 : electrons(g, g.getAtom(i), atoms, method);
            if (e < 0) {
                return false;
            }
            sum += e;
        }
        return sum % 4 == 2;
    }

    /** Gets the pi electrons an atom gives to the ring atoms, -1 if it breaks aromaticity. */
    private static int electrons(MoleculeGraph g, MolAtom a, BitSet ring, int method) {
        int atno = a.getAtno();
        if (atno <= 1 || atno >= MolAtom.LIST) {
            return -1;
        }
        int in = 0;
        MolAtom out = null;
        for (int k = 0; k < a.getBondCount(); k++) {
            MolBond b = a.getBond(k);
            int t = b.getType();
            if (t == MolBond.DOUBLE) {
                int j = g.indexOf(a.getLigand(k));
                if (j >= 0 && ring.get(j)) {
                    in++;
                } else {
                    out = a.getLigand(k);
                }
            } else if (t != MolBond.SINGLE && t != MolBond.AROMATIC && t != MolBond.COORDINATE) {
                return -1;
            }
        }
        if (in + (out != null ? 1 : 0) > 1) {
            return -1;
        }
        if (in == 1) {
            return 1;
        }
        if (out != null) {
            if (method == 1) {
                return -1;
            }
            return MolAtom.electronegOf(out.getAtno()) > MolAtom.electronegOf(atno) ? 0 : method == 3 ? 1 : -1;
        }
        int subst = a.getBondCount() + a.getImplicitHcount();
        int charge = a.getCharge();
        switch (atno) {
            case 5:
                return charge == 0 && subst == 3 ? 0 : -1;
            case 6:
                return subst != 3 ? -1 : charge == -1 ? 2 : charge == 1 ? 0 : -1;
            case 7:
            case 15:
            case 33:
                return charge == 0 && subst == 3 || charge == -1 && subst == 2 ? 2 : -1;
            case 8:
            case 16:
            case 34:
            case 52:
                return charge == 0 && subst == 2 ? 2 : -1;
            default:
                return -1;
        }
    }

    /**
     * Replaces aromatic bonds by alternating single and double bonds: a matching
     * of the aromatic bonds that gives each neutral carbon one double bond, and
     * the other atoms (N, P, S, ions) one where their valence takes it and the
     * carbons need it. Bonds of atoms that can't be matched become single.
     */
    public static void dearomatize(MoleculeGraph g) {
        RingPerception.Adjacency adj = new RingPerception.Adjacency(g);
        int n = g.getAtomCount();
        int[] state = new int[n]; // 0 no aromatic bond, 1 optional, 2 must, 3 can't
        for (int i = 0; i < n; i++) {
            MolAtom a = g.getAtom(i);
            int arom = 0;
            int sum = a.getImplicitHcount() + a.getRadicalCount();
            for (int k = 0; k < a.getBondCount(); k++) {
                int t = a.getBond(k).getType();
                if (t == MolBond.AROMATIC) {
                    arom++;
                }
                sum += t == MolBond.DOUBLE || t == MolBond.TRIPLE ? t : t == MolBond.COORDINATE ? 0 : 1;
            }
            if (arom > 0) {
                boolean can = lowestValence(a) - sum >= 1;
                state[i] = !can ? 3 : a.getAtno() == 6 && a.getCharge() == 0 ? 2 : 1;
            }
        }
        int[] mate = new int[n];
        Arrays.fill(mate, -1);
        Kekule k = new Kekule(g, adj, state, mate);
        if (!k.solve(true)) {
            Arrays.fill(mate, -1);
            k.budget = 200000;
            k.solve(false);
        }
        for (int b = 0; b < g.getBondCount(); b++) {
            MolBond mb = g.getBond(b);
            if (mb.getType() == MolBond.AROMATIC) {
                int i = g.indexOf(mb.getAtom1());
                int j = g.indexOf(mb.getAtom2());
                mb.setType(i >= 0 && j >= 0 && mate[i] == j ? MolBond.DOUBLE : MolBond.SINGLE);
            }
        }
    }

    /** Gets the lowest valence of a main group atom (C 4, N 3, O 2, N+ 4, O+ 3, B 3, S 2). */
    private static int lowestValence(MolAtom a) {
        int atno = a.getAtno();
        int col = PeriodicSystem.getColumn(atno);
        if (col == 0 || col >= 3 && col <= 12) {
            return 0;
        }
        int e = (col <= 2 ? col : col - 10) - a.getCharge();
        return e <= 4 ? e : 8 - e;
    }

    /** Backtracking search of the double bonds among the aromatic bonds. */
    private static final class Kekule {
        final MoleculeGraph g;
        final RingPerception.Adjacency adj;
        final int[] state;
        final int[] mate;
        final boolean[] done;
        int budget = 200000;

        Kekule(MoleculeGraph g, RingPerception.Adjacency adj, int[] state, int[] mate) {
            this.g = g;
            this.adj = adj;
            this.state = state;
            this.mate = mate;
            done = new boolean[state.length];
        }

        private boolean open(int i, int k) {
            int j = adj.nbr[i][k];
            return mate[j] < 0 && !done[j] && (state[j] == 1 || state[j] == 2)
                    && g.getBond(adj.bond[i][k]).getType() == MolBond.AROMATIC;
        }

        /**
         * Decides every open atom, the one with the fewest choices first.
         * @param strict carbons must get a double bond
         */
        boolean solve(boolean strict) {
            if (--budget < 0) {
                return !strict;
            }
            int best = -1;
            int bestCount = Integer.MAX_VALUE;
            for (int i = 0; i < state.length; i++) {
                if (!done[i] && mate[i] < 0 && (state[i] == 1 || state[i] == 2)) {
                    int c = 0;
                    for (int k = 0; k < adj.nbr[i].length; k++) {
                        if (open(i, k)) {
                            c++;
                        }
                    }
                    int key = state[i] == 2 && strict ? c : c + state.length;
                    if (key < bestCount) {
                        best = i;
                        bestCount = key;
                    }
                }
            }
            if (best < 0) {
                return true;
            }
            done[best] = true;
            for (int k = 0; k < adj.nbr[best].length; k++) {
                if (open(best, k)) {
                    int j = adj.nbr[best][k];
                    mate[best] = j;
                    mate[j] = best;
                    if (solve(strict)) {
                        return true;
                    }
                    mate[best] = -1;
                    mate[j] = -1;
                }
            }
            if ((state[best] == 1 || !strict) && solve(strict)) {
                return true;
            }
            done[best] = false;
            return false;
        }
    }
}
