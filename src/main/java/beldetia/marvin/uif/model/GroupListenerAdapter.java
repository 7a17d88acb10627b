package beldetia.marvin.uif.model;

/**
 * Every method is an empty no-op, so subclasses override only the events they need.
 */
public class GroupListenerAdapter implements ItemGroupListener {

    /** Invoked when an item is added to an item group. */
    public void itemAdded(GroupEvent e) {
    }

    /** Invoked when an item is removed from an item group. */
    public void itemRemoved(GroupEvent e) {
    }

    /** Invoked when an item is moved within an item group. */
    public void itemMoved(GroupEvent e) {
    }
}
