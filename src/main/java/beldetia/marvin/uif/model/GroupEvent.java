package beldetia.marvin.uif.model;

import java.util.EventObject;

/**
 * Tells that the items of a group were added, removed or moved.
 */
public class GroupEvent extends EventObject {

    private static final long serialVersionUID = 0L;

    public GroupEvent(ItemGroup source) {
        super(source);
    }
}
