/*
 * Holds an array of doubles as a property value, built either from a copy of a given array or by
 * parsing numbers out of a string. The array is serialized by hand as a length followed by the
 * values, and equality compares contents element by element. getPropValue and getDoubleArray
 * return the stored array itself, so writes through the result change this property; cloneProp
 * gives an independent copy.
 */
package beldetia.struc.prop;

import beldetia.core.spi.MPropHandlerIface;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.MProp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.StringTokenizer;

public class MDoubleArrayProp extends MProp {
    
    private static final long serialVersionUID = -5670039985685584647L;
    
    /**
     * Transient because writeObject and readObject write and read it explicitly, count first and
     * then each value, and the two must keep the same order.
     */
    private transient double values[];

    /**
     * Copies the caller's array so later changes to it don't reach this property.
     */
    public MDoubleArrayProp(double[] values) {
        int nval = values.length;
        this.values = new double[nval];
        System.arraycopy(values, 0, this.values, 0, nval);
    }

    /**
     * Tokens are split on the single character sep, or on any whitespace when sep is -1. With n >=
     * 0 exactly n tokens are read and any extra ones are ignored; fewer than n makes
     * StringTokenizer throw NoSuchElementException. With a negative n every token is read.
     */
    public MDoubleArrayProp(String str,
                            int n, int sep) throws IllegalArgumentException {
        StringTokenizer st = new StringTokenizer(str,
                                                 sep != -1 ?
                                                 String.valueOf((char) sep) :
                                                 " \t\r\n");
        double numbers[];
        if (n >= 0) {
            numbers = new double[n];
            for (int i = 0; i < n; i++) {
                try {
                    numbers[i] = Double.valueOf(st.nextToken()).doubleValue();
                } catch (NumberFormatException e) {
                    // A token that isn't a number, such as "abc", becomes an
                    // IllegalArgumentException wrapping the parse error.
                    throw new IllegalArgumentException(e);
                }
            }
        } else {
            numbers = new double[16];
            n = 0;
            while (st.hasMoreTokens()) {
                // Capacity doubles when full: with 20 tokens the array grows from 16 to 32 at the
                // 17th token and is trimmed back to 20 below.
                if (n == numbers.length) {
                    double tmp[] = new double[numbers.length * 2];
                    System.arraycopy(numbers, 0, tmp, 0, n);
                    numbers = tmp;
                }
                try {
                    numbers[n++] = Double.valueOf(st.nextToken()).doubleValue();
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            // Trims unused slots so the length equals the token count, which getPropArraySize
            // reports; an empty string gives a zero-length array.
            if (n != numbers.length) {
                double tmp[] = new double[n];
                System.arraycopy(numbers, 0, tmp, 0, n);
                numbers = tmp;
            }
        }
        this.values = numbers;
    }

    public int getPropArraySize() {
        return values.length;
    }

    /**
     * Loads the handler class by name at call time and delegates formatting to it with fmt.
     */
    public String convertToString(String fmt, int version) {
        return ((MPropHandlerIface)MarvinModule.load(
                    "beldetia.marvin.io.MPropHandlerUtil")).
                 convertToString(this, fmt);
    }

    public Object getPropValue() {
        return values;
    }

    public final double[] getDoubleArray() {
        return values;
    }

    public String getPropType() {
        return "double";
    }

    public String getPropXSDType() {
        return "double";
    }

    public MProp cloneProp() {
        return new MDoubleArrayProp(values);
    }

    public Object clone() {
        return cloneProp();
    }

    //========================================================================
    // Serialization

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int len = stream.readInt();
        double[] values = new double[len];
        for (int i=0; i<len; ++i) {
            values[i] = stream.readDouble();
        }
        this.values = values;
    }
    
    private void writeObject(ObjectOutputStream stream) throws IOException {
        double[] values = this.values;
        stream.writeInt(values.length);
        for (int i=0; i<values.length; ++i) {
            stream.writeDouble(values[i]);
        }
    }
    
    public boolean equals(Object other) {
        boolean result = false;
        
        if(other instanceof MDoubleArrayProp) {
            MDoubleArrayProp prop = (MDoubleArrayProp)other;
            // Arrays.equals compares doubles by bit pattern, so NaN equals NaN while 0.0 differs
            // from -0.0.
            if(Arrays.equals(getDoubleArray(), prop.getDoubleArray())) {
                result = true;
            }
        }
        return result;        
    }

    public String toString() {
        // Joins the values with single spaces using Java's double text, e.g. {1, 2.5} gives "1.0
        // 2.5".
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < values.length; i++) {
            if(i > 0) {
                buffer.append(' ');
            }
            buffer.append(values[i]);
        }
        return buffer.toString();
    }
}
