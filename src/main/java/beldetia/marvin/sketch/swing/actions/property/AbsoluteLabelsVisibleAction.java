/*
 * A non-radio toggle for absolute labels, kept in step with the panel's absLabelVisible property
 * through propertyChanged.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class AbsoluteLabelsVisibleAction extends AbstractPropertyAction {

    private static final String ABS_LABEL_VISIBLE_PROPERTY = "absLabelVisible";

    public AbsoluteLabelsVisibleAction(SketchPanel panel) {
        super(panel, ABS_LABEL_VISIBLE_PROPERTY);
        // Marks the action non-radio, then sets its selected flag from the panel.
        initRadioState();
        propertyChanged();
    }

    public AbsoluteLabelsVisibleAction() {
        super(ABS_LABEL_VISIBLE_PROPERTY);
        // There is no panel yet, so the selected flag is not synced here, because propertyChanged
        // reads from getPanel().
        initRadioState();
    }

    private void initRadioState() {
        AbstractExtendedAction.setRadio(this, false);
    }

    private boolean isAbsLabelVisible() {
        return getPanel().isAbsLabelVisible();
    }

    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, isAbsLabelVisible());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Flips the value read from the panel at click time, not the action's own selected flag.
        getPanel().setAbsLabelVisible(!isAbsLabelVisible());
    }
}
