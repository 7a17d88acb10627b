package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.MolJoin;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;

import javax.swing.Action;

/**
 * R-group attachment point command.
 *
 * May be used to add an attachment point to atoms that can be bound 
 *
 * This class may be used both in PopupMenu and menu bar because it has
 * both local and shared instances.
 */
public class RgroupAttachmentPointAction extends AbstractSelectionAction 
                                         implements PopupActionProvider {
    public RgroupAttachmentPointAction() {
    }
    
    /**
     * State is computed only here; the no-arg instance has no panel.
     */
    public RgroupAttachmentPointAction(SketchPanel panel) {
        super(panel);
        stateChanged();
    }
    
    @Override
    protected void actionPerformed(Object sel) {
        // Atom can be selected if isEnabledFor(Object) returns true.
        MolAtom atom = (MolAtom)sel;
        getPanel().getCanvas().doAddRgroupAttachmentPoint(atom);
    }    
    
    @Override
    protected Object getSelection() {
        return getSelectedAtom(false);
    }
    
    /**
     * Returns if the current selected atom can be bound to another one.
     * 
     * @param sel
     *        Result of #{@code getSelection}.
     * @return 
     *        {@code true} if the current selected atom can be bound to
     *                     another one,
     *        otherwise {@code false}.
     */
    @Override
    protected boolean isEnabledFor(Object sel) {
        MolAtom atom = (MolAtom)sel;
        // The null check comes first. Atoms that are already attachment points, or that MolJoin
        // says cannot be bound, are excluded.
        return atom != null && !isRgroupAttachmentPoint(atom) && MolJoin.canBeBound(atom);
    }
    
    @Override
    public Action createLocalInstance(Context context) {
        MolAtom atom = lookupAtom(context, false);
        // Without an atom in the context, no local instance is created.
        return atom != null? createLocalInstance(atom) : null;
    }    
}
