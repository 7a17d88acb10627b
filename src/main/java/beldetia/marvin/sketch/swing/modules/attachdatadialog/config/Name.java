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
    private String defaultTag;
    private boolean multipleSelect;
    private boolean valueFieldEditable = true;

    public Name(String name) {
        this.name = name;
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
