package beldetia.core.calculations;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

/**
 * Directions of new branches around an atom.
 */
public final class AtomBranchCoords {

    private AtomBranchCoords() {
    }

    /**
     * Gets n ideal 3D positions for new ligands of the atom.
     * @param mode the placement mode
     */
    public static DPoint3[] branchCoords3d(MolAtom a, int n, int mode) {
        throw new UnsupportedOperationException("issue 8");
    }
}
