/*
 * Keeps named properties in an MPropertyContainer, which put fills and which is read by name or by
 * position through getKey. The private constructor lets cloneProp wrap a cloned container.
 */
package beldetia.struc.prop;

import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;

/**
 * Property holding named properties in order.
 */
public class MHashProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final MPropertyContainer values;

    public MHashProp() {
        this(new MPropertyContainer());
    }

    private MHashProp(MPropertyContainer values) {
        this.values = values;
    }

    public int size() {
        return values.size();
    }

    public String getKey(int i) {
        return values.getKey(i);
    }

    /**
     * The index is turned into its key, and the entry is then fetched by that key.
     */
    public MProp get(int i) {
        return values.get(values.getKey(i));
    }

    public MProp get(String key) {
        return values.get(key);
    }

    /** Adds or replaces an entry; null removes it. */
    public void put(String key, MProp p) {
        values.set(key, p);
    }

    public Object getPropValue() {
        return values;
    }

    public String getPropType() {
        return "hash";
    }

    public MProp cloneProp() {
        // How deep this copy goes depends on MPropertyContainer.clone.
        return new MHashProp((MPropertyContainer) values.clone());
    }
}
