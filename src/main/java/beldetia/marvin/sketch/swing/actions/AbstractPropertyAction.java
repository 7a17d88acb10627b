package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Base of the display option actions: the action follows the named
 * properties of the sketch panel.
 */
public abstract class AbstractPropertyAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    private final String[] propertyNames;

    private final PropertyChangeListener listener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            propertyChanged();
        }
    };

    public AbstractPropertyAction(String propertyName) {
        this(new String[] {propertyName});
    }

    public AbstractPropertyAction(SketchPanel panel, String propertyName) {
        this(panel, new String[] {propertyName});
    }

    public AbstractPropertyAction(String[] propertyNames) {
        this.propertyNames = propertyNames;
    }

    public AbstractPropertyAction(SketchPanel panel, String[] propertyNames) {
        super(panel);
        this.propertyNames = propertyNames;
        listen(panel, true);
    }

    /**
     * Called when one of the properties of the panel changes.
     */
    protected abstract void propertyChanged();

    /**
     * Moves the action to a panel: it follows that panel's properties and
     * takes its state from them.
     */
    public void setSketchPanel(SketchPanel panel) {
        listen(getPanel(), false);
        super.setSketchPanel(panel);
        listen(panel, true);
        if (panel != null) {
            propertyChanged();
        }
    }

    private void listen(SketchPanel panel, boolean add) {
        for (int i = 0; panel != null && i < propertyNames.length; i++) {
            if (add) {
                panel.addPropertyChangeListener(propertyNames[i], listener);
            } else {
                panel.removePropertyChangeListener(propertyNames[i], listener);
            }
        }
    }
}
