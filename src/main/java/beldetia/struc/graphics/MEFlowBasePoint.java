package beldetia.struc.graphics;

import beldetia.struc.MPoint;

/**
 * The start or end of an electron flow arrow: an atom, a bond or an atom pair.
 */
public class MEFlowBasePoint extends MPoint {

    private static final long serialVersionUID = 1L;
}
