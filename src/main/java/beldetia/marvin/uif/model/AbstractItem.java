package beldetia.marvin.uif.model;

import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.bean.Model;

/**
 * Base of items: visible, not a separator, and without display properties
 * unless given some.
 */
public abstract class AbstractItem extends Model implements Item {

    private static final long serialVersionUID = 0L;

    String id;
    boolean visible = true;
    DisplayProperties displayProperties;
    transient ItemGroup parent;

    public AbstractItem(String id) {
        this(id, null);
    }

    protected AbstractItem(String id, DisplayProperties displayProperties) {
        this.id = id;
        this.displayProperties = displayProperties;
    }

    public String getID() {
        return id;
    }

    public DisplayProperties getDisplayProperties() {
        return displayProperties;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        boolean old = this.visible;
        this.visible = visible;
        firePropertyChange("visible", old, visible);
    }

    public boolean isSeparator() {
        return false;
    }

    public ItemGroup getParent() {
        return parent;
    }

    /**
     * Returns a copy of this item, with a copy of its display properties and
     * without parent and listeners.
     */
    public Object clone() {
        AbstractItem copy = (AbstractItem) super.clone();
        copy.parent = null;
        if (displayProperties != null) {
            copy.displayProperties = (DisplayProperties) displayProperties.clone();
        }
        return copy;
    }

    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Items are equal if they are of the same class and have the same ID,
     * visibility and display properties.
     */
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        AbstractItem item = (AbstractItem) obj;
        return Utils.equals(id, item.id) && visible == item.isVisible()
            && Utils.equals(displayProperties, item.displayProperties);
    }
}
