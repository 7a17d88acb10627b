/*
 * Represents a handle point bound to a parent MRectangle by a position index: 0–3 are corners, 4–7
 * are midpoints of the side between corners i&3 and (i+1)&3, and indices above 7 are inner arc
 * handles of a rounded rectangle. Moving a handle through setLocation or transform reshapes the
 * parent. Corner and side handles shift neighbouring corners by projections onto the directions of
 * sides 01 and 30 and write all four back with setPoints, while inner handles recompute the arc
 * width and height. addNotify and removeNotify keep the parent's selected-point count and
 * position, which isSelectableNow reads. The nested Sticky variant derives its location from the
 * parent's corners instead of its own coordinates.
 */
package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MRectanglePoint extends MPoint {

    private static final long serialVersionUID = -3067277054033050963L;
    /**
     * Slot on the parent: 0–3 corner, 4–7 side midpoint, above 7 inner arc handle; transient, so
     * writeObject stores it by hand.
     */
    protected transient byte positionInRect;
    /**
     * Owner whose corners this handle reads and rewrites; equals and isChildOf compare it by
     * identity.
     */
    protected transient MRectangle parentRect;
    /*
     * Sticky coordinates are aligned to the
     * center of the corresponding rectangle side.
     */
    public static class Sticky extends MRectanglePoint {

        private static final long serialVersionUID = 3364078480306200948L;

        public Sticky(MRectangle mrect, int posIdx) {
            // The zero coordinates are not read by getLocation below, which derives every location
            // from mrect.
            super(mrect, posIdx, 0, 0, 0);
        }

        protected Sticky(MRectanglePoint src) {
            super(src);
        }

        public Object clone() {
            return new Sticky(this);
        }

        public void getLocation(DPoint3 d, CTransform3D t3d) {
            if (positionInRect < 4) {
                this.parentRect.getPointRef(positionInRect, t3d).getLocation(d, t3d);
            } else {
                // Any other index is a side midpoint: e.g. 6 takes corners 2 and 3, and 7 wraps to
                // corners 3 and 0.
                int posIdx1 = positionInRect & 3;
                int posIdx2 = (positionInRect + 1) & 3;
                // Corners are read without a transform and averaged first, so t3d is applied once,
                // to the midpoint.
                DPoint3 d1 = this.parentRect.getPointRef(posIdx1, t3d).getLocation(null);
                DPoint3 d2 = this.parentRect.getPointRef(posIdx2, t3d).getLocation(null);
                d.x = (d1.x + d2.x) / 2.0;
                d.y = (d1.y + d2.y) / 2.0;
                d.z = (d1.z + d2.z) / 2.0;
                if (t3d != null) {
                    t3d.transform(d);
                }
            }
        }
    }

    protected MRectanglePoint(MRectangle mrect, int posIdx, double x, double y, double z) {
        super(x, y, z);
        positionInRect = (byte) posIdx;
        parentRect = mrect;
    }

    protected MRectanglePoint(MRectanglePoint src) {
        super(src);
        positionInRect = src.positionInRect;
        parentRect = src.parentRect;
    }

    public boolean equals(Object b) {
        // Equality rests only on slot and parent identity, not on coordinates, so a freshly built
        // handle equals an earlier one for the same slot.
        return (b instanceof MRectanglePoint) && equals((MRectanglePoint) b);
    }

    public boolean equals(MRectanglePoint mrp) {
        return (this.positionInRect == mrp.positionInRect && this.parentRect == mrp.parentRect);
    }

    public Object clone() {
        return new MRectanglePoint(this);
    }

    public boolean isSelectableNow() {
        MRectangle mrect = this.parentRect;
        // Selectable only when a parent exists and is not itself selected, and either no handle is
        // selected or the selected one has this same position.
        return (mrect != null) && !mrect.isSelected()
                && (mrect.selectedPointCount == 0 || mrect.selectedPointPosition == positionInRect);
    }

    public boolean isChildOf(MObject mo) {
        return parentRect == mo;
    }

    public int getPositionInRect() {
        return positionInRect;
    }

    public MRectangle getParentRect() {
        return parentRect;
    }

    /**
     * For internal use only! Do not call directly!
     */
    void setParentRect(MRectangle v) {
        parentRect = v;
    }

    /**
     * Notifies the parent MRectangle when this point is added.
     * Do not call directly!
     */
    public void addNotify() {
        // Each call raises the count and overwrites the remembered position with this handle's
        // slot.
        parentRect.selectedPointPosition = positionInRect;
        parentRect.selectedPointCount++;
    }

    /**
     * Notifies the parent MRectangle when this point is removed.
     * Do not call directly!
     */
    public void removeNotify() {
        // The position resets to 0 only when the last selected handle is removed; while the count
        // is nonzero it keeps the most recently added slot.
        if (--parentRect.selectedPointCount == 0) {
            parentRect.selectedPointPosition = 0;
        }
    }

    public void setLocation(DPoint3 d, CTransform3D t3d) {
        super.setLocation(d, t3d);
        // Reshapes the parent so that its other corners follow this handle.
        adjustRectanglePoints(t3d);
    }

    public void transform(CTransform3D t3d, int atomOffset, CTransform3D ft3d) {
        super.transform(t3d, atomOffset, ft3d);
        // Inner arc handles change the parent's arc sizes rather than its corners.
        if (positionInRect > 7) {
            adjustCornersRadius(ft3d);
        } else {
            adjustRectanglePoints(ft3d);
        }
    }

    public String toString() {
        return "MRectanglePoint " + positionInRect + " " + parentRect;
    }

    /*
     * Re-calculates the parent MRoundedRectangle arcWidth and arcHeight from
     * the actual location of inner points.
     */
    private void adjustCornersRadius(CTransform3D t3d) {
        double newArcWidth;
        double newArcHeight;
        // Requires the parent to be an MRoundedRectangle; any other MRectangle throws
        // ClassCastException here.
        MRoundedRectangle mrect = (MRoundedRectangle) parentRect;
        DPoint3 center = getLocation(t3d);
        /*
         * The inner point belongs to corner (positionInRect - 8);
         * corners (i + 1) & 3 and (i + 3) & 3 are its neighbours.
         */

        int indexOfCorner = positionInRect - 8; // 0,1,2,3
        int orientation = indexOfCorner & 1;
        int sign = (orientation == 0) ? 1 : -1;

        DPoint3 c = mrect.getPoint(indexOfCorner & 3).getLocation(null);
        DPoint3 c1 = mrect.getPoint((indexOfCorner + 1) & 3).getLocation(null);
        DPoint3 c3 = mrect.getPoint((indexOfCorner + 3) & 3).getLocation(null);
        // angle is the corner angle between the two neighbouring sides; theta, a tolerance scaled
        // by thickness, decides whether it counts as a right angle.
        double angle = c.angle2D(c1.x, c1.y) - c.angle2D(c3.x, c3.y);
        double theta = 0.1 * mrect.getThickness();

        // Near-right corner: the handle's distance from the corner is split into width and height
        // by the sine and cosine of its direction relative to side c3–c, with odd corners swapping
        // the roles through orientation.
        if ((angle <= ((Math.PI / 2) + theta) && angle >= ((Math.PI / 2) - theta))
                || (angle <= ((Math.PI * 3 / 2) + theta) && angle >= ((Math.PI * 3 / 2) - theta))
                || (angle <= (-(Math.PI / 2) + theta) && angle >= (-(Math.PI / 2) - theta))) {

            Double delta = center.angle2D(c.x, c.y) - c3.angle2D(c.x, c.y);
            newArcWidth = Math.hypot(center.x - c.x, center.y - c.y) * Math.sin((Math.PI / 2) * orientation + sign * delta);
            newArcHeight = Math.hypot(center.x - c.x, center.y - c.y) * Math.cos((Math.PI / 2) * orientation + sign * delta);
        } else {

            Double delta1;
            Double delta2;
            // Skewed corner: the law of sines in the triangle corner–handle splits the distance
            // along the two sides; for inner handles 9 and 11 the deltas swap and the supplement
            // of the angle is used.
            if (positionInRect == 8 || positionInRect == 10) {
                delta1 = center.angle2D(c.x, c.y) - c3.angle2D(c.x, c.y);
                delta2 = -center.angle2D(c.x, c.y) + c1.angle2D(c.x, c.y);
            } else {
                delta1 = -center.angle2D(c.x, c.y) + c1.angle2D(c.x, c.y);
                delta2 = center.angle2D(c.x, c.y) - c3.angle2D(c.x, c.y);
                angle = java.lang.Math.PI - angle;
            }
            newArcWidth = Math.hypot(center.x - c.x, center.y - c.y) * Math.sin(delta1) / Math.sin(angle);
            newArcHeight = Math.hypot(center.x - c.x, center.y - c.y) * Math.sin(delta2) / Math.sin(angle);
        }
        // A handle dragged outside the corner gives negative arcs, which are clamped to theta.
        if (newArcWidth < 0) {
            newArcWidth = theta;
        }
        if (newArcHeight < 0) {
            newArcHeight = theta;
        }

        mrect.setCornersRadius(newArcWidth, newArcHeight);
    }

    private void adjustRectanglePoints(CTransform3D t3d) {
        MRectangle mrect = this.parentRect;
        MPoint[] p = new MPoint[4];
        DPoint3[] d = new DPoint3[4];
        for (int i = 0; i < 4; i++) {
            p[i] = mrect.getPoint(i);
            // Corners are read through t3d so that they share a frame with d0.
            d[i] = p[i].getLocation(t3d);
        }
        DPoint3 d0 = getLocation(t3d);

        // A corner moved too close to the opposite corner is ignored
        if (positionInRect < 4
                && (Math.abs(d0.x - d[(positionInRect + 2) & 3].x) < 0.1
                || Math.abs(d0.y - d[(positionInRect + 2) & 3].y) < 0.1)) {
            // Nothing is moved, not even this corner, and setPoints is skipped.
            return;
        }

        /*
         * Unit vector of sides 01 and 30
         */

        double sx = (d[1].x - d[0].x);
        double sy = (d[1].y - d[0].y);
        double len = Math.sqrt(sx * sx + sy * sy);
        // Sides of length 0.01 or less stay unnormalized, so projections onto them shrink toward
        // zero instead of dividing by a tiny length.
        if (len > 0.01) {
            sx /= len;
            sy /= len;
        }
        double s3x = (d[0].x - d[3].x);
        double s3y = (d[0].y - d[3].y);
        len = Math.sqrt(s3x * s3x + s3y * s3y);
        if (len > 0.01) {
            s3x /= len;
            s3y /= len;
        }

        double dx;
        double dy;
        DPoint3 dp1;
        DPoint3 dp2;
        MPoint mp1;
        MPoint mp2;
        if (positionInRect < 4) {
            dx = d0.x - d[positionInRect].x;
            dy = d0.y - d[positionInRect].y;
            dp1 = d[(positionInRect + 1) & 3];
            dp2 = d[(positionInRect + 3) & 3];
            mp1 = p[(positionInRect + 1) & 3];
            mp2 = p[(positionInRect + 3) & 3];
            // After the swap, mp1 is the neighbour joined to this corner by side 30 or its
            // opposite 12, and mp2 the one joined by side 01 or 23; e.g. for corner 0, mp1 is
            // corner 3 and mp2 is corner 1.
            if ((positionInRect & 1) == 0) {   // need to swap
                DPoint3 tmp = dp1;
                dp1 = dp2;
                dp2 = tmp;
                MPoint mtmp = mp1;
                mp1 = mp2;
                mp2 = mtmp;
            }
        } else {
            int index1 = positionInRect & 3;
            int index2 = (positionInRect + 1) & 3;
            dp1 = d[index1];
            dp2 = d[index2];
            mp1 = p[index1];
            mp2 = p[index2];
            // Displacement is measured from the current midpoint of the side, not from this
            // handle's stored coordinates.
            dx = d0.x - (dp1.x + dp2.x) / 2.0;
            dy = d0.y - (dp1.y + dp2.y) / 2.0;
        }


        // Projections of the displacement onto the two side directions
        double dist = (dx * sx + dy * sy);
        double dx1 = sx * dist;
        double dy1 = sy * dist;
        dist = (dx * s3x + dy * s3y);
        double dx2 = s3x * dist;
        double dy2 = s3y * dist;


        if (positionInRect < 4) {
            p[positionInRect].setLocation(d0, t3d);

            // mp1 moves by the 01 component and mp2 by the 30 component; when the sides are
            // perpendicular, each side keeps its direction.
            mp1.setLocation(new DPoint3(dp1.x + dx1, dp1.y + dy1, dp1.z), t3d);
            mp2.setLocation(new DPoint3(dp2.x + dx2, dp2.y + dy2, dp2.z), t3d);
        } else {
            double dx3 = dx1;
            double dy3 = dy1;
            // Sides 01 and 23 move by the 30 component, sides 12 and 30 by the 01 component; e.g.
            // corners (0,0),(10,0),(10,5),(0,5) and handle 4 dragged from (5,0) to (7,3) give the
            // offset (0,3), so corners 0 and 1 become (0,3) and (10,3).
            if ((positionInRect & 1) == 0) {
                dx3 = dx2;
                dy3 = dy2;
            }
            mp1.setLocation(new DPoint3(dp1.x + dx3, dp1.y + dy3, dp1.z), t3d);
            mp2.setLocation(new DPoint3(dp2.x + dx3, dp2.y + dy3, dp2.z), t3d);

        }
        // Writes the four corners back to the parent after the setLocation calls above moved them.
        mrect.setPoints(p);

    }

    public boolean isTransformable() {
        if (this.parentRect instanceof MBracket) {
            // For an MBracket with orientation 4, only corner handles 0–3 can be transformed.
            if (((MBracket) this.parentRect).getBracketOrientation() == 4
                    && positionInRect > 3) {

                return false;
            }
        }

        return super.isTransformable();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Layout is a version byte, the slot byte, then the parent; readObject rejects any version
        // above 0.
        out.writeByte(0); // version ID

        out.writeByte(positionInRect);
        out.writeObject(parentRect);
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        int version = in.readByte();
        if (version > 0) {
            throw new IOException("Cannot deserialize rectangle point object with future version (" + version + ")");
        }

        positionInRect = in.readByte();
        // Read as an object reference, so a parent already present in the same stream is restored
        // as that shared instance.
        parentRect = (MRectangle) in.readObject();
    }
}
