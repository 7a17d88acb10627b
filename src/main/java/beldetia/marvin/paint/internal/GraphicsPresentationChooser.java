package beldetia.marvin.paint.internal;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.graphics.MRoundedRectangle;
import beldetia.struc.graphics.MTextBox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Chooses the painter of a graphics object by its class.
 */
public class GraphicsPresentationChooser {

    /** Paints a graphics object. */
    public interface GraphicsPainter {
        /**
         * @param o the object
         * @param g the graphics
         * @param t the transformation from the object's coordinates to pixels
         * @param scale pixels per unit of the object's coordinates; line widths
         * and text sizes follow it
         * @param c the colour
         * @param fill the fill colour, or null for the object's own
         * @param font the font of text, or null for a default one
         */
        void paint(MObject o, Graphics2D g, CTransform3D t, double scale, Color c, Color fill, Font font);
    }

    /** Line width of polylines and arrows, in units of their coordinates. */
    private static final double LINE_THICKNESS = 0.05;

    private final Map<Class<?>, GraphicsPainter> painters = new LinkedHashMap<Class<?>, GraphicsPainter>();

    public GraphicsPresentationChooser() {
        painters.put(MRArrow.class, new PolylinePainter(true));
        painters.put(MPolyline.class, new PolylinePainter(false));
        painters.put(MBracket.class, new BracketPainter());
        painters.put(MTextBox.class, new TextBoxPainter());
        painters.put(MRectangle.class, new RectanglePainter());
    }

    /**
     * Gets the painter of a class of graphics objects (the painter of its
     * nearest superclass that has one), or null if it is not painted.
     */
    public GraphicsPainter getGraphicsPainter(Class<? extends MObject> c) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            GraphicsPainter p = painters.get(k);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static DPoint3 point(MObject o, int i, CTransform3D t) {
        DPoint3 p = o.getPoint(i).getLocation();
        t.transform(p);
        return p;
    }

