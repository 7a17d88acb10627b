package beldetia.core.calculations;

import beldetia.struc.MoleculeGraph;

/**
 * Hybridization states from bond orders and lone pairs.
 */
public final class Hybridization {

    private Hybridization() {
    }

    /** Sets each atom's hybridization state (HybridizationStateConsts). */
    public static void calcHybridization(MoleculeGraph g) {
        throw new UnsupportedOperationException("issue 7");
    }
}
