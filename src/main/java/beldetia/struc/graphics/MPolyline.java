package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;

import java.util.List;

/**
 * A line through points. The user grabs its points and, after them, its midpoint.
 * With an electron count it is an electron flow arrow from its first point to its
 * last (MEFlowBasePoints of atoms, bonds or atom pairs).
 */
public class MPolyline extends MObject {

    private static final long serialVersionUID = 1L;

    /** The largest distance (in view units) from the line that is on it. */
    private static final double TOLERANCE = 0.25;

    /** The segments of an electron flow arrow's curve when it is pointed. */
    private static final int CURVE_STEPS = 16;

    protected MPoint[] points;

    /** The electrons an electron flow arrow moves (1 or 2); 0 for a plain line. */
    private int electrons;

    public MPolyline(MPoint[] points) {
        this.points = points;
    }

    public MPoint[] getPoints() {
        return points;
    }

    public void setPoints(MPoint[] p) {
        points = p;
    }

    public int getElectrons() {
        return electrons;
    }

    public void setElectrons(int n) {
        electrons = n;
    }

    public void addAttributeKeys(List v) {
        v.add("electrons");
    }

    public String getAttribute(String name) {
        return name.equals("electrons") && electrons != 0 ? String.valueOf(electrons) : super.getAttribute(name);
    }

    public void setAttribute(String name, String value) {
        if (name.equals("electrons")) {
            electrons = Integer.parseInt(value);
        } else {
            super.setAttribute(name, value);
        }
    }

    public int getPointCount() {
        return points.length;
    }

    public MPoint getPoint(int i) {
        return points[i];
    }

    public int getPointRefCount() {
        return points.length + 1;
    }

    /** Gets the i-th point, or for i = the point count, the midpoint. */
    public MPoint getPointRef(int i, CTransform3D t) {
        return i < points.length ? points[i] : new MMidPoint(this);
    }

    /**
     * Tells whether the point is on the line; an electron flow arrow is the
     * curve from its first point to its last that the painter draws, bent to
     * the left by 0.35 of its length at the control point.
     */
    public boolean containsPoint(DPoint3 p, CTransform3D t) {
        DPoint3[] q = new DPoint3[electrons > 0 ? CURVE_STEPS + 1 : points.length];
        DPoint3 a = points[0].getLocation(t), b = points[points.length - 1].getLocation(t);
        double cx = (a.x + b.x) / 2 - 0.35 * (b.y - a.y), cy = (a.y + b.y) / 2 + 0.35 * (b.x - a.x);
        for (int i = 0; i < q.length; i++) {
            double s = (double) i / CURVE_STEPS, u = 1 - s;
            q[i] = electrons == 0 ? points[i].getLocation(t)
                : new DPoint3(u * u * a.x + 2 * s * u * cx + s * s * b.x, u * u * a.y + 2 * s * u * cy + s * s * b.y, 0);
        }
        for (int i = 1; i < q.length; i++) {
            double dx = q[i].x - q[i - 1].x, dy = q[i].y - q[i - 1].y;
            double len2 = dx * dx + dy * dy;
            double s = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - q[i - 1].x) * dx + (p.y - q[i - 1].y) * dy) / len2));
            if (Math.hypot(q[i - 1].x + s * dx - p.x, q[i - 1].y + s * dy - p.y) <= TOLERANCE) {
                return true;
            }
        }
        return false;
    }

    /** Copies the line with copies of its points. */
    public Object clone() {
        MPolyline c = (MPolyline) super.clone();
        c.points = new MPoint[points.length];
        for (int i = 0; i < points.length; i++) {
            c.points[i] = (MPoint) points[i].clone();
        }
        return c;
    }
}
