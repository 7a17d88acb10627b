package beldetia.marvin.uif.action.manager;

import java.util.EventListener;

/**
 * Listener informed when a lazily registered action has been initialized.
 */
public interface InitializationListener extends EventListener {

    /**
     * Informs that the initialization of the
     * action described by the <code>InitializationEvent</code>
     * object has been performed.
     *
     * @param       anEvent an initialization event object that holds
     *              the source of the action (the action was
     *              initialized by it) and the action identifier.
     */
    public void actionInitialized(final InitializationEvent anEvent);
}
