package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;

/**
 * An atom tool action: the atom tool with a preset atom, such as the
 * charge tools.
 */
public class AtomModeAction extends AbstractSketchModeAction {

    private static final long serialVersionUID = 1L;

    /**
     * @param atno   the atomic number of the atom drawn (0 changes only the charge)
     * @param charge the charge of the atom
     */
    public AtomModeAction(int atno, int charge) {
        throw new UnsupportedOperationException("issue 15");
    }

    protected SketchMode createSketchMode() {
        throw new UnsupportedOperationException("issue 15");
    }
}
