package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.sketch.swing.modules.RlogicDialogBuilder;

import java.awt.event.ActionEvent;

/**
 * Opens the R-logic dialog for the R-group definitions of the molecule.
 */
public class RlogicAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e) {
        RlogicDialogBuilder.buildRlogicDialog(getPanel(), getPanel().getEditor().getMol()).show();
    }
}
