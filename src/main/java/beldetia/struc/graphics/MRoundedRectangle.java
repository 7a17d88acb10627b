/*
 * Extends MRectangle with a corner arc width and height and exposes them as the attributes
 * arcWidth and arcHeight. Besides the eight corner and side handles of the parent, it offers inner
 * handles 8–11, which getInnerPointRef builds on each call from the current corners and arcs. When
 * such a handle is transformed, MRectanglePoint.adjustCornersRadius sends the new arcs back
 * through setCornersRadius. Arc values are serialized behind their own version byte.
 */
package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Rectangle graphics object with rounded corners.
 *
 */
public class MRoundedRectangle extends MRectangle {

    /**
     * Corner arc width
     */
    private double arcWidth = 0.0;
    /**
     * Corner arc height
     */
    private double arcHeight = 0.0;

    /**
     * Initializes a rounded rectangle with all points at the origin.
     */
    public MRoundedRectangle() {
        // Both points at the origin and no colour; the arcs stay 0.0.
        this(new MPoint(0, 0, 0), new MPoint(0, 0, 0), null);
    }

    public MRoundedRectangle(MPoint p1, MPoint p2) {
        this(p1, p2, null);
    }

    public MRoundedRectangle(MPoint p1, MPoint p2, double arcWidth, double arcHeight) {
        this(p1, p2, arcWidth, arcHeight, null);
    }

    public MRoundedRectangle(MPoint p1, MPoint p2, Color color) {
        // The arcs keep their 0.0 initial values.
        super(p1, p2, color, null);
    }

