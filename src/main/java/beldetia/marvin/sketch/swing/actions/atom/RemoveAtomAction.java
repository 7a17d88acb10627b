package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;

import javax.swing.Action;

/**
 * Removes the selected atom.
 */
public class RemoveAtomAction extends AbstractSelectionAction
                              implements PopupActionProvider {
    
    public RemoveAtomAction() {
    }
    
    public RemoveAtomAction(SketchPanel panel) {
        super(panel);
        stateChanged();
    }

    /**
     * Returns the current selected {@link MolAtom} of the panel, if any.
     * @return
     *        The selected {@link MolAtom}, otherwise {@code null}.
     */
    @Override
    protected Object getSelection() {
        // Unlike RSAction, no normal-atom filter is applied, so any atom kind can be removed.
        return getSelectedAtom(false);
    }
    
    /**
     * Returns true if the specified Object is a {@link MolAtom}.
     *
     * @param sel
     *        Result of #{@code getSelection}.
     * @return 
     *        {@code true} if the specified Object is a {@link MolAtom},
     *        otherwise {@code false}.
     */
    @Override
    protected boolean isEnabledFor(Object sel) {
        // A null selection fails instanceof, so the action is disabled with no atom.
        return (sel instanceof MolAtom);
    }
    
    /**
     * Removes the specified atom.
     * 
     * @param sel 
     *        the current selected atom that will be removed.
     */
    @Override
    protected void actionPerformed(Object sel) {
        MolAtom atom = (MolAtom) sel;
        getPanel().getCanvas().doRemoveAtom(atom);
    }

    @Override
    public Action createLocalInstance(Context context) {
        MolAtom atom = lookupAtom(context, false);
        
        // Without an atom in the context, no local instance is created.
        return atom != null? createLocalInstance(atom) : null;
    }    
}
