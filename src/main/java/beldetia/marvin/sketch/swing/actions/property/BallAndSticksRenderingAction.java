/*
 * Rendering radio action for the "ballstick" style. Lookup and selection are handled by
 * AbstractRenderModeAction.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class BallAndSticksRenderingAction extends AbstractRenderModeAction {

    public BallAndSticksRenderingAction(SketchPanel panel) {
        super(panel, "ballstick");
    }

    public BallAndSticksRenderingAction() {
        super("ballstick");
    }
}
