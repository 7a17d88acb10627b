package beldetia.core.calculations;

import beldetia.struc.MoleculeGraph;

/**
 * Ring perception: smallest set of smallest rings and ring cycles.
 */
public final class RingPerception {

    private RingPerception() {
    }

    /** Gets the SSSR rings as arrays of atom indices. */
    public static int[][] getSSSR(MoleculeGraph g) {
        throw new UnsupportedOperationException("issue 7");
    }

    /** Gets for each atom the indices of the SSSR rings containing it. */
    public static int[][] getSSSRIdxesForAtoms(MoleculeGraph g) {
        throw new UnsupportedOperationException("issue 7");
    }

    /** Gets for each atom the size of the smallest ring containing it, 0 if none. */
    public static int[] getSmallestRingSizeForIdx(MoleculeGraph g) {
        throw new UnsupportedOperationException("issue 7");
    }

    /** Gets the rings as ordered cycles of atom indices (consecutive atoms bonded). */
    public static int[][] getCSSR(MoleculeGraph g) {
        throw new UnsupportedOperationException("issue 7");
    }
}
