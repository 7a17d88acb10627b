/*
 * Color-scheme radio action for "cpk". It throws IllegalArgumentException at construction if that
 * name is missing from DispOptConsts.COLOR_SCHEMES.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class CPKColorSchemeAction extends AbstractColorSchemeAction {

    public CPKColorSchemeAction(SketchPanel panel) {
        super(panel, "cpk");
    }

    public CPKColorSchemeAction() {
        super("cpk");
    }
}
