/*
 * Supplies link node repetition choices for one atom. getSelection and createLocalInstance take
 * the selected or clicked atom, and fall back to getCreationAtom when there is none. They wrap the
 * atom, with a created flag, in a Parameter that createActions unpacks. createActions lists a none
 * entry with count 1, then one entry per upper count up to MAX_REPETITIONS, each labelled with the
 * atom's minimum repetitions as its lower bound. The entries are rebuilt on each update because
 * they depend on that minimum.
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

public class AtomLinkNodeListAction extends AbstractDynamicAction implements PopupActionProvider {

    private static final int MAX_REPETITIONS = 100;
        
    private ResourceBundle resources = ResourceBundle.getBundle(AtomLinkNodeListAction.class.getName());

    /**
     * Creates an AtomLinkNodeListAction.
     */
    public AtomLinkNodeListAction() {
    }
    
    /**
     * Creates a global AtomLinkNodeListAction.
     */
    public AtomLinkNodeListAction(SketchPanel panel) {
        super(panel);
    }

    /**
     * Creates LinkNodeActions.
     */
    @Override
    protected Action[] createActions(Object selection) {
        // A null selection leaves atom null and yields an empty array.
        Parameter parameter = (Parameter)selection;
        MolAtom atom = (parameter != null) ? parameter.atom : null;
        
        // The callers have already dropped null and multicenter atoms, and
        // LinkNodeAction.isLinkable applies a second check here.
        if(atom != null && LinkNodeAction.isLinkable(atom)) {
            List list = new ArrayList();
            list.add(new LinkNodeAction(getPanel(), resources.getString("noneLabel"),
                                        atom, parameter.created, 1));
            int minRepetitions = atom.getMinRepetitions();
            
            // the first item starts above 1 repetition
            int first = minRepetitions;
            // Example: a minimum of 1 starts at 2, giving L1-2 through L1-100. A minimum of 3
            // gives L3-3 through L3-100. A minimum above 100 leaves only the none entry.
            if (first == 1) {
                first++;
            }
            
            for (int i = first; i <= MAX_REPETITIONS; i++) {
                list.add(new LinkNodeAction(getPanel(), "L" + minRepetitions + "-" + i, atom, parameter.created, i));            
            }
            return (Action[])list.toArray(new Action[list.size()]);
        }
        return new Action[0];
    }
    
    private MolAtom getCreationAtom() {
        MoleculeGraph mainMol = getEditor().getSelectionDocument().getMainMoleculeGraph();
        // There is no creation atom when the editor rules out link node creation or the main
        // molecule has exactly one atom.
        if (!getEditor().isLinkNodeCreationPossible() || mainMol.getAtomCount() == 1) {
            return null;
        }
        return getEditor().getMiddleSelectionAtom();
    }

    /**
     * Returns the selected atom, or else the atom for link node creation,
     * wrapped in a parameter.
     * @return  the parameter or <code>null</code> if there is no suitable atom
     */
    @Override
    protected Object getSelection() {
        boolean created = false;
        MolAtom atom = getSelectedAtom(false);
        if (atom == null) {
            // created is set even if the fallback returns null, and isLinkable then rejects the
            // null atom.
            atom = getCreationAtom();
            created = true;
        }
        return isLinkable(atom) ? new Parameter(atom, created) : null;
    }
    
    /**
     * Recreates the LinkNodeActions for the selection.
     */
    @Override
    protected Action[] updateActions(Action[] actions, Object selection) {
        return createActions(selection);
    }
    
    /**
     * Returns a local instance.
     */
    @Override
    public Action createLocalInstance(Context context) {
        boolean created = false;
        MolAtom atom = lookupAtom(context, false);
        if (atom == null) {
            atom = getCreationAtom();
            created = true;
        }
        return (isLinkable(atom)) ? createLocalInstance(new Parameter(atom, created)) : null;
    }
    
    /**
     * Returns true if the atom exists and is not a multicenter atom.
     */
    private boolean isLinkable(MolAtom atom) {
        return atom != null && atom.getAtno() != MolAtom.MULTICENTER;                
    }
    
    /**
     * Carries the atom, and whether it came from getCreationAtom, through the Object-typed
     * selection to createActions.
     */
    private static class Parameter {
        private final MolAtom atom;
        private final boolean created;

        private Parameter(MolAtom atom, boolean created) {
            this.atom = atom;
            this.created = created;
        }
    }
}
