package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.SketchChangeEvent;
import beldetia.marvin.sketch.swing.SketchChangeListener;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

/**
 * Base of the tool actions: the action chooses a sketch mode; it is
 * selected while its mode is the editor's current mode.
 */
public abstract class AbstractSketchModeAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    private SketchMode mode;

    private final SketchChangeListener listener = new SketchChangeListener() {
        public void stateChanged(SketchChangeEvent e) {
            if (e.getType() == SketchChangeEvent.SKETCH_MODE || e.getType() == SketchChangeEvent.GLOBAL) {
                update();
            }
        }
    };

    public AbstractSketchModeAction() {
        AbstractExtendedAction.setRadio(this, true);
    }

    public AbstractSketchModeAction(SketchPanel panel) {
        super(panel);
        AbstractExtendedAction.setRadio(this, true);
        panel.addSketchChangeListener(listener);
    }

    /**
     * Creates the mode the action chooses.
     */
    protected abstract SketchMode createSketchMode();

    /**
     * Moves the action to a panel: its state follows that panel's mode.
     */
    public void setSketchPanel(SketchPanel panel) {
        moveSketchChangeListener(panel, listener);
        super.setSketchPanel(panel);
        if (panel != null) {
            update();
        }
    }

    /**
     * Chooses the action's mode (made at the first use).
     */
    public void actionPerformed(ActionEvent e) {
        if (mode == null) {
            mode = createSketchMode();
        }
        AbstractExtendedAction.setSelected(this, false);
        if (mode != null) {
            getPanel().setSketchMode(mode, false, false, false, false);
        }
        update();
    }

    /**
     * Returns whether the action's mode has been made.
     */
    protected boolean isModeInitialized() {
        return mode != null;
    }

    /**
     * Returns whether the editor's mode is the one this action chose.
     */
    protected boolean isModeSelected() {
        return mode != null && getEditor().getSketchMode() == mode;
    }

    /**
     * Takes the selected state from the editor's mode.
     */
    protected void update() {
        AbstractExtendedAction.setSelected(this, isModeSelected());
    }
}
