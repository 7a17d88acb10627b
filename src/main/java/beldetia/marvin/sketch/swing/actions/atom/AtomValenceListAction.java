/*
 * Supplies valence entries for one atom: ValenceActions for -1, for 0 and for 1 to MAX_VALENCE,
 * ten in all with MAX_VALENCE 8. updateActions re-points the same entries at each new selection,
 * and createActions delegates to it so the atom is set in one place. The atom comes from
 * getSelectedAtom(false) or lookupAtom(context, false), and S-group atoms get no popup.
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

public class AtomValenceListAction extends AbstractDynamicAction implements PopupActionProvider {

    private static final int MAX_VALENCE = 8;

    /**
     * Creates an AtomValenceListAction.
     */
    public AtomValenceListAction() {
    }

    /**
     * Creates a global AtomValenceListAction.
     */
    public AtomValenceListAction(SketchPanel panel) {
        super(panel);
    }

    /**
     * Creates ValenceActions.
     */
    @Override
    protected Action[] createActions(Object selection) {
        List list = new ArrayList();
        
        // The -1 and 0 entries come first, ahead of the counted range.
        list.add(new ValenceAction(getPanel(), -1));
        list.add(new ValenceAction(getPanel(), 0));
        for (int i = 1; i <= MAX_VALENCE; i++) {
            list.add(new ValenceAction(getPanel(), i));
        }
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
     * Sets the atom in the ValenceActions.
     */
    @Override
    protected Action[] updateActions(Action[] actions, Object selection) {
        // Every element must be a ValenceAction or the cast throws ClassCastException, and a null
        // selection is passed on as null.
        for (int i = 0; i < actions.length; i++) {
            ((ValenceAction)actions[i]).setAtom((MolAtom)selection);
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
        // Returns null, meaning no popup, when no atom is under the mouse or the atom is an
        // S-group atom.
        return (atom != null && !isSGroupAtom(atom)) ? createLocalInstance(atom) : null; 
    }
    
}
