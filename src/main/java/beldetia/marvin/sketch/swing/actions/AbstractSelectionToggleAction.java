package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;
import beldetia.struc.SelectionMolecule;

import javax.swing.Action;

/**
 * Base of the selection actions with a selected state (radio or check
 * items) that shows whether the selection has the action's property.
 */
public abstract class AbstractSelectionToggleAction extends AbstractSelectionAction {

    private static final long serialVersionUID = 1L;

    private final boolean radio;

    public AbstractSelectionToggleAction(boolean radio) {
        this.radio = radio;
        AbstractExtendedAction.setRadio(this, radio);
    }

    public AbstractSelectionToggleAction(SketchPanel panel, boolean radio) {
        super(panel);
        this.radio = radio;
        AbstractExtendedAction.setRadio(this, radio);
    }

    /**
     * Returns whether the selection has the action's property.
     */
    protected abstract boolean isSelected(Object selection);

    /**
     * Takes the enabled and the selected state from the current selection.
     */
    protected void stateChanged() {
        super.stateChanged();
        AbstractExtendedAction.setSelected(this, isEnabled() && isSelected(getSelection()));
    }

    public Action createLocalInstance(Object selection) {
        Action a = super.createLocalInstance(selection);
        AbstractExtendedAction.setRadio(a, radio);
        AbstractExtendedAction.setSelected(a, a.isEnabled() && isSelected(selection));
        return a;
    }

    protected SelectionMolecule getSelectionMolecule() {
        return getEditor().getSelectionMolecule();
    }
}
