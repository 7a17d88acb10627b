/*
 * Wraps an AtomChargeListAction in a CustomMenuAction, either unbound or bound to the given
 * SketchPanel, which is passed to both objects.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;

public class AtomChargeAction extends CustomMenuAction {

    /**
     * Creates an AtomChargeAction.
     */
    public AtomChargeAction() {
        super(new AtomChargeListAction());
    }

    /**
     * Creates global AtomChargeAction.
     */
    public AtomChargeAction(SketchPanel panel) {
        super(panel, new AtomChargeListAction(panel));
    }
}
