/*
 * Gives beans bound properties by creating a PropertyChangeSupport only when the first non-null
 * listener is added, so beans without listeners carry none. Firing does nothing while no support
 * exists. clone drops the support, so a copy never notifies the original's listeners.
 */
package beldetia.marvin.uif.util.bean;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Base class for beans with bound properties. Listeners are neither
 * serialized nor copied by {@link #clone()}.
 */
public class Model implements Observable, Cloneable, Serializable {

    private static final long serialVersionUID = 0L;

    /**
     * Transient, so a deserialized bean starts with no listeners and gets a new support on its
     * next add.
     */
    private transient PropertyChangeSupport changeSupport;

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport != null) {
            changeSupport.removePropertyChangeListener(listener);
        }
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Takes the field once into a local; unlike adding and removing, firing is not
        // synchronized.
        PropertyChangeSupport support = changeSupport;
        if (support != null) {
            support.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        firePropertyChange(propertyName, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
    }

    /**
     * Returns a copy of this bean without its listeners.
     */
    public Object clone() {
        try {
            Model copy = (Model) super.clone();
            copy.changeSupport = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
