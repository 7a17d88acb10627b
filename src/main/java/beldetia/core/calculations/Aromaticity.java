package beldetia.core.calculations;

import beldetia.struc.MoleculeGraph;

/**
 * Aromatization (Hueckel rule over rings) and dearomatization (Kekule structure).
 */
public final class Aromaticity {

    private Aromaticity() {
    }

    /**
     * Sets the bonds of aromatic rings to aromatic (type 4).
     * @param method 1 basic, 2 general, 3 loose, 4 ambiguous (keeps query bonds)
     */
    public static void aromatize(MoleculeGraph g, int method) {
        throw new UnsupportedOperationException("issue 7");
    }

    /** Replaces aromatic bonds by alternating single and double bonds. */
    public static void dearomatize(MoleculeGraph g) {
        throw new UnsupportedOperationException("issue 7");
    }
}
