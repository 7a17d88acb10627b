package beldetia.struc.graphics;

import beldetia.struc.MolAtom;

/**
 * The start or end of an electron flow arrow: an atom, a bond (its two atoms) or an
 * atom pair, at their centre.
 */
public class MEFlowBasePoint extends MAtomSetPoint {

    private static final long serialVersionUID = 1L;

    public MEFlowBasePoint(MolAtom[] atoms) {
        super(atoms);
    }
}
