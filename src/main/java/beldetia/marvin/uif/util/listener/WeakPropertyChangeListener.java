package beldetia.marvin.uif.util.listener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A property change listener that holds its target weakly and forwards the
 * events to {@link #propertyChanged} while the target lives.
 */
public abstract class WeakPropertyChangeListener extends AbstractWeakListener
        implements PropertyChangeListener {

    private static final long serialVersionUID = 0L;

    public WeakPropertyChangeListener(Object target, Object source) {
        super(target, source, PropertyChangeListener.class);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        Object target = getTarget();
        if (target != null) {
            propertyChanged(target, evt.getSource(), evt);
        }
    }

    protected abstract void propertyChanged(Object target, Object source, PropertyChangeEvent evt);
}
