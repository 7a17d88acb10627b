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

    public boolean containsPoint(DPoint3 p, CTransform3D t) {
        for (int i = 1; i < points.length; i++) {
            DPoint3 a = points[i - 1].getLocation(t);
            DPoint3 b = points[i].getLocation(t);
            double dx = b.x - a.x, dy = b.y - a.y;
            double len2 = dx * dx + dy * dy;
            double s = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2));
            if (Math.hypot(a.x + s * dx - p.x, a.y + s * dy - p.y) <= TOLERANCE) {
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