    private static Stroke stroke(double scale, double thickness) {
        return new BasicStroke((float) Math.max(1, scale * thickness), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    }

    /**
     * Polylines; reaction arrows: a polyline with a head at its last point, at
     * both ends when two-headed, and the double kinds two lines with heads in
     * opposite directions (half heads for the equilibrium); electron flow
     * arrows: a curve from the first point to the last with a full head (two
     * electrons) or a half one (one electron).
     */
    private static class PolylinePainter implements GraphicsPainter {
        private final boolean head;

        PolylinePainter(boolean head) {
            this.head = head;
        }

        public void paint(MObject o, Graphics2D g, CTransform3D t, double scale, Color c, Color fill, Font font) {
            int n = o.getPointCount();
            if (n < 2) {
                return;
            }
            int electrons = ((MPolyline) o).getElectrons();
            int kind = head ? ((MRArrow) o).getKind() : MRArrow.REGULAR;
            GeneralPath path = new GeneralPath();
            DPoint3 first = point(o, 0, t), second = point(o, 1, t), prev = null, last = null;
            for (int i = 0; i < n; i++) {
                DPoint3 p = point(o, i, t);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
                prev = last;
                last = p;
            }
            double h = Math.max(0.4 * scale, 5);
            if (electrons > 0) {
                path = new GeneralPath();
                path.moveTo(first.x, first.y);
                prev = new DPoint3((first.x + last.x) / 2 + 0.35 * (last.y - first.y),
                        (first.y + last.y) / 2 - 0.35 * (last.x - first.x), 0);
                path.quadTo(prev.x, prev.y, last.x, last.y);
            } else if (kind >= MRArrow.DOUBLE) {
                double len = Math.hypot(last.x - first.x, last.y - first.y);
                double d = len > 1e-9 ? 0.25 * Math.min(h, len / 2) / len : 0;
                double nx = (last.y - first.y) * d, ny = -(last.x - first.x) * d;
                path = new GeneralPath();
                path.moveTo(first.x + nx, first.y + ny);
                path.lineTo(last.x + nx, last.y + ny);
                path.moveTo(last.x - nx, last.y - ny);
                path.lineTo(first.x - nx, first.y - ny);
                int side = kind == MRArrow.DOUBLE ? 1 : 0;
                g.setColor(c);
                head(g, last.x + nx, last.y + ny, first.x + nx, first.y + ny, h, side);
                head(g, first.x - nx, first.y - ny, last.x - nx, last.y - ny, h, side);
            }
            Stroke old = g.getStroke();
            g.setStroke(stroke(scale, LINE_THICKNESS));
            g.setColor(c);
            g.draw(path);
            g.setStroke(old);
            if (electrons > 0 || (head && kind < MRArrow.DOUBLE)) {
                head(g, last.x, last.y, prev.x, prev.y, h, electrons == 1 ? 1 : 0);
            }
            if (kind == MRArrow.TWO_HEADED) {
                head(g, first.x, first.y, second.x, second.y, h, 0);
            }
        }
    }

    /**
     * Fills an arrow head of length at most h (and half the line) with its tip
     * at (tx, ty), pointing away from (fx, fy): a full one (side 0), or the
     * half on the left of the direction as seen on the screen (1).
     */
    private static void head(Graphics2D g, double tx, double ty, double fx, double fy, double h, int side) {
        double len = Math.hypot(tx - fx, ty - fy);
        if (len < 1e-9) {
            return;
        }
        h = Math.min(h, len / 2);
        double ux = (tx - fx) / len, uy = (ty - fy) / len;
        double bx = tx - ux * h, by = ty - uy * h, wx = -uy * h * 0.35, wy = ux * h * 0.35;
        GeneralPath p = new GeneralPath();
        p.moveTo(tx, ty);
        p.lineTo(bx - wx, by - wy);
        p.lineTo(side == 0 ? bx + wx : bx, side == 0 ? by + wy : by);
        p.closePath();
        g.fill(p);
    }

    /** Rectangles and rounded rectangles: their outline, filled if they have a fill colour. */
    private static class RectanglePainter implements GraphicsPainter {
        public void paint(MObject o, Graphics2D g, CTransform3D t, double scale, Color c, Color fill, Font font) {
            MRectangle r = (MRectangle) o;
            java.awt.Shape s = r instanceof MRoundedRectangle ? rounded((MRoundedRectangle) r, t) : r.getClip(t);
            Color f = fill != null ? fill : r.getFillColor();
            if (f != null) {
                g.setColor(f);
                g.fill(s);
            }
            Stroke old = g.getStroke();
            g.setStroke(stroke(scale, r.getThickness()));
            g.setColor(c);
            g.draw(s);
            g.setStroke(old);
        }
    }

    /**
     * The outline of a rounded rectangle in the space of t: at each corner a
     * quarter ellipse that starts the arc width along sides 0-1 and 2-3 and the
     * arc height along the others (at most half a side).
     */
    private static java.awt.Shape rounded(MRoundedRectangle r, CTransform3D t) {
        DPoint3[] c = new DPoint3[4];
        for (int i = 0; i < 4; i++) {
            c[i] = r.getPoint(i).getLocation();
        }
        double aw = Math.min(r.getArcWidth(), c[0].distance(c[1]) / 2);
        double ah = Math.min(r.getArcHeight(), c[1].distance(c[2]) / 2);
        double k = 0.5523; // control points of a quarter ellipse, towards the corner
        GeneralPath p = new GeneralPath();
        for (int i = 0; i < 4; i++) {
            DPoint3 s = along(c[i], c[(i + 3) & 3], (i & 1) == 0 ? ah : aw, t);
            DPoint3 e = along(c[i], c[(i + 1) & 3], (i & 1) == 0 ? aw : ah, t);
            DPoint3 q = along(c[i], c[i], 0, t);
            if (i == 0) {
                p.moveTo(s.x, s.y);
            } else {
                p.lineTo(s.x, s.y);
            }
            p.curveTo(s.x + k * (q.x - s.x), s.y + k * (q.y - s.y), e.x + k * (q.x - e.x), e.y + k * (q.y - e.y),
                    e.x, e.y);
        }
        p.closePath();
        return p;
    }

    /** Gets the point d from a towards b, transformed by t. */
    private static DPoint3 along(DPoint3 a, DPoint3 b, double d, CTransform3D t) {
        double len = a.distance(b), f = len > 0 ? d / len : 0;
        DPoint3 q = new DPoint3(a.x + f * (b.x - a.x), a.y + f * (b.y - a.y), a.z + f * (b.z - a.z));
        t.transform(q);
        return q;
    }

    /** Text boxes: the lines of their text from the top left corner. */
    private static class TextBoxPainter implements GraphicsPainter {
        public void paint(MObject o, Graphics2D g, CTransform3D t, double scale, Color c, Color fill, Font font) {
            MTextBox tb = (MTextBox) o;
            Rectangle2D b = tb.getClip(t).getBounds2D();
            Font f = font != null ? font : new Font("SansSerif", Font.PLAIN, 12);
            g.setFont(f);
            g.setColor(c);
            String text = tb.getText();
            if (text == null) {
                return;
            }
            String[] lines = text.split("\n");
            double lh = f.getSize2D() * 1.2;
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], (float) (b.getMinX() + 2), (float) (b.getMinY() + lh * (i + 1) - 0.2 * lh));
            }
        }
    }

    /**
     * Brackets: one of a pair is the line of points 0-3 with hooks to points
     * 1 and 2 (round brackets bend instead); an enclosing one is a pair of
     * brackets on the left and right sides of its rectangle.
     */
    private static class BracketPainter implements GraphicsPainter {
        public void paint(MObject o, Graphics2D g, CTransform3D t, double scale, Color c, Color fill, Font font) {
            MBracket br = (MBracket) o;
            GeneralPath p = new GeneralPath();
            boolean round = br.getType() == 0;
            if (br.getBracketOrientation() == 5 || br.getPointCount() < 4) {
                Rectangle2D r = br.getClip(t).getBounds2D();
                double hook = Math.min(0.25 * scale, r.getWidth() / 4);
                side(p, r.getMinX() + hook, r.getMinY(), r.getMinX(), r.getMinY(), r.getMinX(), r.getMaxY(),
                        r.getMinX() + hook, r.getMaxY(), round);
                side(p, r.getMaxX() - hook, r.getMinY(), r.getMaxX(), r.getMinY(), r.getMaxX(), r.getMaxY(),
                        r.getMaxX() - hook, r.getMaxY(), round);
            } else {
                DPoint3 p0 = point(o, 0, t), p1 = point(o, 1, t), p2 = point(o, 2, t), p3 = point(o, 3, t);
                side(p, p1.x, p1.y, p0.x, p0.y, p3.x, p3.y, p2.x, p2.y, round);
            }
            Stroke old = g.getStroke();
            g.setStroke(stroke(scale, br.getThickness()));
            g.setColor(c);
            g.draw(p);
            g.setStroke(old);
        }

        /** Adds a bracket: hook h1 to end e1, line to end e2, hook to h2; round ones bend through the hooks' side. */
        private static void side(GeneralPath p, double h1x, double h1y, double e1x, double e1y,
                                 double e2x, double e2y, double h2x, double h2y, boolean round) {
            if (round) {
                p.moveTo(h1x, h1y);
                p.curveTo(2 * e1x - h1x, 2 * e1y - h1y, 2 * e2x - h2x, 2 * e2y - h2y, h2x, h2y);
            } else {
                p.moveTo(h1x, h1y);
                p.lineTo(e1x, e1y);
                p.lineTo(e2x, e2y);
                p.lineTo(h2x, h2y);
            }
        }
    }
}
