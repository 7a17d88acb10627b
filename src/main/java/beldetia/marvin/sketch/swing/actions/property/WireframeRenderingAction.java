/*
 * Render-mode action keyed "wireframe"; all of its behavior comes from AbstractRenderModeAction.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class WireframeRenderingAction extends AbstractRenderModeAction {

    public WireframeRenderingAction(SketchPanel panel) {
	super(panel, "wireframe");
    }

    public WireframeRenderingAction() {
	super("wireframe");
    }
}
