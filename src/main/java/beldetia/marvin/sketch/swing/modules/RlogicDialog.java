package beldetia.marvin.sketch.swing.modules;

import beldetia.struc.MoleculeGraph;

/**
 * A generic interface for rlogic dialogs
 * 
 *
 */
public interface RlogicDialog {
	
	/**
	 * shows the rlogic dialog
	 */
	public void show();
	
	/**
	 * Sets the molecule represented by the dialog.
	 * 
	 * @param molecule
	 */
	public void setMol(MoleculeGraph molecule);

}
