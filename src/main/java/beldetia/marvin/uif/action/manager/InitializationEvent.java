package beldetia.marvin.uif.action.manager;

import java.util.EventObject;

/**
 * This class can be used to describe an action initialization event. It can be
 * used when lazy actions are initialized by the action registry.
 */
public class InitializationEvent extends EventObject {

    /**
     * The ID of the action that was initialized. In ActionManager the event's source is the
     * registry.
     */
    private String actionID;

    //==========================================================================
    //= Constructor
    //==========================================================================

    public InitializationEvent(final Object aSource,
                               final String anActionID) {

        // Like any EventObject, a null source throws IllegalArgumentException.
        super(aSource);
        actionID = anActionID;
    }

    //==========================================================================
    //= Public API
    //==========================================================================

    /**
     * Return the identifier of the action used by this event object.
     *
     * @return      returns the action identifier.
     */
    public String getActionID() {
        return actionID;
    }
}
