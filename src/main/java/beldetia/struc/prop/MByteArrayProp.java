package beldetia.struc.prop;

import beldetia.struc.MProp;

import java.util.Arrays;

/**
 * Byte array property.
 */
public class MByteArrayProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final byte[] values;

    public MByteArrayProp(byte[] values) {
        this.values = values.clone();
    }

    /**
     * Parses n byte values (all if n is negative) separated by the character sep
     * (by white space if sep is -1).
     * @throws NumberFormatException if a token is not a number
     */
    public MByteArrayProp(String s, int n, int sep) {
        long[] v = MIntegerArrayProp.parse(s, n, sep);
        values = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            values[i] = (byte) v[i];
        }
    }

    public Object getPropValue() {
        return values;
    }

    public String getPropType() {
        return "byte";
    }

    public int getPropArraySize() {
        return values.length;
    }

    public MProp cloneProp() {
        return new MByteArrayProp(values);
    }

    public String toString() {
        String s = Arrays.toString(values);
        return s.substring(1, s.length() - 1).replace(",", "");
    }
}
