package beldetia.core.calculations;

import beldetia.struc.MoleculeGraph;

/**
 * Tetrahedral stereo centres and their parity from the wedges.
 */
public final class Parity {

    private Parity() {
    }

    /** Tells for each atom whether it can be a stereo centre. */
    public static boolean[] chiralAtoms(MoleculeGraph g) {
        throw new UnsupportedOperationException("issue 7");
    }

    /** Gets the local parity of atom i from the wedges: 0 none, 1 odd, 2 even, 3 either. */
    public static int getLocalParity(MoleculeGraph g, int i) {
        throw new UnsupportedOperationException("issue 7");
    }
}
