package beldetia.struc.graphics;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A text box: lines of text in one font from its top left corner, with a cursor
 * and a selection (from the anchor to the cursor). The font size is in points,
 * {@link #POINTS_PER_UNIT} to a unit of the coordinates; lines are 1.2 sizes apart.
 */
public class MTextBox extends MRectangle {

    private static final long serialVersionUID = 1L;

    /** Points of font size to a unit of the coordinates (the painter's default scale). */
    public static final double POINTS_PER_UNIT = 28;

    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private String text = "";
    private Font font = new Font("SansSerif", Font.PLAIN, 10);
    private transient int cursorPos;
    private transient int anchor;

    public MTextBox(MPoint p1, MPoint p2) {
        super(p1, p2, null, null);
    }

    /** Gets the text. */
    public String getText() {
        return text;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font f) {
        font = f;
    }

    public int getCursorPos() {
        return cursorPos;
    }

    /** Gets the other end of the selected text (the cursor is one end). */
    public int getAnchorPos() {
        return anchor;
    }

    /**
     * Gets the caret position nearest to the point, or -1 if the point is outside
     * the box and extend is false (when extending a selection, outer points count).
     */
    public int determinePosition(DPoint3 p, boolean extend) {
        Rectangle2D b = getClip(null).getBounds2D();
        if (!extend && !b.contains(p.x, p.y)) {
            return -1;
        }
        String[] lines = text.split("\n", -1);
        double lineHeight = 1.2 * font.getSize2D() / POINTS_PER_UNIT;
        int line = (int) Math.floor((b.getMaxY() - p.y) / lineHeight);
        line = Math.max(0, Math.min(lines.length - 1, line));
        int start = 0;
        for (int i = 0; i < line; i++) {
            start += lines[i].length() + 1;
        }
        double x = (p.x - b.getMinX()) * POINTS_PER_UNIT;
        int best = 0;
        double bestDist = Double.MAX_VALUE;
        for (int k = 0; k <= lines[line].length(); k++) {
            double d = Math.abs(font.getStringBounds(lines[line], 0, k, FRC).getWidth() - x);
            if (d < bestDist) {
                best = k;
                bestDist = d;
            }
        }
        return start + best;
    }

    /** Moves the cursor; without extendSelection the selection becomes empty. */
    public void setCursorPos(int pos, boolean extendSelection) {
        cursorPos = Math.max(0, Math.min(text.length(), pos));
        if (!extendSelection) {
            anchor = cursorPos;
        }
    }

    /** Inserts text at the cursor, in place of the selected text. */
    public void addString(String s) {
        int from = Math.min(anchor, cursorPos);
        int to = Math.max(anchor, cursorPos);
        text = text.substring(0, from) + s + text.substring(to);
        setCursorPos(from + s.length(), false);
    }

    public void addAttributeKeys(List v) {
        super.addAttributeKeys(v);
        v.add("text");
        v.add("fontFamily");
        v.add("fontStyle");
        v.add("fontSize");
    }

    public String getAttribute(String name) {
        if (name.equals("text")) {
            return text;
        } else if (name.equals("fontFamily")) {
            return font.getName();
        } else if (name.equals("fontStyle")) {
            return String.valueOf(font.getStyle());
        } else if (name.equals("fontSize")) {
            return String.valueOf(font.getSize2D());
        }
        return super.getAttribute(name);
    }

    public void setAttribute(String name, String value) {
        if (name.equals("text")) {
            text = value;
            setCursorPos(cursorPos, false);
        } else if (name.equals("fontFamily")) {
            font = new Font(value, font.getStyle(), 1).deriveFont(font.getSize2D());
        } else if (name.equals("fontStyle")) {
            font = font.deriveFont(Integer.parseInt(value));
        } else if (name.equals("fontSize")) {
            font = font.deriveFont(Float.parseFloat(value));
        } else {
            super.setAttribute(name, value);
        }
    }
}
