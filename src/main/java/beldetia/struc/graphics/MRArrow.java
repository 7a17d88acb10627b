package beldetia.struc.graphics;

import beldetia.struc.MPoint;

import java.util.List;

/**
 * The reaction arrow, of one of four kinds: regular, two-headed (resonance),
 * double (equilibrium: two lines with half heads in opposite directions) and
 * two-headed double (two lines with full heads in opposite directions).
 */
public class MRArrow extends MPolyline {

    private static final long serialVersionUID = 1L;

    public static final int REGULAR = 0;
    public static final int TWO_HEADED = 1;
    public static final int DOUBLE = 2;
    public static final int TWO_HEADED_DOUBLE = 3;

    private int kind = REGULAR;

    public MRArrow(MPoint p1, MPoint p2) {
        super(new MPoint[] {p1, p2});
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int k) {
        kind = k;
    }

    public void addAttributeKeys(List v) {
        super.addAttributeKeys(v);
        v.add("kind");
    }

    public String getAttribute(String name) {
        return name.equals("kind") ? (kind != REGULAR ? String.valueOf(kind) : null) : super.getAttribute(name);
    }

    public void setAttribute(String name, String value) {
        if (name.equals("kind")) {
            kind = Integer.parseInt(value);
        } else {
            super.setAttribute(name, value);
        }
    }
}
