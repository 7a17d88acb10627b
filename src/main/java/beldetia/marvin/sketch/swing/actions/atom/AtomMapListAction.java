/*
 * Supplies atom map entries for one atom: MapActions for 0, for 1 to MAX_MAP_NUMBER and for a
 * final Integer.MIN_VALUE, seven in all with MAX_MAP_NUMBER 5. updateActions re-points the same
 * entries at each new selection, and createActions delegates to it so the atom is set in one
 * place. A right-click popup appears only for an atom that reports isMappable.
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

public class AtomMapListAction extends AbstractDynamicAction implements PopupActionProvider {
    
    private static final int MAX_MAP_NUMBER = 5;
    
    /**
     * Creates an AtomMapListAction.
     */
    public AtomMapListAction() {
    }
    
    /**
     * Creates a global AtomMapListAction.
     */
    public AtomMapListAction(SketchPanel panel) {
        super(panel);
    }

    /**
     * Creates MapActions.
     */
    @Override
    protected Action[] createActions(Object selection) {
        List list = new ArrayList();
        
        list.add(new MapAction(getPanel(), 0));
        for (int i = 1; i <= MAX_MAP_NUMBER; i++) {
            list.add(new MapAction(getPanel(), i));
        }
        list.add(new MapAction(getPanel(), Integer.MIN_VALUE));
        return updateActions((Action[])list.toArray(new Action[list.size()]), selection); 
    }

    /**
     * Returns the selected atom.
     */
    @Override
    protected Object getSelection() {
        return getSelectedAtom(false);
    }

    /**
     * Sets the atom in the MapActions.
     */
    @Override
    protected Action[] updateActions(Action[] actions, Object selection) {
        // Every element must be a MapAction or the cast throws ClassCastException, and a null
        // selection is passed on as null.
        for (int i = 0; i < actions.length; i++) {
            ((MapAction)actions[i]).setAtom((MolAtom)selection);
        }
        return actions;
    }
    
    /**
     * Creates a local instance for the atom under the mouse.
     * <br><b>(after a right click on the canvas)</b>
     */
    @Override
    public Action createLocalInstance(Context context) {
        MolAtom atom = lookupAtom(context, false);
        // Returns null, meaning no popup, when no atom is under the mouse or the atom is not
        // mappable.
        return (atom != null && atom.isMappable()) ? createLocalInstance(atom) : null; 
    }
}
