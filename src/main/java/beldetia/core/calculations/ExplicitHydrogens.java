package beldetia.core.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Conversion of implicit hydrogens into explicit hydrogen atoms.
 */
public final class ExplicitHydrogens {

    private ExplicitHydrogens() {
    }

    /**
     * Adds the implicit hydrogens of the atoms (all atoms if null) as H atoms with
     * 2D or 3D positions.
     */
    public static void addExplicitHydrogens(Molecule mol, int flags, MolAtom[] atoms) {
        throw new UnsupportedOperationException("issue 7");
    }
}
