/*
 * Holds one string as a property; stringValue and getPropValue both return that same string, and
 * it may be null, since the constructor does not check.
 */
package beldetia.struc.prop;

import beldetia.struc.MProp;

/**
 * String property.
 */
public class MStringProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final String value;

    public MStringProp(String value) {
        this.value = value;
    }

    public String stringValue() {
        return value;
    }

    public Object getPropValue() {
        return value;
    }

    public String getPropType() {
        return "string";
    }

    /**
     * The clone wraps the same String object, which Java strings, being immutable, allow.
     */
    public MProp cloneProp() {
        return new MStringProp(value);
    }
}
