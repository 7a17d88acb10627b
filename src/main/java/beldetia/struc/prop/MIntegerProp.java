/*
 * Wraps one immutable int as a property, from a value or from text read by Integer.parseInt, and
 * reports it boxed with the type name "integer".
 */
package beldetia.struc.prop;

import beldetia.struc.MProp;

/**
 * Integer property.
 */
public class MIntegerProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final int value;

    public MIntegerProp(int value) {
        this.value = value;
    }

    /** @throws NumberFormatException if s is not an integer */
    public MIntegerProp(String s) {
        // Integer.parseInt rejects spaces, so the trim is what lets " 42 " parse.
        this(Integer.parseInt(s.trim()));
    }

    public Object getPropValue() {
        return Integer.valueOf(value);
    }

    public String getPropType() {
        return "integer";
    }

    public MProp cloneProp() {
        return new MIntegerProp(value);
    }
}
