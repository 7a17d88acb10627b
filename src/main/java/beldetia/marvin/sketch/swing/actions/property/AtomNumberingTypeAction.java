/*
 * Enumerated toggle action holding one of three atom numbering values, 0, 1 and 2, which getValues
 * offers in that order. setValue stores the chosen value, and the superclass reads getSelection
 * and isSelected to decide which entry is checked. Performing the action on a target does nothing,
 * and it reports itself enabled for every target, so it only records and reports the current
 * value.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionToggleAction;
import beldetia.marvin.uif.action.manager.EnumeratedAction;

/**
 * Enumerated toggle action holding the atom numbering type.
 */
public class AtomNumberingTypeAction extends AbstractSelectionToggleAction implements EnumeratedAction<Integer> {

    private static final int ATOM_NUMBERS_OFF = 0;

    private static final int ATOM_NUMBERS_DEFAULT = 1;

    private static final int ATOM_NUMBERS_IUPAC = 2;

    private int numberingType = ATOM_NUMBERS_OFF;

    public AtomNumberingTypeAction(SketchPanel panel) {
        super(panel, true);
    }

    public AtomNumberingTypeAction() {
        super(true);
    }

    @Override
    public Integer[] getValues() {
        return new Integer[] { ATOM_NUMBERS_OFF, ATOM_NUMBERS_DEFAULT, ATOM_NUMBERS_IUPAC };
    }

    @Override
    public void setValue(Integer value) {
        // Auto-unboxing into the int field means a null value throws NullPointerException.
        this.numberingType = value;
    }

    @Override
    protected boolean isSelected(Object value) {
        // The cast and unboxing throw on a null or non-Integer value instead of returning false.
        return numberingType == (Integer) value;
    }

    @Override
    protected Object getSelection() {
        return numberingType;
    }

    @Override
    protected void actionPerformed(Object target) {

    }

    @Override
    protected boolean isEnabledFor(Object target) {
        return true;
    }
}
