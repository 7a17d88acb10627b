/*
 * Lists R-group attachment point orders for the selected atom and rebuilds them on every update,
 * since the range depends on the atom's parent molecule. A none entry with value 0 comes first.
 * Then it adds one entry per order from 1 to that molecule's getMaxRgroupAttachmentPointOrder,
 * labelled with the number. Example: a maximum of 2 gives none, 1 and 2. A maximum of 0 leaves
 * only none, which is returned as an empty array.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractDynamicAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;

public class AtomRgroupAttachmentListAction extends AbstractDynamicAction implements PopupActionProvider {
    
    private static final ResourceBundle resources =
            ResourceBundle.getBundle(AtomRgroupAttachmentListAction.class.getName());
    
    /**
     * Creates an AtomRgroupAttachmentListAction.
     */
    public AtomRgroupAttachmentListAction() {
    }
    
    /**
     * Creates a global AtomRgroupAttachmentListAction.
     */
    public AtomRgroupAttachmentListAction(SketchPanel panel) {
        super(panel);
    }
    
    /**
     * Returns the selected atom.
     */
    @Override
    protected Object getSelection() {
        return getSelectedAtom();
    }
    
    /**
     * Creates RgroupAttachmentActions.
     */
    @Override
    protected Action[] createActions(Object selection) {
        // A null selection gives an empty array, so the menu has no entries.
        if (selection == null) {
            return new Action[0];
        }
        MolAtom atom = (MolAtom)selection;
        List list = new ArrayList();
        
        list.add(new RgroupAttachmentAction(getPanel(), atom,
                                   resources.getString("noneLabel"),
                                   0));
        MoleculeGraph mol = atom.getParent();
        for (int i = 1; i <= mol.getMaxRgroupAttachmentPointOrder(); i++) {
            list.add(new RgroupAttachmentAction(getPanel(), atom, Integer.toString(i), i));
        }
        // A size of 1 means the molecule has no attachment point orders, so the none entry is
        // dropped too.
        return list.size() > 1 ? (Action[])list.toArray(new Action[list.size()]) : new Action[0];
    }
    
    /**
     * Recreates the RgroupAttachmentActions for the selection.
     */
    @Override
    protected Action[] updateActions(Action[] actions, Object selection) {
        return createActions(selection);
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
