package beldetia.struc.graphics;

import beldetia.struc.MPoint;

import java.util.List;

/**
 * An S-group bracket. Type 1 is the default shape, 0 the other; orientation 4 is
 * one of a pair of brackets, 5 a single enclosing rectangle.
 */
public class MBracket extends MRectangle {

    private static final long serialVersionUID = 1L;

    private int type = 1;
    private int bracketOrientation = 5;

    public MBracket() {
        this(new MPoint(0, 0, 0), new MPoint(0, 0, 0));
    }

    public MBracket(MPoint p1, MPoint p2) {
        super(p1, p2, null, null);
    }

    public int getType() {
        return type;
    }

    public void setType(int t) {
        type = t;
    }

    public int getBracketOrientation() {
        return bracketOrientation;
    }

    public void setBracketOrientation(int o) {
        bracketOrientation = o;
    }

    /** Tells whether the bracket (the polygon of its points) encloses the point (x, y). */
    public boolean enclosesPoint(double x, double y) {
        return getClip(null).contains(x, y);
    }

    public void addAttributeKeys(List v) {
        super.addAttributeKeys(v);
        v.add("type");
        v.add("orientation");
    }

    public String getAttribute(String name) {
        if (name.equals("type")) {
            return String.valueOf(type);
        } else if (name.equals("orientation")) {
            return String.valueOf(bracketOrientation);
        }
        return super.getAttribute(name);
    }

    public void setAttribute(String name, String value) {
        if (name.equals("type")) {
            type = Integer.parseInt(value);
        } else if (name.equals("orientation")) {
            bracketOrientation = Integer.parseInt(value);
        } else {
            super.setAttribute(name, value);
        }
    }
}
