package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.struc.Molecule;

/**
 * Action that activates a sketch tool with the {@code radical} property of the
 * created {@code MolAtom} set to an integer parameter.
 *
 * @see RadicalAction
 */
public final class FreeRadicalAction extends RadicalAction implements EnumeratedAction {


	@Override
	public int[][] getValues() {
		// Each pair is {radical, electronProp} as read by setValue. A new array is built on every
		// call, so callers may modify it.
		int[][] values = {
				{1, -4},
				{0, -3},
				{1, -3},
				{2, -3},
				{11, -3},
				{4, -3},
		};
		return values;
	}


	/**
	 * Sets the parameter of this Action.
	 *
	 * @param values the parameter of this Action.
	 * values[0]=theRadical. values[1]=electronProp
	 */
	public void setValue(int[] values) {
		// Reads indexes 0 and 1, so a shorter array throws ArrayIndexOutOfBoundsException.
		atom = createRadical(values[0]);
		atom.setElectronProp(values[1]);
		mol = new Molecule();
		mol.add(atom);
	}


	@Override
	public void setValue(Object values) {
		setValue((int[]) values);
	}

}
