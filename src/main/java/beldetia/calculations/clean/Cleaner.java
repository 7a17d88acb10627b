package beldetia.calculations.clean;

import beldetia.struc.Molecule;

/**
 * Computes 2D and 3D coordinates of molecules.
 */
public final class Cleaner {

    private Cleaner() {
    }

    /**
     * Computes coordinates.
     * @param dim 2 for a 2D layout, 3 for 3D
     * @param opts clean options, may be null
     */
    public static void clean(Molecule mol, int dim, String opts) {
        throw new UnsupportedOperationException("issue 8");
    }

    /**
     * Cleans in 2D keeping the coordinates of the parts that match a template.
     * @return false if no template matches
     */
    public static boolean partialClean(Molecule mol, Molecule[] templates, String opts) {
        throw new UnsupportedOperationException("issue 8");
    }
}
