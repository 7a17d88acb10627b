package beldetia.marvin.sketch.swing.modules.rlogic;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.RlogicDialog;
import beldetia.struc.MoleculeGraph;

/**
 * The R-logic dialog: occurrence, rest-H and if-then conditions of the
 * R-groups of a molecule.
 */
public class DefaultRlogicDialog implements RlogicDialog {

    public DefaultRlogicDialog(SketchPanel sketchPanel, MoleculeGraph molecule) {
        throw new UnsupportedOperationException("issue 17");
    }

    public void show() {
        throw new UnsupportedOperationException("issue 17");
    }

    public void setMol(MoleculeGraph molecule) {
        throw new UnsupportedOperationException("issue 17");
    }
}
