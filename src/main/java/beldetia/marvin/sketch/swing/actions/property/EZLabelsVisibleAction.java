/*
 * Non-radio toggle for E/Z label display. propertyChanged copies the panel's ezVisible into the
 * selected flag, and a click writes back its negation.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class EZLabelsVisibleAction extends AbstractPropertyAction {

    private static final String EZ_VISIBLE_PROPERTY = "ezVisible";

    public EZLabelsVisibleAction(SketchPanel panel) {
        super(panel, EZ_VISIBLE_PROPERTY);
        initRadioState();
        // Sets the initial selected flag from the panel after the radio flag is cleared.
        propertyChanged();
    }

    public EZLabelsVisibleAction() {
        super(EZ_VISIBLE_PROPERTY);
        // Without a panel, propertyChanged is not called here.
        initRadioState();
    }

    private void initRadioState() {
        AbstractExtendedAction.setRadio(this, false);
    }

    private boolean isEzLabelVisible() {
        return getPanel().isEzVisible();
    }

    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, isEzLabelVisible());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Negates the panel's current value.
        getPanel().setEzVisible(!isEzLabelVisible());
    }
}
