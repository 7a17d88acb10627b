package beldetia.marvin.modules.mprop;

import beldetia.struc.prop.MStringProp;

import java.util.List;

/**
 * Hash property read from its string form <code>[key=value], [key=value]</code>,
 * as {@link beldetia.marvin.io.MPropHandler} writes it. The values are read as
 * strings. MPropHandler loads this class by its type name.
 */
public class MHashProp extends beldetia.struc.prop.MHashProp {

    private static final long serialVersionUID = 1L;

    public MHashProp(String s) {
        List items = MListProp.split(s);
        for (int i = 0; i < items.size(); i++) {
            String item = (String)items.get(i);
            int eq = item.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("Hash entry without '=': " + item);
            }
            put(item.substring(0, eq), new MStringProp(item.substring(eq + 1)));
        }
    }
}
