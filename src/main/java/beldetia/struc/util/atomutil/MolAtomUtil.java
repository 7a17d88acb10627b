package beldetia.struc.util.atomutil;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/**
 * Atom utilities.
 */
public final class MolAtomUtil {

    private MolAtomUtil() {
    }

    /** Tells whether a bond of the atom is wavy (stereo either). */
    public static boolean hasAtomWigglyBond(MolAtom a) {
        for (int i = 0; i < a.getBondCount(); i++) {
            if ((a.getBond(i).getFlags() & MolBond.STEREO1_MASK) == MolBond.WAVY) {
                return true;
            }
        }
        return false;
    }
}
