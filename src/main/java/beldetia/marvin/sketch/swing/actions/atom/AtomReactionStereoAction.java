/*
 * A toggle action for an atom's reaction stereo value. getValues lists the choices 0, 1 and 2, and
 * setValue stores the chosen one. isSelected is true for an enabled atom whose getReactionStereo
 * equals the stored value, and actionPerformed has the canvas apply it. Only non-null atoms that
 * pass isNormalAtom enable the action or get a popup.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.actions.AbstractSelectionToggleAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.struc.MolAtom;

import javax.swing.Action;

public final class AtomReactionStereoAction extends AbstractSelectionToggleAction implements PopupActionProvider,
                                                                                             EnumeratedAction {

    /**
     * Defaults to 0 until setValue is called.
     */
    private int stereo;

    /**
     * Creates an AtomReactionStereoAction.
     */
    public AtomReactionStereoAction() {
        super(true);
    }
    
    public void setValue(Integer value) {
        // Auto-unboxing throws NullPointerException for a null value.
        stereo = value;
    }

    @Override
    public Integer[] getValues() {
        return new Integer[] {  Integer.valueOf(0),
                                Integer.valueOf(1),
                                Integer.valueOf(2) };
    }

    /**
     * Returns true if the given MolAtom is selected.
     */
    @Override
    protected boolean isSelected(Object selection) {
        MolAtom atom = (MolAtom)selection;
        // Short-circuiting keeps getReactionStereo from being called on a null or disabled atom.
        return (atom != null && isEnabledFor(selection) && atom.getReactionStereo() == stereo);
    }

    /**
     * Sets the reaction stereo of the given MolAtom.
     */
    @Override
    protected void actionPerformed(Object selection) {
        MolAtom atom = (MolAtom)selection;
        getPanel().getCanvas().setReactionStereo(atom, stereo);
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
     * Creates a local instance for the atom under the mouse.
     * <br><b>(after a right click on the canvas)</b>
     */
    @Override
    public Action createLocalInstance(Context context) {
        // Returns null when no atom is under the mouse, and otherwise lets
        // createLocalInstanceIfEnabled decide for that atom.
        return (lookupAtom(context) != null) ? createLocalInstanceIfEnabled(lookupAtom(context)) : null; 
    }

    @Override
    public void setValue(Object value) {
        // Any value that is not an Integer throws ClassCastException.
        setValue((Integer)value);
    }
    
}
