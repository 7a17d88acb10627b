/*
 * Removes an Sgroup attachment point from one atom through the sketch canvas, acting on the
 * selected atom or on the atom under a popup context. The enabling rule is the same as for adding:
 * the atom must be non-null and lie in some Sgroup of the editor's molecule. For a popup,
 * createLocalInstance returns null when the context yields no atom; otherwise it hands the atom to
 * createLocalInstanceIfEnabled.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;

import javax.swing.Action;

/**
 * Action class for removing Sgroup attachment points.
 *
 */
public class RemoveSgroupAttachmentPointAction
        extends AbstractSelectionAction
        implements PopupActionProvider {

    public RemoveSgroupAttachmentPointAction() {
        super();
    }

    public RemoveSgroupAttachmentPointAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    public Action createLocalInstance(Context context) {
        final MolAtom a = lookupAtom(context, false);
        // A null return means the popup context has no atom.
        return a != null ? createLocalInstanceIfEnabled(a) : null;
    }

    @Override
    protected Object getSelection() {
        return getSelectedAtom(false);
    }
    
    @Override
    protected void actionPerformed(Object selection) {
        MolAtom a = (MolAtom)selection;
        getPanel().getCanvas().removeSgroupAttachmentPointOn(a);
    }
    
    @Override
    protected boolean isEnabledFor(Object selection) {
        MolAtom a = (MolAtom)selection;
        // Checks only that the atom is inside an Sgroup, not that it already has an attachment
        // point.
        return a != null && getEditor().getMol().findSgroupContaining(a) != null;
    }
    
}
