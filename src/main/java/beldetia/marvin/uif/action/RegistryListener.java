package beldetia.marvin.uif.action;

import java.util.EventListener;

/**
 * {@link EventListener} that listens to changes of an {@link ActionRegistry}.
 * An ActionRegistry -- after it has been modified rregarding its actions -- fires {@link RegistryEvent RegistryEvents}
 * to all {@link RegistryListener}s added.
 */
public interface RegistryListener extends EventListener {

    /**
     * Fired after an action is added or removed; the event carries that action's ID.
     */
    void actionRegistered(RegistryEvent event);

    void actionRemoved(RegistryEvent event);
    
}
