package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.MPoint;

import java.awt.Color;
import java.awt.Shape;

/**
 * A rectangle given by its 4 corners (0-3, in order round the rectangle); point
 * refs 4-7 are the side midpoints.
 */
public class MRectangle extends MPolyline {

    private static final long serialVersionUID = 1L;

    private Color color;
    private Color fillColor;
    private double thickness = 0.1;
    transient int selectedPointCount;
    transient int selectedPointPosition;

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

    public Color getFillColor() {
        return fillColor;
    }

    public double getThickness() {
        return thickness;
    }

    public void setThickness(double t) {
        thickness = t;
    }

    /** Gets the outline as a shape in the space of t. */
    public Shape getClip(CTransform3D t) {
        throw new UnsupportedOperationException("issue 5");
    }
}
