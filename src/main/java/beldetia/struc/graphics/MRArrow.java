package beldetia.struc.graphics;

import beldetia.struc.MPoint;

/**
 * The reaction arrow.
 */
public class MRArrow extends MPolyline {

    private static final long serialVersionUID = 1L;

    public MRArrow(MPoint p1, MPoint p2) {
        super(new MPoint[] {p1, p2});
    }
}
