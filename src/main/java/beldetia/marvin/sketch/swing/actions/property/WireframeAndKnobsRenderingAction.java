/*
 * Render-mode action keyed "wireknobs"; all of its behavior comes from AbstractRenderModeAction.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class WireframeAndKnobsRenderingAction extends AbstractRenderModeAction {

    public WireframeAndKnobsRenderingAction(SketchPanel panel) {
	super(panel, "wireknobs");
    }

    public WireframeAndKnobsRenderingAction() {
	super("wireknobs");
    }
}
