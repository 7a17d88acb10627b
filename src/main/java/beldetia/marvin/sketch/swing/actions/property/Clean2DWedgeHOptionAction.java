/*
 * Non-radio toggle for the panel's boolean cleanHOption. propertyChanged copies it into the
 * selected flag, and a click writes back its negation.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class Clean2DWedgeHOptionAction extends AbstractPropertyAction {

    private static final String CLEAN_H_OPTION_PROPERTY = "cleanHOption";

    public Clean2DWedgeHOptionAction() {
        super(CLEAN_H_OPTION_PROPERTY);
        // No panel is attached yet, so only the radio flag is set.
        initRadioState();
    }

    public Clean2DWedgeHOptionAction(SketchPanel panel) {
        super(panel, CLEAN_H_OPTION_PROPERTY);
        initRadioState();
        // Syncs the selected flag with the panel once the radio flag is cleared.
        propertyChanged();
    }

    private void initRadioState() {
        AbstractExtendedAction.setRadio(this, false);
    }

    private boolean isCleanHOption() {
        return getPanel().getCleanHOption();
    }

    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, isCleanHOption());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Flips the value read from the panel at click time, not the action's selected flag.
        getPanel().setCleanHOption(!isCleanHOption());
    }
}
