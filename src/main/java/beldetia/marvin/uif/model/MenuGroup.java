package beldetia.marvin.uif.model;

/**
 * Represents a menu group.
 */
public class MenuGroup extends DefaultItemGroup {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the item group and initializes it with the specified ID.
     */
    public MenuGroup(String id) {
        this(id, new DisplayProperties());
    }

    /**
     * Creates the item group and initializes it with the specified ID and
     * the <code>DisplayProperties</code> object to use.
     */
    public MenuGroup(String id, DisplayProperties displayProps) {
        super(id, displayProps);
    }

    /**
     * Returns <code>true</code> when the item may be inserted to this group.
     *
     * Nested groups are allowed only if they are menu groups.
     */
    protected boolean isAllowed(Item item) {
        // Plain items are allowed whenever the superclass allows them. A nested group must itself
        // be a MenuGroup, so any other ItemGroup is rejected.
        return super.isAllowed(item) && (!(item instanceof ItemGroup) ||
                item instanceof MenuGroup);
    }

    /**
     * Returns a string representation of this item group.
     *
     * @see	java.lang.Object#toString()
     */
    public String toString() {
        return "MenuGroup[" + getID() + "]";
    }
}
