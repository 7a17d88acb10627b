package beldetia.marvin.modules.mprop;

import beldetia.struc.prop.MStringProp;

import java.util.ArrayList;
import java.util.List;

/**
 * List property read from its string form <code>[value], [value]</code>, as
 * {@link beldetia.marvin.io.MPropHandler} writes it. The values are read as
 * strings. MPropHandler loads this class by its type name.
 */
public class MListProp extends beldetia.struc.prop.MListProp {

    private static final long serialVersionUID = 1L;

    public MListProp(String s) {
        List items = split(s);
        for (int i = 0; i < items.size(); i++) {
            add(new MStringProp((String)items.get(i)));
        }
    }

    /**
     * Splits <code>[a], [b]</code> into the bracketed items; brackets nest.
     * @throws IllegalArgumentException if the brackets do not match
     */
    static List split(String s) {
        List items = new ArrayList();
        int depth = 0;
        int start = -1;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '[') {
                if (depth++ == 0) {
                    start = i + 1;
                }
            } else if (c == ']') {
                if (--depth == 0) {
                    items.add(s.substring(start, i));
                } else if (depth < 0) {
                    break;
                }
            }
        }
        if (depth != 0) {
            throw new IllegalArgumentException("Unmatched brackets: " + s);
        }
        return items;
    }
}
