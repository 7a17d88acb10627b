package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;

/**
 * Base of the tool actions: the action chooses a sketch mode; it is
 * selected while its mode is the editor's current mode.
 */
public abstract class AbstractSketchModeAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    public AbstractSketchModeAction() {
    }

    public AbstractSketchModeAction(SketchPanel panel) {
        super(panel);
    }

    /**
     * Creates the mode the action chooses.
     */
    protected abstract SketchMode createSketchMode();

    public MolEditor getEditor() {
        return getPanel().getEditor();
    }

    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("issue 14");
    }

    protected boolean isModeInitialized() {
        throw new UnsupportedOperationException("issue 14");
    }

    protected boolean isModeSelected() {
        throw new UnsupportedOperationException("issue 14");
    }

    protected void update() {
        throw new UnsupportedOperationException("issue 14");
    }
}
