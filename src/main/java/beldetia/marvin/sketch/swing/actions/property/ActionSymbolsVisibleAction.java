/*
 * Non-radio toggle for atom symbols. It is enabled only while the panel's clean dimension is 3,
 * and a click flips the panel's atomSymbolsVisible value.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class ActionSymbolsVisibleAction extends AbstractPropertyAction{
    /**
     * Both names go to the superclass. propertyChanged recomputes enabling and selection from the
     * panel whichever one changes.
     */
    private static final String[] PROPERTY_NAMES = new String[]{
        "atomSymbolsVisible",
        "mol"
    };

    public ActionSymbolsVisibleAction() {
        super(PROPERTY_NAMES);
        initRadioState();
    }

    public ActionSymbolsVisibleAction(SketchPanel panel) {
        super(panel, PROPERTY_NAMES);
        initRadioState();
        propertyChanged();
    }

    private void initRadioState() {
        AbstractExtendedAction.setRadio(this, false);
    }

    @Override
    protected void propertyChanged() {
        // While disabled, the selected flag still follows the panel's value.
        setEnabled(getPanel().getCleanDim() == 3);
        AbstractExtendedAction.setSelected(this, getPanel().isAtomSymbolsVisible());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Reads the panel's value at click time and writes its negation.
        getPanel().setAtomSymbolsVisible(!getPanel().isAtomSymbolsVisible());
    }
}
