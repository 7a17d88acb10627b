/*
 * Wraps one immutable boolean as a property, built either from a value or from text, and reports
 * it as a boxed Boolean with the type name "boolean".
 */
package beldetia.struc.prop;

import beldetia.struc.MProp;

/**
 * Boolean property.
 */
public class MBooleanProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final boolean value;

    public MBooleanProp(boolean value) {
        this.value = value;
    }

    /** Parses "true" (any case) as true, anything else as false. */
    public MBooleanProp(String s) {
        // Trimming first lets " TRUE " count as true; a null s throws NullPointerException at
        // trim.
        this(Boolean.valueOf(s.trim()).booleanValue());
    }

    public Object getPropValue() {
        return Boolean.valueOf(value);
    }

    public String getPropType() {
        return "boolean";
    }

    public MProp cloneProp() {
        return new MBooleanProp(value);
    }
}
