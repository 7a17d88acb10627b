package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Disables showing of atom numbers.
 */
public class AtomNumberingTypeOffAction extends AbstractAtomNumberingTypeAction {

    /**
     * Constructs the action.
     */
    public AtomNumberingTypeOffAction() {
        // 0 matches ATOM_NUMBERS_OFF in AtomNumberingTypeAction. Keep both constructors identical.
        super(0);
    }

    /**
     * Constructs the action.
     */
    public AtomNumberingTypeOffAction(SketchPanel panel) {
        super(panel, 0);
    }

}
