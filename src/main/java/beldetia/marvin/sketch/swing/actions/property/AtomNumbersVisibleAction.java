/*
 * Non-radio toggle for atom-number display. propertyChanged copies the panel's atomNumbersVisible
 * into the selected flag, and a click writes the negated value through doSetAtomNumbersVisible.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class AtomNumbersVisibleAction extends AbstractPropertyAction{

    private static final String ATOM_NUMBERS_VISIBLE_PROPERTY = "atomNumbersVisible";

    public AtomNumbersVisibleAction(SketchPanel panel) {
        super(panel, ATOM_NUMBERS_VISIBLE_PROPERTY);
        initRadioState();
        // Sets the initial selected flag from the panel once the action is marked non-radio.
        propertyChanged();
    }

    public AtomNumbersVisibleAction() {
        super(ATOM_NUMBERS_VISIBLE_PROPERTY);
        // No panel is attached yet, so the selected flag is not synced.
        initRadioState();
    }

    private void initRadioState() {
        AbstractExtendedAction.setRadio(this, false);
    }

    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, getPanel().isAtomNumbersVisible());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Negates the value read from the panel at click time.
        getPanel().doSetAtomNumbersVisible(!getPanel().isAtomNumbersVisible());
    }
}
