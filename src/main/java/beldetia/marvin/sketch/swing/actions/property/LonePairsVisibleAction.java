/*
 * Toggles the panel's lone-pair display under the "lonePairsVisible" property. propertyChanged
 * copies getLonePairsVisible into the selected flag, and actionPerformed writes back its negation.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class LonePairsVisibleAction extends AbstractPropertyAction {

    private static final String propertyName = "lonePairsVisible";

    public LonePairsVisibleAction(SketchPanel panel) {
        super(panel, propertyName);
        initRadio();
        // A panel was passed, so the checkbox starts out matching it; the no-argument constructor
        // leaves the flag unsynced.
        propertyChanged();
    }

    public LonePairsVisibleAction() {
        super(propertyName);
        initRadio();
    }

    private void initRadio() {
        AbstractExtendedAction.setRadio(this, false);
    }


    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, getPanel().getLonePairsVisible());
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Flips the current panel value without touching the selected flag.
        getPanel().setLonePairsVisible(!getPanel().getLonePairsVisible());
    }
}
