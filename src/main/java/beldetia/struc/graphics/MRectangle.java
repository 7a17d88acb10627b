package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.List;

/**
 * A rectangle given by its 4 corners (0-3, in order round the rectangle); point
 * refs 4-7 are the side midpoints (side i from corner i to corner i + 1).
 */
public class MRectangle extends MPolyline {

    private static final long serialVersionUID = 1L;

    private Color color;
    private Color fillColor;
    private double thickness = 0.1;
    transient int selectedPointCount;
    transient int selectedPointPosition;

    /** Creates a rectangle with all corners at the origin. */
    public MRectangle() {
        this(new MPoint(0, 0, 0), new MPoint(0, 0, 0), null, null);
    }

    /** Creates the axis-parallel rectangle with the diagonal p1-p2. */
    public MRectangle(MPoint p1, MPoint p2, Color color, Color fillColor) {
        super(new MPoint[] {p1, new MPoint(p2.getLocation().x, p1.getLocation().y, p1.getLocation().z),
            p2, new MPoint(p1.getLocation().x, p2.getLocation().y, p1.getLocation().z)});
        this.color = color;
        this.fillColor = fillColor;
    }

    /** Copies the rectangle. */
    public MRectangle(MRectangle src) {
        super(new MPoint[] {new MPoint(src.points[0]), new MPoint(src.points[1]),
            new MPoint(src.points[2]), new MPoint(src.points[3])});
        color = src.color;
        fillColor = src.fillColor;
        thickness = src.thickness;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color c) {
        color = c;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public double getThickness() {
        return thickness;
    }

    public void setThickness(double t) {
        thickness = t;
    }

    public int getPointRefCount() {
        return 8;
    }

    /**
     * Gets a grabbed point: a corner (0-3) or a side midpoint (4-7). Moving it
     * reshapes the rectangle (see MRectanglePoint).
     */
    public MPoint getPointRef(int pos, CTransform3D t) {
        DPoint3 p = points[pos & 3].getLocation();
        if (pos > 3) {
            DPoint3 q = points[(pos + 1) & 3].getLocation();
            p = new DPoint3((p.x + q.x) / 2, (p.y + q.y) / 2, (p.z + q.z) / 2);
        }
        MPoint ref = new MRectanglePoint(this, pos, p.x, p.y, p.z);
        if (selectedPointCount != 0 && selectedPointPosition == pos) {
            ref.setSelected(true);
        }
        return ref;
    }

    /** Gets the outline as a shape in the space of t (t may be null). */
    public Shape getClip(CTransform3D t) {
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i < points.length; i++) {
            DPoint3 p = points[i].getLocation(t);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.closePath();
        return path;
    }

    /** Tells whether the point is inside the rectangle. */
    public boolean containsPoint(DPoint3 p, CTransform3D t) {
        return getClip(t).contains(p.x, p.y);
    }

    public void addAttributeKeys(List v) {
        v.add("color");
        v.add("fillColor");
        v.add("thickness");
    }

    public String getAttribute(String name) {
        if (name.equals("color")) {
            return colorString(color);
        } else if (name.equals("fillColor")) {
            return colorString(fillColor);
        } else if (name.equals("thickness")) {
            return String.valueOf(thickness);
        }
        return super.getAttribute(name);
    }

    public void setAttribute(String name, String value) {
        if (name.equals("color")) {
            color = Color.decode(value);
        } else if (name.equals("fillColor")) {
            fillColor = Color.decode(value);
        } else if (name.equals("thickness")) {
            thickness = Double.parseDouble(value);
        } else {
            super.setAttribute(name, value);
        }
    }

    private static String colorString(Color c) {
        return c == null ? null : String.format("#%06x", c.getRGB() & 0xffffff);
    }

    /** Copies the rectangle with copies of its corners; no point of the copy is selected. */
    public Object clone() {
        MRectangle c = (MRectangle) super.clone();
        c.selectedPointCount = 0;
        c.selectedPointPosition = 0;
        return c;
    }
}
