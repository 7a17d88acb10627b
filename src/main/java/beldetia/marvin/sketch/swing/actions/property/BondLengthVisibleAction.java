/*
 * Non-radio toggle for bond-length display. propertyChanged copies the panel's bondLengthVisible
 * into the selected flag, and a click writes back its negation.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class BondLengthVisibleAction extends AbstractPropertyAction {

    private static final String BOND_LENGTH_VISIBLE_PROPERTY = "bondLengthVisible";

    public BondLengthVisibleAction(SketchPanel panel) {
        super(panel, BOND_LENGTH_VISIBLE_PROPERTY);
        // Reads the panel once so the action starts in step with it.
        propertyChanged();
        initRadioState();
    }

    public BondLengthVisibleAction() {
        super(BOND_LENGTH_VISIBLE_PROPERTY);
        // No panel is attached yet, so the selected flag stays unsynced.
        initRadioState();
    }

    private void initRadioState() {
        AbstractExtendedAction.setRadio(this, false);
    }

    private boolean isBondLengthVisible() {
        return getPanel().isBondLengthVisible();
    }

    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, isBondLengthVisible());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Flips the value read from the panel at click time.
        getPanel().setBondLengthVisible(!isBondLengthVisible());
    }
}
