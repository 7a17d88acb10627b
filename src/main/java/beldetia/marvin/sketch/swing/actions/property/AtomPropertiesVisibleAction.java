/*
 * Non-radio toggle for atom-property display. propertyChanged copies the panel's
 * atomPropertiesVisible into the selected flag, and a click writes the negated value through
 * doSetAtomPropertiesVisible.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class AtomPropertiesVisibleAction extends AbstractPropertyAction{

    private static final String ATOM_PROPERTIES_VISIBLE_PROPERTY = "atomPropertiesVisible";

    public AtomPropertiesVisibleAction(SketchPanel panel) {
        super(panel, ATOM_PROPERTIES_VISIBLE_PROPERTY);
        initRadioState();
        // Sets the initial selected flag from the panel after clearing the radio flag.
        propertyChanged();
    }

    public AtomPropertiesVisibleAction() {
        super(ATOM_PROPERTIES_VISIBLE_PROPERTY);
        // Without a panel there is nothing to read, so propertyChanged is not called.
        initRadioState();
    }

    private void initRadioState() {
        AbstractExtendedAction.setRadio(this, false);
    }

    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, getPanel().isAtomPropertiesVisible());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Negates the panel's current value rather than the action's own selected flag.
        getPanel().doSetAtomPropertiesVisible(!getPanel().isAtomPropertiesVisible());
    }
}
