/*
 * Implicit-hydrogen action keyed "hetero" that keeps the base needVisibleCarbon, unlike the "all"
 * and "heteroterm" variants.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class ImplicitHOnHeteroAtomAction extends AbstractImplicitHAction {

    public ImplicitHOnHeteroAtomAction(SketchPanel panel) {
	super(panel, "hetero");
    }

    public ImplicitHOnHeteroAtomAction() {
	super("hetero");
    }
}
