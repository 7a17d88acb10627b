package beldetia.marvin.uif.util.bean;

import java.beans.PropertyChangeListener;

/**
 * An object whose bound properties can be listened to.
 */
public interface Observable {

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
