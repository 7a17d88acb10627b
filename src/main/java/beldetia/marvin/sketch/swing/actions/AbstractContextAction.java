package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchChangeEvent;
import beldetia.marvin.sketch.swing.SketchChangeListener;
import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Base of the actions whose enabled state follows the changes of the
 * sketch panel.
 */
public abstract class AbstractContextAction extends AbstractSketchAction implements SketchChangeListener {

    private static final long serialVersionUID = 1L;

    public AbstractContextAction() {
    }

    public AbstractContextAction(SketchPanel panel) {
        super(panel);
        panel.addSketchChangeListener(this);
    }

    public abstract void stateChanged(SketchChangeEvent e);

    /**
     * Moves the action to a panel: its state follows that panel's changes.
     */
    public void setSketchPanel(SketchPanel panel) {
        moveSketchChangeListener(panel, this);
        super.setSketchPanel(panel);
        if (panel != null) {
            stateChanged(new SketchChangeEvent(panel));
        }
    }
}
