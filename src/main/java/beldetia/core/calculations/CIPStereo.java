package beldetia.core.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

/**
 * CIP (R/S, E/Z) stereo descriptors and cis/trans reference changes.
 */
public final class CIPStereo {

    private CIPStereo() {
    }

    /** Gets the chirality of atom i: 0 none, 8 R, 16 S, 24 either. */
    public static int getChirality(MoleculeGraph g, int i) {
        throw new UnsupportedOperationException("issue 7");
    }

    /** Gets the E/Z descriptor of a double bond: 0 none, 1 E, 2 Z. */
    public static int getEZ(MoleculeGraph g, MolBond b) {
        throw new UnsupportedOperationException("issue 7");
    }

    /**
     * Re-expresses the cis/trans flag ct of a double bond, given for the default
     * reference ligands, for the ligands a (of atom 1) and b (of atom 2).
     */
    public static int transformCT(MolBond bond, MolAtom a, MolAtom b, int ct) {
        throw new UnsupportedOperationException("issue 7");
    }
}
