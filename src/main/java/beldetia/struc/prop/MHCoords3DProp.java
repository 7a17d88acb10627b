package beldetia.struc.prop;

import beldetia.struc.DPoint3;
import beldetia.struc.MProp;

import java.util.StringTokenizer;

/**
 * Property holding 3D coordinates (of implicit hydrogens), written as a list of
 * x y z numbers separated by spaces or commas.
 */
public class MHCoords3DProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final DPoint3[] points;

    public MHCoords3DProp(DPoint3[] points) {
        this.points = points;
    }

    /** @throws NumberFormatException if the number count is not a multiple of 3 or a token is not a number */
    public MHCoords3DProp(String s) {
        StringTokenizer st = new StringTokenizer(s, " \t\r\n,;");
        int n = st.countTokens();
        if (n % 3 != 0) {
            throw new NumberFormatException("coordinate count is not a multiple of 3: " + s);
        }
        points = new DPoint3[n / 3];
        for (int i = 0; i < points.length; i++) {
            points[i] = new DPoint3(Double.parseDouble(st.nextToken()),
                    Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()));
        }
    }

    public Object getPropValue() {
        return points;
    }

    public String getPropType() {
        return "MHCoords3D";
    }

    public int getPropArraySize() {
        return points.length;
    }

    public MProp cloneProp() {
        DPoint3[] c = new DPoint3[points.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = new DPoint3(points[i]);
        }
        return new MHCoords3DProp(c);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < points.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(points[i].x).append(' ').append(points[i].y).append(' ').append(points[i].z);
        }
        return sb.toString();
    }
}
