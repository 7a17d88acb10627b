/*
 * Checkbox action that flips the panel's ligand-error visibility and mirrors it in the selected
 * flag through propertyChanged. It has only a no-argument constructor, so it never syncs the flag
 * while it is being built.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class LigandErrorVisibleAction extends AbstractPropertyAction {

    public LigandErrorVisibleAction() {
        super("ligandErrorVisible");
        AbstractExtendedAction.setRadio(this, false);
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Writes back the negation of the current panel value.
        getPanel().setLigandErrorVisible(!getPanel().isLigandErrorVisible());
    }


    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, getPanel().isLigandErrorVisible());
    }
}
