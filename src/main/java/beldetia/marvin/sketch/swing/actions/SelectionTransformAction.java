package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.uif.action.manager.EnumeratedAction;

import java.awt.event.ActionEvent;

/**
 * Chooses how drags transform the selection: "move", "rotate2D" (about its
 * centre in the plane of the view) or "rotate3D", through
 * SketchPanel.doSetSelectionMove; a click without a drag ends the rotation.
 */
public class SelectionTransformAction extends AbstractSketchAction implements EnumeratedAction<String> {

    private static final long serialVersionUID = 1L;

    private static final String[] VALUES = {"move", "rotate2D", "rotate3D"};

    private int mode;

    public String[] getValues() {
        return VALUES.clone();
    }

    public void setValue(String value) {
        mode = java.util.Arrays.asList(VALUES).indexOf(value);
    }

    public void actionPerformed(ActionEvent e) {
        getPanel().doSetSelectionMove(mode);
    }
}
