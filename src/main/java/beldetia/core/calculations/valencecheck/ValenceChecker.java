package beldetia.core.calculations.valencecheck;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;

/**
 * Valence check of main group atoms: the implicit hydrogen count and the valence
 * error flag.
 * <p>
 * The allowed valences follow the octet rule for the atom's valence electrons
 * after the charge (isoelectronic atoms share valences: N+ is like C, O- like F):
 * 1, 2, 3 and 4 electrons give valence 1-4; 5, 6 and 7 give 3, 2 and 1, and from
 * the third period also the expanded valences 5; 4, 6; 3, 5, 7. Each radical
 * electron lowers them by one; an explicit valence (the valence property) replaces
 * them. Aromatic bonds count 1.5, rounded down over the atom, coordinate bonds 0,
 * query bonds 1. Implicit hydrogens fill the sum up to the smallest allowed
 * valence not below it. Transition metals, lanthanides, actinides and special
 * atoms get no hydrogens and no errors.
 */
public final class ValenceChecker {

    private ValenceChecker() {
    }

    /** Sets the atom's implicit H count and valence error flag. */
    public static void check(MolAtom a) {
        int h = 0;
        boolean error = false;
        int[] valences = allowedValences(a);
        if (valences != null) {
            int sum = bondOrderSum(a);
            int fill = -1;
            for (int v : valences) {
                if (v == sum) {
                    fill = v;
                    break;
                }
                if (v > sum && (fill < 0 || v < fill) && (v == valences[0] || canExpand(a))) {
                    fill = v;
                }
            }
            error = fill < 0;
            h = error ? 0 : fill - sum;
        }
        MoleculeGraph g = a.getParent();
        a.setImplicitHcount(h);
        a.setValenceError(error && (g == null || g.isValenceCheckEnabled()));
    }

    /**
     * Gets the allowed valences, the smallest first, or null if the atom is not
     * checked.
     */
    static int[] allowedValences(MolAtom a) {
        int atno = a.getAtno();
        int col = PeriodicSystem.getColumn(atno);
        if (col == 0 || col >= 3 && col <= 12) {
            return null;
        }
        if (a.getValenceProp() >= 0) {
            return new int[] {a.getValenceProp()};
        }
        int e = (col <= 2 ? col : col - 10) - a.getCharge();
        int[] v;
        if (atno == 1) {
            v = new int[] {e == 1 ? 1 : 0};
        } else if (e <= 0 || e >= 8) {
            v = new int[] {0};
        } else if (e <= 4) {
            v = new int[] {e};
        } else if (e == 5) {
            v = new int[] {3, 5};
        } else if (e == 6) {
            v = new int[] {2, 4, 6};
        } else {
            v = new int[] {1, 3, 5, 7};
        }
        if (PeriodicSystem.getRow(atno) == 2 && v.length > 1) {
            boolean n5 = e == 5 && options(a).isTraditionalNitrogenAllowed();
            v = n5 ? new int[] {3, 5} : new int[] {v[0]};
        }
        int r = a.getRadicalCount();
        for (int i = 0; i < v.length; i++) {
            v[i] = Math.max(0, v[i] - r);
        }
        return v;
    }

    /** Tells whether the expanded valences may be filled with hydrogens (third period and below). */
    private static boolean canExpand(MolAtom a) {
        return PeriodicSystem.getRow(a.getAtno()) > 2;
    }

    private static ValenceCheckOptions options(MolAtom a) {
        MoleculeGraph g = a.getParent();
        return g != null ? g.getValenceCheckOptions() : ValenceCheckOptions.DEFAULT;
    }

    /** Gets the sum of the bond orders: aromatic bonds 1.5 each, rounded down; coordinate 0; query 1. */
    static int bondOrderSum(MolAtom a) {
        int sum = 0;
        int aromatic = 0;
        for (int i = 0; i < a.getBondCount(); i++) {
            int t = a.getBond(i).getType();
            if (t == MolBond.AROMATIC) {
                aromatic++;
            } else if (t == MolBond.DOUBLE || t == MolBond.TRIPLE) {
                sum += t;
            } else if (t != MolBond.COORDINATE) {
                sum++;
            }
        }
        return sum + 3 * aromatic / 2;
    }
}