    public MRoundedRectangle(MPoint p1, MPoint p2, double arcWidth, double arcHeight, Color color) {
        super(p1, p2, color, null);

        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    protected MRoundedRectangle(MRoundedRectangle src) {
        super(src);
        arcWidth = src.arcWidth;
        arcHeight = src.arcHeight;
    }

    public Object clone() {
        return new MRoundedRectangle(this);
    }

    public void setArcWidth(double v) {
        this.arcWidth = v;
    }

    public void setArcHeight(double v) {
        this.arcHeight = v;
    }

    public double getArcWidth() {
        return arcWidth;
    }

    public double getArcHeight() {
        return arcHeight;
    }

    public void setCornersRadius(double width, double height) {
        // Values are stored unchecked, so the caller handles negatives; adjustCornersRadius clamps
        // them to theta first.
        this.arcWidth = width;
        this.arcHeight = height;
    }

    public void correctCornersRadius(double dwidth, double dheight) {
        this.arcWidth += dwidth;
        this.arcHeight += dheight;
    }

    public void addAttributeKeys(List v) {
        super.addAttributeKeys(v);

        v.add("arcWidth");
        v.add("arcHeight");
    }

    public String getAttribute(String attr) {
        if (attr.equalsIgnoreCase("arcWidth")) {
            // A zero arc yields null, so an unrounded corner reads as an absent attribute rather
            // than "0.0".
            return arcWidth != 0 ? String.valueOf(arcWidth) : null;
        } else if (attr.equalsIgnoreCase("arcHeight")) {
            return arcHeight != 0 ? String.valueOf(arcHeight) : null;
        } else {
            return super.getAttribute(attr);
        }
    }

    public void setAttribute(String attr, String value) {
        if (attr.equalsIgnoreCase("arcWidth")) {
            // Double.valueOf throws NumberFormatException for non-numeric text, leaving the arc
            // unchanged.
            setArcWidth(Double.valueOf(value).doubleValue());
        } else if (attr.equalsIgnoreCase("arcHeight")) {
            setArcHeight(Double.valueOf(value).doubleValue());
        } else {
            super.setAttribute(attr, value);
        }
    }

    public boolean containsPoint(DPoint3 p, CTransform3D t3d) {
        // Only the clip shape's 2D containment is tested; p.z is not used.
        return getClip(t3d).contains(p.x, p.y);
    }

    public int getPointRefCount() {
        // The eight MRectangle handles plus inner arc handles 8–11.
        return 8 + 4;
    }

    public MPoint getPointRef(int pos, CTransform3D t3d) {
        MPoint retP;
        if (pos < 8) {
            retP = super.getPointRef(pos, t3d);
        } else {
            retP = getInnerPointRef(pos, t3d);
            if (selectedPointCount != 0 && selectedPointPosition == pos) {
                retP.setSelected(true);
            }
        }
        return retP;
    }

    public MPoint getInnerPointRef(int pos, CTransform3D t3d) {
        /*
         * c is the corner of this inner point,
         * c1 and c2 are its neighbouring corners (pos + 1) & 3 and (pos + 3) & 3.
         */

        DPoint3 c = getPointRef(pos & 3, t3d).getLocation(null);
        DPoint3 c1 = getPointRef((pos + 1) & 3, t3d).getLocation(null);
        DPoint3 c2 = getPointRef((pos + 3) & 3, t3d).getLocation(null);

        double lengthC1 = Math.hypot(c.x - c1.x, c.y - c1.y);
        double lengthC2 = Math.hypot(c.x - c2.x, c.y - c2.y);

        // Copies of the arcs are taken so that the clamping below shapes only this handle, never
        // the stored fields.
        double aX = arcWidth;
        double aY = arcHeight;
        double[] alfa = new double[2];
        if (pos == 8 || pos == 10) {
            alfa[0] = java.lang.Math.PI - c.angle2D(c1.x, c1.y);
            alfa[1] = c.angle2D(c2.x, c2.y);

            // If twice an arc exceeds a side, both arcs shrink in proportion until that arc covers
            // half the side: e.g. aX 6, aY 4 and lengthC2 6 give aX 4.5 and aY 3.
            if (lengthC2 < 2 * aY) {
                aX = lengthC2 / (2 * aY) * aX;
                aY = lengthC2 / 2;
            }
            if (lengthC1 < 2 * aX) {
                aY = lengthC1 / (2 * aX) * aY;
                aX = lengthC1 / 2;
            }
        } else {
            // For handles 9 and 11 the pairing flips: side c–c2 limits aX and side c–c1 limits aY.
            alfa[0] = c.angle2D(c2.x, c2.y);
            alfa[1] = java.lang.Math.PI - c.angle2D(c1.x, c1.y);

            if (lengthC2 < 2 * aX) {
                aY = lengthC2 / (2 * aX) * aY;
                aX = lengthC2 / 2;
            }
            if (lengthC1 < 2 * aY) {
                aX = lengthC1 / (2 * aY) * aX;
                aY = lengthC1 / 2;
            }
        }
        double[] x = new double[2];
        double[] y = new double[2];
        // The first offset has length aX along alfa[0] and the second has length aY along alfa[1];
        // radius switches after the first pass.
        double radius = aX;
        for (int i = 0; i <= 1; i++) {
            x[i] = radius * Math.cos(alfa[i]);
            y[i] = radius * Math.sin(alfa[i]);
            radius = aY;
        }
        double X;
        double Y;
        // The x offsets take opposite signs in the two corner groups to match how alfa was taken;
        // the y offsets are always added.
        if (pos == 8 || pos == 10) {
            X = c.x - x[0] + x[1];
            Y = c.y + y[0] + y[1];
        } else {
            X = c.x + x[0] - x[1];
            Y = c.y + y[0] + y[1];
        }
        double Z = c.z;
        // A new handle is built on each call, so it reflects the current corners and arcs; it
        // still equals earlier handles through slot and parent.
        MPoint retP = new MRectanglePoint(this, pos, X, Y, Z);

        if (selectedPointCount != 0 && selectedPointPosition == pos) {
            retP.setSelected(true);
        }

        return retP;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Java serialization calls this only for this class's own fields; MRectangle state is
        // written separately.
        out.writeByte(2); // version ID
        out.writeDouble(arcWidth);
        out.writeDouble(arcHeight);
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        int version = in.readByte();
        if (version > 2) {
            throw new IOException("Cannot deserialize bracket object with future version (" + version + ")");
        }
        // Streams older than version 2 carry no arcs, which then stay 0.0.
        if (version >= 2) {
            arcWidth = in.readDouble();
            arcHeight = in.readDouble();
        }
    }
}
