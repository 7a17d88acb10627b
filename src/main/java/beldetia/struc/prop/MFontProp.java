/*
 * Wraps a Font as a property. The text constructor reads "name-style-size" with Font.decode, and
 * toString writes that same form back from the font's name, style flags and size.
 */
package beldetia.struc.prop;

import beldetia.struc.MProp;

import java.awt.Font;

/**
 * Font property; its string form is "name-style-size" as read by Font.decode,
 * for example "SansSerif-BOLD-12".
 */
public class MFontProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final Font value;

    public MFontProp(Font value) {
        this.value = value;
    }

    public MFontProp(String s) {
        this(Font.decode(s.trim()));
    }

    public Object getPropValue() {
        return value;
    }

    public String getPropType() {
        return "mfont";
    }

    /**
     * Font objects are not changed after creation, so the clone shares the same instance.
     */
    public MProp cloneProp() {
        return new MFontProp(value);
    }

    public String toString() {
        // For example, a bold italic 12-point SansSerif font gives "SansSerif-BOLDITALIC-12"; the
        // size written is the integer from getSize.
        String style = value.isBold() ? (value.isItalic() ? "BOLDITALIC" : "BOLD")
                : (value.isItalic() ? "ITALIC" : "PLAIN");
        return value.getName() + "-" + style + "-" + value.getSize();
    }
}
