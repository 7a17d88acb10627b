/*
 * Supplies R-group entries for one atom: RGroupActions for 0, for 1 to MAX_RGROUP_INDEX and for a
 * final Integer.MIN_VALUE, seven in all with MAX_RGROUP_INDEX 5. updateActions re-points the same
 * entries at each new selection, and createActions delegates to it so the atom is set in one
 * place. Unlike the map and charge lists, it calls getSelectedAtom() and lookupAtom(context)
 * without the false argument and adds no filter of its own.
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

public class AtomRGroupListAction extends AbstractDynamicAction implements PopupActionProvider {
    
    private static final int MAX_RGROUP_INDEX = 5;
    
    /**
     * Creates an AtomRGroupListAction.
     */
    public AtomRGroupListAction() {
    }
    
    /**
     * Creates a global AtomRGroupListAction.
     */
    public AtomRGroupListAction(SketchPanel panel) {
        super(panel);
    }

    /**
     * Creates RGroupActions.
     */
    @Override
    protected Action[] createActions(Object selection) {
        List list = new ArrayList();
        
        list.add(new RGroupAction(getPanel(), 0));
        for (int i = 1; i <= MAX_RGROUP_INDEX; i++) {
            list.add(new RGroupAction(getPanel(), i));
        }
        list.add(new RGroupAction(getPanel(), Integer.MIN_VALUE));
        return updateActions((Action[])list.toArray(new Action[list.size()]), selection); 
    }

    /**
     * Returns the selected atom.
     */
    @Override
    protected Object getSelection() {
        return getSelectedAtom();
    }

    /**
     * Sets the atom in the RGroupActions.
     */
    @Override
    protected Action[] updateActions(Action[] actions, Object selection) {
        // Every element must be an RGroupAction or the cast throws ClassCastException, and a null
        // selection is passed on as null.
        for (int i = 0; i < actions.length; i++) {
            ((RGroupAction)actions[i]).setAtom((MolAtom)selection);
        }
        return actions;
    }
    
    /**
     * Creates a local instance for the atom under the mouse.
     * <br><b>(after a right click on the canvas)</b>
     */
    @Override
    public Action createLocalInstance(Context context) {
        MolAtom atom = lookupAtom(context);
        // Returns null, meaning no popup, when no atom is under the mouse.
        return (atom != null) ? createLocalInstance(atom) : null; 
    }
}
