package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.actions.AbstractDynamicAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * Builds enhanced stereo items for the selected atom; maxItems sets how many numbered group items
 * each type gets.
 */
public class AtomEnhancedStereoListAction extends AbstractDynamicAction implements PopupActionProvider {

    /** The maximum number of the menu items. */
    public static final int MAX_STEREO_ITEMS = 2;

    /**
     * The maximum enhanced stereo group ID.
     */
    private final int maxItems;

    /**
     * Creates an AtomEnhancedStereoListAction instance.
     */
    public AtomEnhancedStereoListAction(int maxItems) {
        // A value of 0 or less makes both group loops add nothing.
        this.maxItems = maxItems;
    }

    /**
     * Creates an AtomEnhancedStereoListAction with MAX_STEREO_ITEMS group items.
     */
    public AtomEnhancedStereoListAction() {
        this(MAX_STEREO_ITEMS);
    }

    /**
     * Creates the EnhancedStereoActions.
     */
    @Override
    protected Action[] createActions(Object selection) {
        // With maxItems 2 the list is type 0, type 1, type 2 groups 1 and 2, type 2 with -1, type
        // 3 groups 1 and 2, type 3 with -1: 4 + 2 * maxItems = 8 items.
        List list = new ArrayList();

        list.add(createStereoAction(0));
        list.add(createStereoAction(1));
        
        for (int i = 1; i <= maxItems; i++) {
            list.add(createEnhancedStereoAction(2, i));
        }
        list.add(createEnhancedStereoAction(2, -1));
        
        for (int i = 1; i <= maxItems; i++) {
            list.add(createEnhancedStereoAction(3, i));
        }
        list.add(createEnhancedStereoAction(3, -1));

        // Atoms are set through updateActions, so creation and refresh share one path.
        return updateActions((Action[])list.toArray(new Action[list.size()]), selection);
    }

    private EnhancedStereoAction createStereoAction(int type) {
        // -1 is the value for entries without a group number, the same value that closes each
        // group type.
        return createEnhancedStereoAction(type, -1);
    }
    
    private EnhancedStereoAction createEnhancedStereoAction(int type, int value) {
        return new EnhancedStereoAction(getPanel(), type, value);
    }

    /**
     * Returns the selected atom.
     */
    @Override
    protected Object getSelection() {
        return getSelectedAtom();
    }

    /**
     * Sets the atoms in the EnhancedStereoActions.
     */
    @Override
    protected Action[] updateActions(Action[] actions, Object selection) {
        applyAtomToActions(actions, selection);
        return actions;
    }

    private void applyAtomToActions(Action[] actions, Object selection) {
        MolAtom atom = (MolAtom)selection;
        // Every slot is cast and set, so the array must hold only EnhancedStereoActions.
        for (int i = 0; i < actions.length; i++) {
            ((EnhancedStereoAction)actions[i]).setAtom(atom);
        }
    }

    /**
     * Returns a local instance of this action for the atom under the mouse.
     * This action is called after a right click on the canvas.
     */
    @Override
    public Action createLocalInstance(Context context) {
        MolAtom atom = lookupAtom(context);
        // Null when nothing is under the mouse.
        return (atom != null) ? createLocalInstance(atom) : null; 
    }

}
