/*
 * Toggle action that marks or unmarks an atom as an attachment point, taking the atom either from
 * the current selection or from a popup context and handing the change to the panel's canvas. The
 * action shows as selected when the atom's getAttach value is nonzero.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionToggleAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;

import javax.swing.Action;

public class AttachmentPointAction extends AbstractSelectionToggleAction implements PopupActionProvider {
	
    
	public AttachmentPointAction() {
        super(false);
    }

    public AttachmentPointAction(SketchPanel panel) {
		super(panel, false);
	}

	@Override
	protected boolean isSelected(Object target) {
		MolAtom atom = (MolAtom) target;
		// isEnabledFor runs first, so a null target short-circuits before getAttach is called. Any
		// nonzero attach value counts as selected.
		return isEnabledFor(target) && atom.getAttach() != 0;
	}

	@Override
	protected boolean isEnabledFor(Object target) {
		return (MolAtom)target != null ;
	}

	@Override
	protected void actionPerformed(Object target) {
		MolAtom atom = (MolAtom) target;
		getPanel().getCanvas().toggleAtomAttachmentPoint(atom);
	}

	@Override
	protected Object getSelection() {
		return getSelectedAtom(false);
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.uif.action.PopupActionProvider#createLocalInstance(beldetia.marvin.uif.action.Context)
	 */
	@Override
	public Action createLocalInstance(Context popupContext) {
		MolAtom atom = lookupAtom(popupContext, false);
		// With no atom in the popup context, no action is offered. A found atom is passed on to
		// createLocalInstanceIfEnabled.
		return atom != null ? createLocalInstanceIfEnabled(atom) : null;
	}

}
