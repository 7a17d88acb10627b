/*
 * Non-radio toggle for atom-mapping display. propertyChanged copies the panel's atomMappingVisible
 * into the selected flag, and a click writes the negated value through doSetAtomMappingVisible.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class AtomMappingVisibleAction extends AbstractPropertyAction{

    private static final String ATOM_MAPPING_VISIBLE_PROPERTY = "atomMappingVisible";

    public AtomMappingVisibleAction(SketchPanel panel) {
        super(panel, ATOM_MAPPING_VISIBLE_PROPERTY);
        initRadioState();
        // Sets the initial selected flag from the panel after the radio flag is cleared.
        propertyChanged();
    }

    public AtomMappingVisibleAction() {
        super(ATOM_MAPPING_VISIBLE_PROPERTY);
        // No panel is attached yet, so the selected flag is left unsynced.
        initRadioState();
    }

    private void initRadioState() {
        AbstractExtendedAction.setRadio(this, false);
    }

    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, getPanel().isAtomMappingVisible());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The new value comes from the panel, not from the action's selected flag.
        getPanel().doSetAtomMappingVisible(!getPanel().isAtomMappingVisible());
    }
}
