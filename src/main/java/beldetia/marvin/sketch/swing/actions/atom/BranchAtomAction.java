package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;

import javax.swing.Action;

/**
 * Branches the selected atom through the canvas. Atoms for which isRGroup or isLP holds are never
 * eligible, and the editor decides the rest through isBranchable.
 */
public class BranchAtomAction extends AbstractSelectionAction implements PopupActionProvider
{
	/**
   * Constructs a new BranchAtomAction that applies itself to the selected 
   * atom.
	 */
	public BranchAtomAction () {}

	/**
	 * Constructs a new BranchAtomAction that applies itself to the selected
   * atom on the viewed molecule of the given <code>SketchPanel</code>.
   * 
	 * @param panel the <code>SketchPanel</code> to operate on
	 */
  public BranchAtomAction(SketchPanel panel) 
  {
    // Only this constructor sets the enabled state from the panel's current selection; the
    // no-argument one does not.
    super(panel);
    //update the enabled state based on the inical selection
    stateChanged();
	}
  
  /* (non-Javadoc)
   * @see beldetia.marvin.sketch.swing.actions.AbstractSelectionAction#isEnabledFor(java.lang.Object)
   */
  protected boolean isEnabledFor(Object selection) {
    MolAtom atom = (MolAtom) selection;
		// The null check must come first, because the later tests read from the atom.
		return atom != null && !isRGroup (atom)  && !isLP (atom) && getPanel().getEditor().isBranchable(atom);
  }
  
  /* (non-Javadoc)
   * @see beldetia.marvin.sketch.swing.actions.AbstractSelectionAction#getSelection()
   */
  protected Object getSelection() {
    return getSelectedAtom (false);
  }
	
	protected void actionPerformed (Object selection) {
		MolAtom atom = (MolAtom) selection;
    getPanel().getCanvas().doBranchAtom (atom);
	}
	
	/* (non-Javadoc)
	 * @see beldetia.marvin.uif.action.PopupActionProvider#createLocalInstance(beldetia.marvin.uif.action.Context)
	 */
	public Action createLocalInstance(Context popupContext) {
		MolAtom atom = lookupAtom(popupContext,false);
		// Returns null, so no popup entry appears, when the popup was not opened over an atom.
		return atom != null ? createLocalInstance(atom) : null;
	}
}
