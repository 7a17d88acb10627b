package beldetia.marvin.paint.internal.util;

import beldetia.struc.DPoint3;

import java.awt.geom.Rectangle2D;

/**
 * Geometry helpers of the painters and the editor.
 */
public class DrawingUtil {

    /** Tolerance of {@link #regular(double[])}: 10 degrees. */
    private static final double REGULAR_TOLERANCE = Math.PI / 18;

    private DrawingUtil() {
    }

    /**
     * Whether the angle differences around an atom are all about equal
     * (the bonds are evenly spread).
     */
    public static boolean regular(double[] diffs) {
        if (diffs.length == 0) {
            return false;
        }
        double even = 2 * Math.PI / diffs.length;
        for (double d : diffs) {
            if (Math.abs(d - even) > REGULAR_TOLERANCE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses the gap of an evenly spread atom where a new ligand goes: the
     * gap that starts at the first bond in {@code idx} (the preferred
     * bonds), counting angles from the smallest.
     * @param angles the bond angles, sorted as the gaps are
     * @param idx indices into {@code angles} of the preferred bonds
     * @return the index of the chosen gap in {@code angles}
     */
    public static int detDesBondIndex(double[] angles, int[] idx) {
        int best = idx[0];
        for (int i : idx) {
            if (angles[i] < angles[best]) {
                best = i;
            }
        }
        return best;
    }

    /**
     * Gets the side of the line p1-p2 on which p lies in the xy plane:
     * 1 on the left (counter-clockwise), -1 on the right, 0 on the line.
     */
    public static int getBondSideToPoint(DPoint3 p1, DPoint3 p2, DPoint3 p) {
        double c = (p2.x - p1.x) * (p.y - p1.y) - (p2.y - p1.y) * (p.x - p1.x);
        return c > 0 ? 1 : c < 0 ? -1 : 0;
    }

    /**
     * Whether two bracket lines, a-b and c-d, are the opposite sides of a
     * rectangle: parallel, equal in length and joined by perpendicular sides.
     */
    public static boolean isRectangle(DPoint3 a, DPoint3 b, DPoint3 c, DPoint3 d) {
        double ux = b.x - a.x, uy = b.y - a.y;
        double vx = d.x - c.x, vy = d.y - c.y;
        if (ux * vx + uy * vy < 0) { // c-d runs the other way
            DPoint3 t = c;
            c = d;
            d = t;
            vx = -vx;
            vy = -vy;
        }
        double len = Math.hypot(ux, uy);
        double eps = 1e-3 * Math.max(len, 1);
        double wx = c.x - a.x, wy = c.y - a.y;
        return len > 0 && Math.abs(ux - vx) < eps && Math.abs(uy - vy) < eps
                && Math.abs(ux * wx + uy * wy) < eps * len;
    }

    /** Gets the top left corner of the box of the points (y grows upwards). */
    public static DPoint3 findTopLeft(DPoint3[] p) {
        double[] b = bounds(p);
        return new DPoint3(b[0], b[3], 0);
    }

    /** Gets the bottom right corner of the box of the points (y grows upwards). */
    public static DPoint3 findBottomRight(DPoint3[] p) {
        double[] b = bounds(p);
        return new DPoint3(b[2], b[1], 0);
    }

    private static double[] bounds(DPoint3[] p) {
        double[] b = emptyBox();
        for (DPoint3 q : p) {
            addToBox(b, q);
        }
        return b;
    }

    /** Gets a box {minx, miny, maxx, maxy} that holds nothing yet. */
    public static double[] emptyBox() {
        return new double[] {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
    }

    /** Grows the box {minx, miny, maxx, maxy} to hold the point. */
    public static void addToBox(double[] b, DPoint3 p) {
        b[0] = Math.min(b[0], p.x);
        b[1] = Math.min(b[1], p.y);
        b[2] = Math.max(b[2], p.x);
        b[3] = Math.max(b[3], p.y);
    }

    /**
     * Moves the end of the segment (x0,y0)-(x1,y1) at (x0,y0) out of the
     * rectangle r, to where the segment leaves it.
     * @return the fraction of the segment cut off at (x0,y0), 0 if r is null
     * or the segment does not start inside it
     */
    public static double clipStart(double x0, double y0, double x1, double y1, Rectangle2D r) {
        if (r == null || !r.contains(x0, y0)) {
            return 0;
        }
        double dx = x1 - x0, dy = y1 - y0;
        double t = 1;
        if (dx > 0) {
            t = Math.min(t, (r.getMaxX() - x0) / dx);
        } else if (dx < 0) {
            t = Math.min(t, (r.getMinX() - x0) / dx);
        }
        if (dy > 0) {
            t = Math.min(t, (r.getMaxY() - y0) / dy);
        } else if (dy < 0) {
            t = Math.min(t, (r.getMinY() - y0) / dy);
        }
        return t;
    }
}
