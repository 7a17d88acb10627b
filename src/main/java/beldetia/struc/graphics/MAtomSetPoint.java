package beldetia.struc.graphics;

import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;

/**
 * A point at the weighted centre of atoms.
 */
public class MAtomSetPoint extends MPoint {

    private static final long serialVersionUID = 1L;

    private MolAtom[] atoms;
    private double[] weights;

    public MAtomSetPoint(MolAtom[] atoms) {
        this.atoms = atoms;
    }

    public MolAtom[] getAtoms() {
        return atoms;
    }

    public void setWeights(double[] w) {
        weights = w;
    }

    public double[] getWeights() {
        return weights;
    }
}
