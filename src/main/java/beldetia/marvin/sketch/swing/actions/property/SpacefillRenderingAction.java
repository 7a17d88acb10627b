/*
 * Render-mode action keyed "spacefill"; all of its behavior comes from AbstractRenderModeAction.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class SpacefillRenderingAction extends AbstractRenderModeAction {

    public SpacefillRenderingAction(SketchPanel panel) {
	super(panel, "spacefill");
    }

    public SpacefillRenderingAction() {
	super("spacefill");
    }
}
