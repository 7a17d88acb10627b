package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Configuration entry that replaces the registry's menu bar with the held group. A null group is
 * passed on unchanged.
 */
public class MenuBarEntry implements ConfigurationEntry, Externalizable {
    private static final long serialVersionUID = 0;
    
    private ItemGroup menuBar;

    /** Creates an empty instance for serialization. */
    public MenuBarEntry() {
    }

    /**
     * Constructs a new <tt>MenuBarEntry</tt> with the specified menu bar.
     * 
     * @param menuBar menu bar
     */
    public MenuBarEntry(ItemGroup menuBar) {
        this.menuBar = menuBar;
    }

    /** 
     * Gets the menu bar of the entry.
     * 
     * @return menu bar of the entry
     */
    public ItemGroup getMenuBar() {
        return menuBar;
    }

    /**
     * Sets the menu bar of the entry.
     * 
     * @param menuBar menu bar for setting
     */
    public void setMenuBar(ItemGroup menuBar) {
        this.menuBar = menuBar;
    }

    public void apply(GUIRegistry registry) {
        registry.setMenuBar(menuBar);
    }

    /**
     * Consistent with equals, which also compares only the menu bar.
     */
    public int hashCode() {
        return menuBar != null ? menuBar.hashCode() : 0;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof MenuBarEntry)) {
            return false;
        }
        MenuBarEntry item = (MenuBarEntry)obj;
        return this.menuBar == item.menuBar
                || (this.menuBar != null && this.menuBar.equals(item.menuBar));
    }

    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        // The stream must hold an ItemGroup or null at this position; any other object throws
        // ClassCastException.
        menuBar = (ItemGroup)SerialUtils.readObject(in);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeObject(out, menuBar);
    }
}
