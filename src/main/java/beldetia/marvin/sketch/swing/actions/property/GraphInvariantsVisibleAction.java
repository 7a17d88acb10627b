/*
 * Keeps the panel's graph-invariants display and this action's checkbox state in step under the
 * "grinvVisible" property. propertyChanged copies the panel value into the selected flag, and
 * actionPerformed flips the panel value through doSetGrinvVisible.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class GraphInvariantsVisibleAction extends AbstractPropertyAction {

    private static final String propertyName = "grinvVisible";

    public GraphInvariantsVisibleAction() {
        super(propertyName);
        // Radio is false, so the action acts as an independent checkbox rather than one choice in
        // a group.
        initRadio();
    }

    public GraphInvariantsVisibleAction(SketchPanel panel) {
        super(panel, propertyName);
        initRadio();
        // A panel was passed, so the selected flag is synced at once; the no-argument constructor
        // skips this step.
        propertyChanged();
    }

    private void initRadio() {
        AbstractExtendedAction.setRadio(this, false);
    }


    private boolean isGrinvVisible() {
        return getPanel().isGrinvVisible();
    }


    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, isGrinvVisible());
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Inverts the value read from the panel: true becomes false and false becomes true.
        getPanel().doSetGrinvVisible(!isGrinvVisible());
    }
}
