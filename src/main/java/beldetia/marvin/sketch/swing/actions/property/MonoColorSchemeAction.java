/*
 * Color-scheme action keyed "mono"; all of its behavior comes from AbstractColorSchemeAction.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class MonoColorSchemeAction extends AbstractColorSchemeAction {

    public MonoColorSchemeAction(SketchPanel panel) {
	super(panel, "mono");
    }

    public MonoColorSchemeAction() {
	super("mono");
    }
}
