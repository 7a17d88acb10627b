package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Sets default numbering type for showing atom numbers.
 */
public class AtomNumberingTypeDefaultAction extends AbstractAtomNumberingTypeAction {

    /**
     * Constructs the action.
     */
    public AtomNumberingTypeDefaultAction() {
        // 1 matches ATOM_NUMBERS_DEFAULT in AtomNumberingTypeAction. Both constructors must pass
        // the same value.
        super(1);
    }
    
    /**
     * Constructs the action.
     */
    public AtomNumberingTypeDefaultAction(SketchPanel panel) {
        super(panel, 1);
    }

}
