/*
 * Implicit-hydrogen action keyed "off" that keeps AbstractImplicitHAction's needVisibleCarbon,
 * unlike the "all" and "heteroterm" actions.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class ImplicitHOffAction extends AbstractImplicitHAction {

    public ImplicitHOffAction() {
        super("off");
    }

    public ImplicitHOffAction(SketchPanel panel) {
        super(panel, "off");
    }
}
