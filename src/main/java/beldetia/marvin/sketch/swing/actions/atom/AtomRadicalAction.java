/*
 * A toggle action for an atom's radical. setValue stores the value to apply, and getValues lists
 * the eight values offered. isSelected is true when the atom's current radical equals the stored
 * value, and actionPerformed has the canvas set it. Both the menu and the popup are limited to
 * non-null atoms that pass isNormalAtom.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.actions.AbstractSelectionToggleAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.struc.MolAtom;

import javax.swing.Action;

public final class AtomRadicalAction extends AbstractSelectionToggleAction implements PopupActionProvider,
                                                                                     EnumeratedAction {

    /**
     * Defaults to 0 until setValue is called.
     */
    private int radical;

    /**
     * Creates an AtomRadicalAction.
     */
    public AtomRadicalAction() {
        super(true);
    }

    @Override
    public Integer[] getValues() {
        // Eight values, kept in this order rather than in numeric order.
        return new Integer[] { Integer.valueOf(0), 
                               Integer.valueOf(1), 
                               Integer.valueOf(2), 
                               Integer.valueOf(6), 
                               Integer.valueOf(10), 
                               Integer.valueOf(3), 
                               Integer.valueOf(7), 
                               Integer.valueOf(11) };
    }

    public void setValue(Integer value) {
        // Unboxing throws NullPointerException for a null value.
        radical = value.intValue();
    }

    /**
     * Returns true if the given MolAtom is selected.
     */
    @Override
    protected boolean isSelected(Object selection) {
        MolAtom atom = (MolAtom)selection;
        // The && stops before getRadical when the atom is null or not normal.
        return isEnabledFor(atom) && atom.getRadical() == radical;
    }

    /**
     * Returns the selected atom.
     */
    @Override
    protected Object getSelection() {
        return getSelectedAtom();
    }

    @Override
    protected boolean isEnabledFor(Object selection) {
        MolAtom atom = (MolAtom)selection;
        return atom != null && isNormalAtom(atom);
    }

    /**
     * Sets the radical of the given atom.
     */
    @Override
    protected void actionPerformed(Object selection) {
        getPanel().getCanvas().setRadical((MolAtom)selection, radical);
    }

    /**
     * Creates a local instance for the atom under the mouse.
     * <br><b>(after a right click on the canvas)</b>
     */
    @Override
    public Action createLocalInstance(Context context) {
        MolAtom atom = lookupAtom(context);
        // Returns null when no atom is under the mouse, and otherwise lets
        // createLocalInstanceIfEnabled decide.
        return (atom != null) ? createLocalInstanceIfEnabled(atom) : null; 
    }

    @Override
    public void setValue(Object value) {
        // Any value that is not an Integer throws ClassCastException.
        setValue((Integer)value);
    }
    
}
