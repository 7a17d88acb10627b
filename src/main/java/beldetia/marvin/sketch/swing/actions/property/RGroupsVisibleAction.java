/*
 * Toggles the panel's R-group display under the "rgroupsVisible" property. isRgroupsVisible reads
 * the panel once for each use; propertyChanged copies that value into the selected flag, and
 * actionPerformed writes back its negation.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class RGroupsVisibleAction extends AbstractPropertyAction {

    private static final String propertyName = "rgroupsVisible";

    public RGroupsVisibleAction(SketchPanel panel) {
        super(panel, propertyName);
        initRadio();
        // A panel was passed, so the checkbox starts in sync; the no-argument constructor skips
        // this.
        propertyChanged();
    }

    public RGroupsVisibleAction() {
        super(propertyName);
        initRadio();
    }

    private void initRadio() {
        AbstractExtendedAction.setRadio(this, false);
    }


    private boolean isRgroupsVisible() {
        return getPanel().isRgroupsVisible();
    }


    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, isRgroupsVisible());
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Flips the value read from the panel, so true becomes false.
        getPanel().setRgroupsVisible(!isRgroupsVisible());
    }
}
