package beldetia.struc.prop;

import beldetia.struc.MProp;

import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Integer array property.
 */
public class MIntegerArrayProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final int[] values;

    public MIntegerArrayProp(int[] values) {
        this.values = values.clone();
    }

    /**
     * Parses n numbers (all numbers if n is negative) separated by the character sep
     * (by white space if sep is -1), as MDoubleArrayProp does.
     * @throws NumberFormatException if a token is not an integer
     * @throws java.util.NoSuchElementException if there are fewer than n numbers
     */
    public MIntegerArrayProp(String s, int n, int sep) {
        long[] v = parse(s, n, sep);
        values = new int[v.length];
        for (int i = 0; i < v.length; i++) {
            values[i] = (int) v[i];
        }
    }

    static long[] parse(String s, int n, int sep) {
        StringTokenizer st = new StringTokenizer(s, sep != -1 ? String.valueOf((char) sep) : " \t\r\n");
        long[] v = new long[n >= 0 ? n : st.countTokens()];
        for (int i = 0; i < v.length; i++) {
            v[i] = Long.parseLong(st.nextToken().trim());
        }
        return v;
    }

    public int[] getIntArray() {
        return values;
    }

    public Object getPropValue() {
        return values;
    }

    public String getPropType() {
        return "integer";
    }

    public int getPropArraySize() {
        return values.length;
    }

    public MProp cloneProp() {
        return new MIntegerArrayProp(values);
    }

    public String toString() {
        String s = Arrays.toString(values);
        return s.substring(1, s.length() - 1).replace(",", "");
    }
}
