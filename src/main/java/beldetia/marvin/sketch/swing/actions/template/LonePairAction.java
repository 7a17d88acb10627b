/*
 * Activates an atom tool whose atom carries a lone-pair electron property chosen through setValue.
 * setValue builds both the atom given to AtomSM and a one-atom molecule that update passes to the
 * editor's isAllowed check, so it must run before createSketchMode or update. isModeSelected
 * matches the editor's current AtomSM atom against this atom.
 */
package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Action that activates the lone pair sketch tool.
 */
public class LonePairAction extends AbstractSketchModeAction implements EnumeratedAction {

	private MolAtom atom;

    private Molecule mol;


	public Integer[] getValues() {
	    // Each entry becomes the electron property of the created atom.
	    return new Integer[]{-1,0,1,2,3,4};
	}


	public void setValue(Integer value) {
		atom = atomWithElectronProp(value.intValue());
		mol = new Molecule();
		mol.add(atom);
	}

	private static MolAtom atomWithElectronProp(int p){
		MolAtom atom = new MolAtom(0);
		atom.setElectronProp(p);
		return atom;
	}

	protected SketchMode createSketchMode() {
		return new AtomSM(getEditor(), atom);
	}


	@Override
	protected void update() {
		super.update();
		setEnabled(isLonePairAllowed());
	}

    private boolean isLonePairAllowed(){
       return getEditor().isAllowed(mol);
    }


	@Override
	protected boolean isModeSelected() {
		final SketchMode sketchMode = getEditor().getSketchMode();
		if (!(sketchMode instanceof AtomSM)) {
			return false;
		}
		final MolAtom current = ((AtomSM) sketchMode).getAtom();
		// atomsMatch does not compare electron properties, so this extra test tells lone-pair
		// variants apart, e.g. values 1 and 2.
		return Utils.atomsMatch(current, atom) &&
				atom.getElectronProp() == current.getElectronProp();

	}

    @Override
	public void setValue(Object value) {
		setValue((Integer) value);
	}
}
