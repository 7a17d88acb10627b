package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered collection of named properties.
 */
public class MPropertyContainer implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> keys = new ArrayList<String>();
    private final List<MProp> values = new ArrayList<MProp>();

    public int size() {
        return keys.size();
    }

    public String getKey(int i) {
        return keys.get(i);
    }

    public String[] getKeys() {
        return keys.toArray(new String[keys.size()]);
    }

    /** @return the property of the given name, or null */
    public MProp get(String key) {
        int i = keys.indexOf(key);
        return i < 0 ? null : values.get(i);
    }

    /** @return the value object of the named property, or null */
    public Object getObject(String key) {
        MProp p = get(key);
        return p == null ? null : p.getPropValue();
    }

    /** Sets a property; a null value removes it. */
    public void set(String key, MProp p) {
        int i = keys.indexOf(key);
        if (p == null) {
            if (i >= 0) {
                keys.remove(i);
                values.remove(i);
            }
        } else if (i >= 0) {
            values.set(i, p);
        } else {
            keys.add(key);
            values.add(p);
        }
    }

    /** Copies the properties (each value cloned) into a new container. */
    public Object clone() {
        MPropertyContainer c = new MPropertyContainer();
        for (int i = 0; i < keys.size(); i++) {
            c.set(keys.get(i), values.get(i).cloneProp());
        }
        return c;
    }
}
