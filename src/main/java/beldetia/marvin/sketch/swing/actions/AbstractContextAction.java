package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.MolEditor;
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
    }

    public abstract void stateChanged(SketchChangeEvent e);

    public MolEditor getEditor() {
        return getPanel().getEditor();
    }

    public void setSketchPanel(SketchPanel panel) {
        throw new UnsupportedOperationException("issue 14");
    }
}
