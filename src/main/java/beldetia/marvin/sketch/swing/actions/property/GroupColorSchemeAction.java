/*
 * Color-scheme action keyed "group"; all of its behavior comes from AbstractColorSchemeAction.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class GroupColorSchemeAction extends AbstractColorSchemeAction {

    public GroupColorSchemeAction(SketchPanel panel) {
	super(panel, "group");
    }

    public GroupColorSchemeAction() {
	super("group");
    }
}
