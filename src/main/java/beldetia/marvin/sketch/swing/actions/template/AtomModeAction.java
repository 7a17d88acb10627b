package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.struc.MolAtom;

/**
 * An atom tool action: the atom tool with a preset atom, such as the
 * charge tools.
 */
public class AtomModeAction extends AbstractSketchModeAction {

    private static final long serialVersionUID = 1L;

    private final MolAtom atom;

    /**
     * @param atno   the atomic number of the atom drawn (0 changes only the charge)
     * @param charge the charge of the atom
     */
    public AtomModeAction(int atno, int charge) {
        atom = new MolAtom(atno);
        atom.setCharge(charge);
    }

    protected SketchMode createSketchMode() {
        return new AtomSM(getEditor(), atom);
    }
}
