package beldetia.marvin.uif.action;

import java.util.EventObject;

/**
 * Gives an event representation of a {@link ActionRegistry} instance.
 * It holds the action ID on which an event occured.
 */
public class RegistryEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String actionID;
    
    /**
     * Creates an event from the ActionRegistry on an action belonging to the action ID. 
     * @param registry
     * @param actionId possibility null
     */
    public RegistryEvent(ActionRegistry registry, String actionId) {
        // EventObject keeps its source in a transient field, so getRegistry returns null on a
        // deserialized event.
        super(registry);
        this.actionID = actionId;
    }
    
    public ActionRegistry getRegistry() {
        // The cast is safe because the constructor only accepts an ActionRegistry as source.
        return (ActionRegistry) super.getSource();
    }
    
    /**
     * Returns the action ID on which the event has been fired.
     * @return action ID or null in case of no action was involved
     */
    public String getActionID() {
        return actionID;
    }
    
}
