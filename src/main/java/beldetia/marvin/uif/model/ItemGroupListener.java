package beldetia.marvin.uif.model;

import java.util.EventListener;

/**
 * Listens to the changes of the items of an {@link ItemGroup}.
 */
public interface ItemGroupListener extends EventListener {

    void itemAdded(GroupEvent e);

    void itemRemoved(GroupEvent e);

    void itemMoved(GroupEvent e);
}
