package beldetia.struc.graphics;

import beldetia.struc.MObject;
import beldetia.struc.MPoint;

/**
 * A line through points.
 */
public class MPolyline extends MObject {

    private static final long serialVersionUID = 1L;

    protected MPoint[] points;

    public MPolyline(MPoint[] points) {
        this.points = points;
    }

    public MPoint[] getPoints() {
        return points;
    }

    public void setPoints(MPoint[] p) {
        points = p;
    }

    public int getPointCount() {
        return points.length;
    }

    public MPoint getPoint(int i) {
        return points[i];
    }
}
