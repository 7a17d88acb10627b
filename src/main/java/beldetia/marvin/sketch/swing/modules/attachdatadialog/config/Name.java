package beldetia.marvin.sketch.swing.modules.attachdatadialog.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A data field name of the attach data dialog's configuration, with the
 * values and units offered for it.
 */
public class Name {

    private final String name;
    private final List<String> values = new ArrayList<String>();
    private final List<String> units = new ArrayList<String>();
    private final String defaultTag;
    private final boolean multipleSelect;
    private final boolean valueFieldEditable;

    public Name(String name) {
        this(name, null, false, true);
    }

    /**
     * A name read from the configuration. The first unit is the empty one
     * (no units); an editable value field offers an empty first value to
     * write into.
     */
    public Name(String name, String defaultTag, boolean multipleSelect, boolean valueFieldEditable) {
        this.name = name;
        this.defaultTag = defaultTag;
        this.multipleSelect = multipleSelect;
        this.valueFieldEditable = valueFieldEditable;
        units.add("");
        if (valueFieldEditable) {
            values.add("");
        }
    }

    public String getName() {
        return name;
    }

    public Collection getValues() {
        return values;
    }

    public void addValue(String value) {
        values.add(value);
    }

    public Collection getUnits() {
        return units;
    }

    public void addUnit(String unit) {
        units.add(unit);
    }

    public String getDefaultTag() {
        return defaultTag;
    }

    public boolean isMultipleSelect() {
        return multipleSelect;
    }

    public boolean isValueFieldEditable() {
        return valueFieldEditable;
    }

    @Override
    public String toString() {
        return name;
    }
}
