package beldetia.marvin.uif.model;

import java.util.EventObject;

/**
 * Tells which group was added to or removed from a {@link GUIRegistry}.
 */
public class RegistryEvent extends EventObject {

    private static final long serialVersionUID = 0L;

    private final ItemGroup group;

    public RegistryEvent(GUIRegistry source, ItemGroup group) {
        super(source);
        this.group = group;
    }

    public ItemGroup getGroup() {
        return group;
    }
}
