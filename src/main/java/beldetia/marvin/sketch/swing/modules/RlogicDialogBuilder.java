package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.rlogic.DefaultRlogicDialog;
import beldetia.struc.MoleculeGraph;

/**
 * factory for RlogicDialogs
 * 
 *
 */
public class RlogicDialogBuilder {
	
	/**
	 * builds an rlogic dialog
	 * 
	 * @param sketchPanel The sketcher panel that is attached to the dialog.
	 * @param molecule The molecule data as a MoleculeGraph.
	 * 
	 * @return An instance of RlogicDialog
	 */
	public static RlogicDialog buildRlogicDialog(SketchPanel sketchPanel, MoleculeGraph molecule) {
		// This always returns the default implementation. Callers depend only on the RlogicDialog
		// interface, so changing the implementation needs no caller changes.
		return new DefaultRlogicDialog(sketchPanel, molecule);
	}
}
