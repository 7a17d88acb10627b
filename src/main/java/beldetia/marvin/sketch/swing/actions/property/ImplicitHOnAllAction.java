/*
 * Implicit-hydrogen action keyed "all" that overrides needVisibleCarbon to return true, as the
 * "heteroterm" action also does.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class ImplicitHOnAllAction extends AbstractImplicitHAction {

    public ImplicitHOnAllAction(SketchPanel panel) {
	super(panel, "all");
    }

    public ImplicitHOnAllAction() {
	super("all");
    }

    @Override
    protected boolean needVisibleCarbon() {
	return true;
    }
}
