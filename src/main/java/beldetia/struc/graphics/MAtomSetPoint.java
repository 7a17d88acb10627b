package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;

/**
 * A point at the weighted centre of atoms: it follows the atoms and is not moved
 * by itself.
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

    /** Puts the weighted centre of the atoms (equal weights if none are set), transformed by t, into p. */
    public void getLocation(DPoint3 p, CTransform3D t) {
        double sx = 0, sy = 0, sz = 0, sw = 0;
        for (int i = 0; i < atoms.length; i++) {
            double w = weights != null ? weights[i] : 1;
            sx += w * atoms[i].getX();
            sy += w * atoms[i].getY();
            sz += w * atoms[i].getZ();
            sw += w;
        }
        p.x = sx / sw;
        p.y = sy / sw;
        p.z = sz / sw;
        if (t != null) {
            t.transform(p);
        }
    }

    public void transform(CTransform3D t, int atomOffset, CTransform3D ft) {
    }

    public boolean isTransformable() {
        return false;
    }

    public boolean containsAtom(MolAtom a) {
        for (int i = 0; i < atoms.length; i++) {
            if (atoms[i] == a) {
                return true;
            }
        }
        return false;
    }

    public void replaceAtom(MolAtom old, MolAtom a) {
        for (int i = 0; i < atoms.length; i++) {
            if (atoms[i] == old) {
                atoms[i] = a;
            }
        }
    }

    /** Copies the point with its own atom and weight arrays. */
    public Object clone() {
        MAtomSetPoint p = (MAtomSetPoint) super.clone();
        p.atoms = atoms.clone();
        p.weights = weights == null ? null : weights.clone();
        return p;
    }
}
