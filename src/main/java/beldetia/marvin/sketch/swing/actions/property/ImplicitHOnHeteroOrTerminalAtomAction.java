/*
 * Implicit-hydrogen action keyed "heteroterm" that reports a need for visible carbon.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class ImplicitHOnHeteroOrTerminalAtomAction extends AbstractImplicitHAction {

    public ImplicitHOnHeteroOrTerminalAtomAction(SketchPanel panel) {
	super(panel, "heteroterm");
    }

    public ImplicitHOnHeteroOrTerminalAtomAction() {
	super("heteroterm");
    }

    /**
     * Returns true, as ImplicitHOnAllAction does, while the "off" and "hetero" actions keep the
     * base default.
     */
    @Override
    protected boolean needVisibleCarbon() {
	return true;
    }
}
