package beldetia.marvin.uif.model;

/**
 * An expansion point describes where subsequent components are to be added
 * to the root group.
 */
public class ExpansionPoint extends AbstractItem {

    private static final long serialVersionUID = 2245342748880441087L;

    /**
     * Creates a new expansion point with the specified ID.
     *
     * @see	#getID()
     */
    public ExpansionPoint(String id) {
        super(id);
    }

    /**
     * Returns <code>false</code>.
     *
     * @return	a boolean indicating if this item is visible or not
     */
    public boolean isVisible() {
        // Never visible, so it takes no space in the built component.
        return false;
    }

    /**
     * Returns <code>true</code>.
     *
     * @return	a boolean indicating if this item is an expansion point
     * @see		beldetia.marvin.uif.model.ExpansionPoint
     */
    public boolean isExpansionPoint() {
        // Lets builders locate the insertion position without instanceof checks.
        return true;
    }

    /**
     * Returns <code>false</code>.
     *
     * @return	a boolean indicating if this item is a separator
     */
    public boolean isSeparator() {
        return false;
    }

    /**
     * Returns a string representation of this item.
     *
     * @see	java.lang.Object#toString()
     */
    public String toString() {
        return "ExpansionPoint[" + getID() + "]";
    }
}
