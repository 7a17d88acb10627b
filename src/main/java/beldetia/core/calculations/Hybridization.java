package beldetia.core.calculations;

import beldetia.struc.HybridizationStateConsts;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;

/**
 * Hybridization states from bond orders and lone pairs.
 * <p>
 * The steric number is the count of sigma bonds (neighbours and implicit
 * hydrogens) plus the lone pairs, which are the valence electrons (after the charge
 * and the radical electrons) not used in bonds, halved; aromatic bonds count 1.5.
 * Steric number 2 is sp, 3 sp2, 4 sp3, 5 sp3d, 6 sp3d2; hydrogen is s.
 * Transition metals and special atoms stay unknown.
 */
public final class Hybridization implements HybridizationStateConsts {

    private Hybridization() {
    }

    /** Sets each atom's hybridization state (HybridizationStateConsts). */
    public static void calcHybridization(MoleculeGraph g) {
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom a = g.getAtom(i);
            a.setHybridizationState(state(a));
        }
    }

    private static int state(MolAtom a) {
        int atno = a.getAtno();
        int col = PeriodicSystem.getColumn(atno);
        if (col == 0 || col >= 3 && col <= 12) {
            return HS_UNKNOWN;
        }
        if (atno == 1) {
            return HS_S;
        }
        int sigma = a.getImplicitHcount();
        int twiceOrders = 2 * sigma;
        for (int k = 0; k < a.getBondCount(); k++) {
            int t = a.getBond(k).getType();
            if (t != MolBond.COORDINATE) {
                sigma++;
                twiceOrders += t == MolBond.DOUBLE || t == MolBond.TRIPLE ? 2 * t : t == MolBond.AROMATIC ? 3 : 2;
            }
        }
        int valenceElectrons = (col <= 2 ? col : col - 10) - a.getCharge() - a.getRadicalCount();
        int lonePairs = Math.max(0, (2 * valenceElectrons - twiceOrders) / 4);
        int sn = sigma + lonePairs;
        return sn <= 1 ? HS_UNKNOWN : Math.min(sn, 6);
    }
}
