package beldetia.marvin.uif.util.listener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Base of listeners that hold their target weakly, so that a listener added to
 * a long-lived source does not keep the target alive. Once the target is
 * collected, the listener removes itself from the source through the source's
 * <code>remove&lt;ListenerType&gt;</code> method.
 */
public abstract class AbstractWeakListener implements Serializable {

    private static final long serialVersionUID = 0L;

    private transient WeakReference targetRef;
    private transient Object source;
    private final Class listenerType;

    protected AbstractWeakListener(Object target, Object source, Class listenerType) {
        this.targetRef = new WeakReference(target);
        this.source = source;
        this.listenerType = listenerType;
    }

    /**
     * Returns the target, or null once it has been collected; in that case
     * the listener is removed from its source.
     */
    protected Object getTarget() {
        Object target = targetRef != null ? targetRef.get() : null;
        if (target == null && source != null) {
            removeFromSource();
        }
        return target;
    }

    protected Object getSource() {
        return source;
    }

    private void removeFromSource() {
        Object src = source;
        source = null;
        try {
            Method remove = src.getClass().getMethod("remove" + listenerType.getSimpleName(), listenerType);
            remove.invoke(src, this);
        } catch (Exception e) {
            // the source offers no such method: nothing to remove from
        }
    }
}
