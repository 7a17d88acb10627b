package beldetia.marvin.uif.model;

/**
 * An item showing the action of the same ID.
 */
public class DefaultItem extends AbstractItem {

    private static final long serialVersionUID = 0L;

    public DefaultItem(String id) {
        super(id, new DisplayProperties());
    }

    public String toString() {
        return "Item[" + getID() + "]";
    }
}
