package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Action that activates a sketch tool with the {@code radical} property of the
 * created {@code MolAtom} set to an integer parameter.
 *
 * @see FreeRadicalAction
 */
public class RadicalAction extends AbstractSketchModeAction implements EnumeratedAction {

	/**
	 * Protected so FreeRadicalAction's setValue can replace atom and mol directly.
	 */
	protected MolAtom atom;

	protected Molecule mol;

	public int[][] getValues() {
		// Pairs are {radical, electronProp}. FreeRadicalAction overrides this with its own list.
		int[][] values = {
				{1, -2},
				{0, -3},
				{1, -3},
		};
		return values;
	}


    /**
     * Sets the parameter of this Action.
     *
     * @param values the parameter of this Action.
     * values[0]=the radical. values[1]=electronProp
     */
    public void setValue(int[] values) {
		// Reads indexes 0 and 1, so a shorter array throws ArrayIndexOutOfBoundsException. atom
		// and mol are replaced together.
		atom = createRadical(values[0]);
		atom.setElectronProp(values[1]);
		mol = new Molecule();
		mol.add(atom);
    }

	protected static MolAtom createRadical(int radical){
    	// Atomic number 0 makes Utils.atomsMatch also compare valence and query properties.
    	MolAtom atom = new MolAtom(0);
		atom.setRadical(radical);
		return atom;
	}


    protected SketchMode createSketchMode() {
        return new AtomSM(getEditor(), atom);
    }


    @Override
    protected void update() {
    	super.update();
        setEnabled(isRadicalAllowed());
    }
    
    private boolean isRadicalAllowed(){
       return getEditor().isAllowed(mol);
    }


	@Override
	protected boolean isModeSelected() {
		final SketchMode sketchMode = getEditor().getSketchMode();
		if (!(sketchMode instanceof AtomSM)) {
			return false;
		}
		MolAtom atom = ((AtomSM)sketchMode).getAtom();
		// The electron property is outside atomsMatch, so it is checked here along with valence,
		// query-property presence and radical.
		return Utils.atomsMatch(atom, this.atom) &&
				this.atom.getValenceProp() == atom.getValenceProp() &&
				this.atom.hasQProps() == atom.hasQProps() &&
				this.atom.getRadical() == atom.getRadical() &&
				this.atom.getElectronProp() == atom.getElectronProp();

	}


    public void setValue(Object values) {
        setValue((int[]) values);
    }
}
