package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Sets IUPAC numbering type for showing atom numbers.
 */
public class AtomNumberingTypeIUPACAction extends AbstractAtomNumberingTypeAction {

    /**
     * Constructs the action.
     */
    public AtomNumberingTypeIUPACAction() {
        // 2 matches ATOM_NUMBERS_IUPAC in AtomNumberingTypeAction. Both constructors must pass the
        // same value.
        super(2);
    }
    
    /**
     * Constructs the action.
     */
    public AtomNumberingTypeIUPACAction(SketchPanel panel) {
        super(panel, 2);
    }

}
