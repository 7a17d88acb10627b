package beldetia.marvin.paint.internal;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * Draws the line elements of bonds in screen coordinates: plain, dashed,
 * bold, hashed and wavy lines, wedges and arrows. A line is drawn in two
 * colours, the half at the first end in the first colour.
 */
public class LinePainter {
    private final MolPainterCommon common;
    private final double thickness;
    private final int thicknessInt;
    private Color color1;
    private Color color2;

    /**
     * @param common the display settings
     * @param colors the colours of the painter
     * @param thickness the line width in pixels
     * @param thicknessInt the line width rounded to whole pixels (at least 1)
     */
    public LinePainter(MolPainterCommon common, ColorCollection colors, double thickness, int thicknessInt) {
        this.common = common;
        this.thickness = thickness;
        this.thicknessInt = thicknessInt;
        color1 = colors.getForeground();
        color2 = color1;
    }

    /** Sets the colours of the two halves of the next lines. */
    public void setColors(Color c1, Color c2) {
        color1 = c1;
        color2 = c2;
    }

    public double getThickness() {
        return thickness;
    }

    private Stroke stroke(double w) {
        return new BasicStroke((float) w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    }

    private Stroke wire() {
        return common.getDispQuality() > 0 ? stroke(thickness) : stroke(thicknessInt);
    }

    /** Draws a plain line. */
    public void line(Graphics2D g, double x1, double y1, double x2, double y2) {
        strokeLine(g, x1, y1, x2, y2, wire());
    }

    /** Draws a line of the given width. */
    public void thickLine(Graphics2D g, double x1, double y1, double x2, double y2, double w) {
        strokeLine(g, x1, y1, x2, y2, stroke(w));
    }

    /** Draws a dashed line. */
    public void dashed(Graphics2D g, double x1, double y1, double x2, double y2) {
        float w = (float) Math.max(thickness, 1);
        strokeLine(g, x1, y1, x2, y2, new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,
                10f, new float[] {3 * w, 2.5f * w}, 0f));
    }

    private void strokeLine(Graphics2D g, double x1, double y1, double x2, double y2, Stroke s) {
        Stroke old = g.getStroke();
        g.setStroke(s);
        if (color1.equals(color2)) {
            g.setColor(color1);
            g.draw(new Line2D.Double(x1, y1, x2, y2));
        } else {
            double mx = (x1 + x2) / 2, my = (y1 + y2) / 2;
            g.setColor(color1);
            g.draw(new Line2D.Double(x1, y1, mx, my));
            g.setColor(color2);
            g.draw(new Line2D.Double(mx, my, x2, y2));
        }
        g.setStroke(old);
    }

    /** Draws a filled wedge, narrow at the first end, {@code w} wide at the second. */
    public void wedge(Graphics2D g, double x1, double y1, double x2, double y2, double w) {
        double[] n = normal(x1, y1, x2, y2, w / 2);
        GeneralPath p = new GeneralPath();
        p.moveTo(x1, y1);
        p.lineTo(x2 + n[0], y2 + n[1]);
        p.lineTo(x2 - n[0], y2 - n[1]);
        p.closePath();
        g.setColor(color1);
        g.fill(p);
        g.draw(p);
    }

    /** Draws a hashed wedge, narrow at the first end, {@code w} wide at the second. */
    public void hashedWedge(Graphics2D g, double x1, double y1, double x2, double y2, double w) {
        hashes(g, x1, y1, x2, y2, w, true);
    }

    /** Draws a hashed (non-stereo) bond: short strokes of equal width across the line. */
    public void hashed(Graphics2D g, double x1, double y1, double x2, double y2, double w) {
        hashes(g, x1, y1, x2, y2, w, false);
    }

    /**
     * Draws the strokes across a line, {@code w} wide; for a wedge they widen
     * from nothing at the first end (which has no stroke).
     */
    private void hashes(Graphics2D g, double x1, double y1, double x2, double y2, double w, boolean wedge) {
        int n = Math.max(wedge ? 3 : 2, (int) (Math.hypot(x2 - x1, y2 - y1) / Math.max(3, 3 * thickness)));
        double[] nv = normal(x1, y1, x2, y2, w / 2);
        Stroke old = g.getStroke();
        g.setStroke(wire());
        g.setColor(color1);
        for (int i = wedge ? 1 : 0; i <= n; i++) {
            double t = (double) i / n;
            double s = wedge ? t : 1;
            double cx = x1 + t * (x2 - x1), cy = y1 + t * (y2 - y1);
            g.draw(new Line2D.Double(cx - s * nv[0], cy - s * nv[1], cx + s * nv[0], cy + s * nv[1]));
        }
        g.setStroke(old);
    }

    /** Draws a wavy line of amplitude {@code w}/2 (stereo "either" bond). */
    public void wavy(Graphics2D g, double x1, double y1, double x2, double y2, double w) {
        double len = Math.hypot(x2 - x1, y2 - y1);
        int n = Math.max(2, (int) Math.round(len / Math.max(w, 2)));
        double[] nv = normal(x1, y1, x2, y2, w / 2);
        GeneralPath p = new GeneralPath();
        p.moveTo(x1, y1);
        for (int i = 0; i < n; i++) {
            double t0 = (double) i / n, t1 = (i + 1.0) / n, tm = (t0 + t1) / 2;
            double s = (i % 2 == 0) ? 2 : -2;
            p.quadTo(x1 + tm * (x2 - x1) + s * nv[0], y1 + tm * (y2 - y1) + s * nv[1],
                    x1 + t1 * (x2 - x1), y1 + t1 * (y2 - y1));
        }
        Stroke old = g.getStroke();
        g.setStroke(wire());
        g.setColor(color1);
        g.draw(p);
        g.setStroke(old);
    }

    /** Draws a line with an arrow head at the second end (coordinate bond). */
    public void arrow(Graphics2D g, double x1, double y1, double x2, double y2, double head) {
        double len = Math.hypot(x2 - x1, y2 - y1);
        if (len < 1e-6) {
            return;
        }
        double ux = (x2 - x1) / len, uy = (y2 - y1) / len;
        line(g, x1, y1, x2 - ux * head * 0.8, y2 - uy * head * 0.8);
        GeneralPath p = new GeneralPath();
        p.moveTo(x2, y2);
        p.lineTo(x2 - ux * head - uy * head * 0.4, y2 - uy * head + ux * head * 0.4);
        p.lineTo(x2 - ux * head + uy * head * 0.4, y2 - uy * head - ux * head * 0.4);
        p.closePath();
        g.setColor(color2);
        g.fill(p);
    }

    /** Gets the normal of the line, of length {@code d}, pointing to its left. */
    static double[] normal(double x1, double y1, double x2, double y2, double d) {
        double len = Math.hypot(x2 - x1, y2 - y1);
        if (len < 1e-9) {
            return new double[] {0, 0};
        }
        return new double[] {-(y2 - y1) / len * d, (x2 - x1) / len * d};
    }
}
