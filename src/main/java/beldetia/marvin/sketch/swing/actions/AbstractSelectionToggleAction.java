package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.Context;
import beldetia.struc.MolAtom;
import beldetia.struc.SelectionMolecule;

/**
 * Base of the selection actions with a selected state (radio or check
 * items) that shows whether the selection has the action's property.
 */
public abstract class AbstractSelectionToggleAction extends AbstractSelectionAction {

    private static final long serialVersionUID = 1L;

    private final boolean radio;

    public AbstractSelectionToggleAction(boolean radio) {
        this.radio = radio;
    }

    public AbstractSelectionToggleAction(SketchPanel panel, boolean radio) {
        super(panel);
        this.radio = radio;
    }

    /**
     * Returns whether the selection has the action's property.
     */
    protected abstract boolean isSelected(Object selection);

    protected MolAtom getSelectedAtom() {
        throw new UnsupportedOperationException("issue 14");
    }

    protected SelectionMolecule getSelectionMolecule() {
        throw new UnsupportedOperationException("issue 14");
    }

    protected MolAtom lookupAtom(Context context) {
        throw new UnsupportedOperationException("issue 14");
    }
}
