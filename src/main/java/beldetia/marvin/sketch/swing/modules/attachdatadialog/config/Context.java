package beldetia.marvin.sketch.swing.modules.attachdatadialog.config;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A context of the attach data dialog's configuration (what the data is
 * attached to), with the data names offered in it.
 */
public class Context {

    private final String name;
    private final String displayName;
    private final boolean nameFieldEditable;
    private final Map<String, Name> dataNames = new LinkedHashMap<String, Name>();

    public Context(String name, String displayName, boolean nameFieldEditable) {
        this.name = name;
        this.displayName = displayName;
        this.nameFieldEditable = nameFieldEditable;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isNameFieldEditable() {
        return nameFieldEditable;
    }

    /**
     * Returns the names of the data names, in order.
     */
    public Collection getDataNames() {
        return dataNames.keySet();
    }

    public boolean containsName(String dataName) {
        return dataNames.containsKey(dataName);
    }

    public Name getDataName(String dataName) {
        return dataNames.get(dataName);
    }

    public void addDataName(Name dataName) {
        dataNames.put(dataName.getName(), dataName);
    }
}
