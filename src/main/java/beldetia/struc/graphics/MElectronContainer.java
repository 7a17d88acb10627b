package beldetia.struc.graphics;

import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;

/**
 * Electrons (an atom's lone pair, or a bond's electrons between its two atoms) that
 * an electron flow arrow moves; a part of the arrow, placed at its atoms.
 */
public class MElectronContainer extends MObject {

    private static final long serialVersionUID = 1L;

    private MAtomSetPoint point;

    public MElectronContainer(MolAtom[] atoms) {
        point = new MAtomSetPoint(atoms);
    }

    public int getPointCount() {
        return 1;
    }

    public MPoint getPoint(int i) {
        return point;
    }

    public boolean isInternalSelectable() {
        return true;
    }

    public Object clone() {
        MElectronContainer c = (MElectronContainer) super.clone();
        c.point = (MAtomSetPoint) point.clone();
        return c;
    }
}
