/*
 * Forwards registry events to a listener obtained through getTarget of AbstractWeakListener, which
 * is given the target, the source registry and the listener interface at construction.
 */
package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.RegistryEvent;
import beldetia.marvin.uif.action.RegistryListener;
import beldetia.marvin.uif.util.listener.AbstractWeakListener;

/**
 * A registry listener that holds its target weakly and forwards the events
 * to it while the target lives.
 */
public class WeakRegistryListener extends AbstractWeakListener implements RegistryListener {

    private static final long serialVersionUID = 0L;

    public WeakRegistryListener(RegistryListener target, ActionRegistry source) {
        super(target, source, RegistryListener.class);
    }

    public void actionRegistered(RegistryEvent event) {
        // getTarget may return null, and then the event is dropped silently; actionRemoved makes
        // the same check.
        RegistryListener target = (RegistryListener) getTarget();
        if (target != null) {
            target.actionRegistered(event);
        }
    }

    public void actionRemoved(RegistryEvent event) {
        RegistryListener target = (RegistryListener) getTarget();
        if (target != null) {
            target.actionRemoved(event);
        }
    }
}
