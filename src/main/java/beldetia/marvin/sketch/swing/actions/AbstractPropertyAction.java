package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Base of the display option actions: the action follows the named
 * properties of the sketch panel.
 */
public abstract class AbstractPropertyAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    private final String[] propertyNames;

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
    }

    /**
     * Called when one of the properties of the panel changes.
     */
    protected abstract void propertyChanged();

    public void setSketchPanel(SketchPanel panel) {
        throw new UnsupportedOperationException("issue 14");
    }
}
