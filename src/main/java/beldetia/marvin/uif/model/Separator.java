package beldetia.marvin.uif.model;

/**
 * Representation of a separator.
 *
 * @see ToolBarGroup
 */
public final class Separator extends AbstractItem {

    /**
     * Changing this value makes previously serialized separators fail to deserialize.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Constructs a separator.
     */
    public Separator() {
        // No ID is given here; use createSeparatorFor when the separator needs an ID unique within
        // its group.
        this(null);
    }

    /**
     * Constructs a separator with the specified ID.
     *
     * @param id id of separator
     */
    public Separator(String id) {
        super(id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSeparator() {
        return true;
    }

    /**
     * Separators are always visible.
     *
     * @return {@code true}
     */
    @Override
    public boolean isVisible() {
        // Fixed at true, and setVisible keeps no state, so no caller can hide a separator through
        // this item.
        return true;
    }

    /**
     * Separators are always visible.
     *
     * @param visible value (not used)
     */
    @Override
    public void setVisible(boolean visible) {
        // ignore
    }

    

    /**
     * Returns a string representation of this separator.
     *
     * @return a string representation
     */
    @Override
    public String toString() {
        return "Separator[" + getID() + "]";
    }

    /**
     * @param itemGroup the containing item group (menu or toolbar group)
     * @return a new separator with a unique ID in the given container
     * @see IDHelper#createUniqueSeparatorID
     */
    public static Item createSeparatorFor(final ItemGroup itemGroup) {
        return new Separator(IDHelper.createUniqueSeparatorID(itemGroup));
    }
}
