/*
 * Narrows the weak property listener to actions: the source stored at construction is cast back to
 * Action and passed with the event to actionPropertyChanged.
 */
package beldetia.marvin.uif.util.listener;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;

/**
 * A property change listener of an action that holds its target weakly.
 */
public abstract class ActionPropertyChangeListener extends WeakPropertyChangeListener {

    private static final long serialVersionUID = 0L;

    public ActionPropertyChangeListener(Object target, Action source) {
        super(target, source);
    }

    protected final void propertyChanged(Object target, Object source, PropertyChangeEvent evt) {
        // Uses the source stored at construction rather than the event's source argument.
        actionPropertyChanged(target, (Action) getSource(), evt);
    }

    protected abstract void actionPropertyChanged(Object target, Action action, PropertyChangeEvent evt);
}
