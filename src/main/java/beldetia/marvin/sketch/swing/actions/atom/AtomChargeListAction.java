/*
 * Supplies the charge menu entries for one atom. createActions builds one ChargeAction per charge
 * from -MAX_CHARGE through +MAX_CHARGE, plus a trailing Integer.MAX_VALUE entry, then points every
 * entry at the selected atom. updateActions keeps the same array and only re-points it. The atom
 * comes from getSelectedAtom(false) for the menu and from lookupAtom(context, false) for a
 * right-click popup, and S-group atoms get no popup.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractDynamicAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

public class AtomChargeListAction extends AbstractDynamicAction implements PopupActionProvider {
    
    /** The maximum atom charge. */
    public static final int MAX_CHARGE = 2;
    
    
    /**
     * Creates an AtomChargeListAction.
     */
    public AtomChargeListAction() {
    }
    
    /**
     * Creates a global AtomChargeListAction.
     */
    public AtomChargeListAction(SketchPanel panel) {
        super(panel);
    }

    /**
     * Returns the selected atom.
     */
    @Override
    protected Object getSelection() {
        return getSelectedAtom(false);
    }

    /**
     * Creates ChargeActions.
     */
    @Override
    protected Action[] createActions(Object selection) {
        // With MAX_CHARGE 2 the array holds seven entries in the order -2, -1, 0, 1, 2,
        // Integer.MAX_VALUE.
        ChargeAction[] actions = createChargeActions();
        applyAtomToActions(actions, (MolAtom)selection);
        return actions;
    }

    /**
     * Sets the atoms in the ChargeActions.
     */
    @Override
    protected Action[] updateActions(Action[] actions, Object selection) {
        // Keeps the existing entries, so the item count and order stay the same between
        // selections.
        applyAtomToActions(actions, (MolAtom)selection);
        return actions;
    }

    private void applyAtomToActions(Action[] actions, MolAtom atom) {
        for (int i = 0; i < actions.length; i++) {
            // Null slots are skipped, and every other slot must hold a ChargeAction or the cast
            // throws ClassCastException.
            if (actions[i] != null) {
                ((ChargeAction)actions[i]).setAtom(atom);
            }
        }
    }

    /**
     * Creates a local instance for the atom under the mouse.
     * <br><b>(after a right click on the canvas)</b>
     */
    @Override
    public Action createLocalInstance(Context context) {
        MolAtom atom = lookupAtom(context, false);
        // Returns null, meaning no popup, when no atom is under the mouse or the atom is an
        // S-group atom.
        return (atom != null && !isSGroupAtom(atom)) ? createLocalInstance(atom) : null; 
    }

    /** 
     * Creates the array of the available ChargeActions.
     */
    private ChargeAction[] createChargeActions() {
        List list = new ArrayList();
        // Counts down so the most negative charge comes first.
        for (int i = MAX_CHARGE; i >= 1; i--) {
            list.add(createChargeAction(-i));
        }
        list.add(createChargeAction(0));
        for (int i = 1; i <= MAX_CHARGE; i++) {
            list.add(createChargeAction(i));
        }
        list.add(createChargeAction(Integer.MAX_VALUE));
        return (ChargeAction[])list.toArray(new ChargeAction[list.size()]);
    }
    
    /**
     * Creates a ChargeAction.
     */
    private ChargeAction createChargeAction(int charge) {
        return new ChargeAction(getPanel(), charge);
    }

}
