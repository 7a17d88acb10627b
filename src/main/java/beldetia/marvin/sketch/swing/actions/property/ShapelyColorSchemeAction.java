/*
 * Color-scheme action keyed "shapely"; all of its behavior comes from AbstractColorSchemeAction.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class ShapelyColorSchemeAction extends AbstractColorSchemeAction {

    public ShapelyColorSchemeAction(SketchPanel panel) {
	super(panel, "shapely");
    }

    public ShapelyColorSchemeAction() {
	super("shapely");
    }
}
