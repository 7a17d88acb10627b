/*
 * Wraps one immutable double as a property, from a value or from text read by Double.parseDouble,
 * and reports it boxed with the type name "double".
 */
package beldetia.struc.prop;

import beldetia.struc.MProp;

/**
 * Double property.
 */
public class MDoubleProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final double value;

    public MDoubleProp(double value) {
        this.value = value;
    }

    /** @throws NumberFormatException if s is not a number */
    public MDoubleProp(String s) {
        // A null s throws NullPointerException from trim before any parsing.
        this(Double.parseDouble(s.trim()));
    }

    public Object getPropValue() {
        return Double.valueOf(value);
    }

    public String getPropType() {
        return "double";
    }

    public MProp cloneProp() {
        return new MDoubleProp(value);
    }
}
