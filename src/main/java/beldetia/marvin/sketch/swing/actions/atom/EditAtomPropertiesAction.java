/*
 * Action that opens the panel's atom property editor dialog for an atom. The atom comes from the
 * current selection, or from a popup context through a local instance. The action is enabled
 * whenever the selection is a MolAtom.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;

import javax.swing.Action;

public class EditAtomPropertiesAction extends AbstractSelectionAction implements PopupActionProvider
{

	private static final long serialVersionUID = 1382618263639418338L;

	public EditAtomPropertiesAction () {}
	
	public EditAtomPropertiesAction (SketchPanel panel) {
		super(panel);
	}
	
	/* (non-Javadoc)
	 * @see beldetia.marvin.uif.action.PopupActionProvider#createLocalInstance(beldetia.marvin.uif.action.Context)
	 */
	public Action createLocalInstance(Context popupContext) {
		MolAtom atom = lookupAtom (popupContext,false);
		// When the popup context holds no atom, null is returned and no local action is offered.
		return atom != null ? createLocalInstance(atom) : null;
	}
	
	public void actionPerformed (Object obj) {
		// The cast relies on the object being a MolAtom, which is exactly what isEnabledFor checks
		// for.
		getPanel().showAtomPropertyEditorDialog ((MolAtom)obj);
	}
	
	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.swing.actions.AbstractSelectionAction#getSelection()
	 */
	protected Object getSelection () {
		return getSelectedAtom (false);
	}
	
	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.swing.actions.AbstractSelectionAction#isEnabledFor(java.lang.Object)
	 */
	protected boolean isEnabledFor (Object obj) {
		// Any selection that is not a MolAtom, including null, disables the action.
		return obj != null && obj instanceof MolAtom;
	}

}
