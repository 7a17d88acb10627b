/*
 * Places a point at the average of a polyline's points, with its location recomputed on each read.
 * Setting or transforming it moves the whole polyline, and two instances of it are equal when they
 * share the polyline.
 */
package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;

/**
 * The midpoint of a line object (the centre of its points): moving it moves the
 * whole line.
 */
public class MMidPoint extends MPoint {

    private static final long serialVersionUID = 1L;

    private final MPolyline parent;

    public MMidPoint(MPolyline parent) {
        this.parent = parent;
    }

    public void getLocation(DPoint3 p, CTransform3D t) {
        MPoint[] points = parent.getPoints();
        p.x = p.y = p.z = 0;
        for (int i = 0; i < points.length; i++) {
            DPoint3 q = points[i].getLocation();
            // Each coordinate is divided as it is summed, so points (0,0) and (2,4) give (1,2).
            p.x += q.x / points.length;
            p.y += q.y / points.length;
            p.z += q.z / points.length;
        }
        if (t != null) {
            t.transform(p);
        }
    }

    public void setLocation(DPoint3 p, CTransform3D t) {
        // The move is measured in t's space and handed to the parent with t as its frame; from
        // midpoint (1,2) to (3,2) every point shifts by (2,0).
        DPoint3 q = getLocation(t);
        CTransform3D move = new CTransform3D();
        move.setTranslation(p.x - q.x, p.y - q.y, p.z - q.z);
        parent.transform(move, 0, t);
    }

    public void transform(CTransform3D t, int atomOffset, CTransform3D ft) {
        parent.transform(t, atomOffset, ft);
    }

    public boolean isChildOf(MObject o) {
        return o == parent;
    }

    /**
     * Identity of the parent decides equality, since each call of getPointRef creates a new
     * instance.
     */
    public boolean equals(Object o) {
        return o instanceof MMidPoint && ((MMidPoint) o).parent == parent;
    }

    public int hashCode() {
        return System.identityHashCode(parent);
    }
}
