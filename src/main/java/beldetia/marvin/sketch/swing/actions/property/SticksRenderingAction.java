/*
 * Render-mode action keyed "sticks"; all of its behavior comes from AbstractRenderModeAction.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class SticksRenderingAction extends AbstractRenderModeAction {

    public SticksRenderingAction(SketchPanel panel) {
	super(panel, "sticks");
    }

    public SticksRenderingAction() {
	super("sticks");
    }
}
