package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.PeriodicSystemDialogImpl;

import javax.swing.JPanel;

/**
 * The Advanced tab of the periodic system dialog: custom atom properties.
 */
public class AdvancedPanel extends JPanel implements PeriodicSystemDialogImpl.ToggleListener {

    private static final long serialVersionUID = 1L;

    public AdvancedPanel(SketchPanel sketchPanel) {
        throw new UnsupportedOperationException("issue 16");
    }

    public void setToggleListener(PeriodicSystemDialogImpl.ToggleListener listener) {
        throw new UnsupportedOperationException("issue 16");
    }

    public void toggleActionPerformed() {
        throw new UnsupportedOperationException("issue 16");
    }
}
