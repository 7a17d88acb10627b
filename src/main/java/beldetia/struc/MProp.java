package beldetia.struc;

import java.io.Serializable;

/**
 * A typed property value, kept in an MPropertyContainer.
 */
public abstract class MProp implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /** Gets the value as an object (String, Integer, double[], Molecule, ...). */
    public abstract Object getPropValue();

    /** Gets the type name used in MRV files. */
    public abstract String getPropType();

    public abstract MProp cloneProp();

    /** Gets the XML schema type name; the type name by default. */
    public String getPropXSDType() {
        return getPropType();
    }

    /** Gets the number of elements of an array property, 0 for scalars. */
    public int getPropArraySize() {
        return 0;
    }

    /** Gets the string form of the value for the given file format. */
    public String convertToString(String fmt, int version) {
        return toString();
    }

    public Object clone() {
        return cloneProp();
    }

    public String toString() {
        Object v = getPropValue();
        return v == null ? "" : v.toString();
    }
}
