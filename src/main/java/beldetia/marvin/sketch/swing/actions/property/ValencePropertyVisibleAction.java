/*
 * Checkbox action that flips the panel's valence-property visibility and mirrors it in the
 * selected flag through propertyChanged. It has only a no-argument constructor, so it does not
 * sync the flag while it is being built.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class ValencePropertyVisibleAction extends AbstractPropertyAction {

    public ValencePropertyVisibleAction() {
        super("valencePropertyVisible");
        AbstractExtendedAction.setRadio(this, false);
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Writes back the negation of the current panel value.
        getPanel().setValencePropertyVisible(!getPanel().isValencePropertyVisible());
    }


    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, getPanel().isValencePropertyVisible());
    }
}
