/*
 * Holds an ordered, growable list of properties, filled by add and read by index. cloneProp builds
 * a new list from each element's own cloneProp.
 */
package beldetia.struc.prop;

import beldetia.struc.MProp;

import java.util.ArrayList;
import java.util.List;

/**
 * Property holding a list of properties.
 */
public class MListProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final List<MProp> values = new ArrayList<MProp>();

    public int size() {
        return values.size();
    }

    public MProp get(int i) {
        // An index outside 0 to size() - 1 throws IndexOutOfBoundsException from the list.
        return values.get(i);
    }

    public void add(MProp p) {
        values.add(p);
    }

    public Object getPropValue() {
        // This returns the live list, so changes made through it show in this property.
        return values;
    }

    public String getPropType() {
        return "list";
    }

    public MProp cloneProp() {
        MListProp c = new MListProp();
        for (MProp p : values) {
            c.add(p.cloneProp());
        }
        return c;
    }
}
