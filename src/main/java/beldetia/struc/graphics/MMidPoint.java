package beldetia.struc.graphics;

import beldetia.struc.MPoint;

/**
 * The midpoint of a line object.
 */
public class MMidPoint extends MPoint {

    private static final long serialVersionUID = 1L;
}
