/*
 * Opens the molecule property editor for the whole edited molecule. It is enabled only when no
 * atoms are selected, or when every atom is selected.
 */
package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchChangeEvent;
import beldetia.marvin.sketch.swing.actions.AbstractContextAction;
import beldetia.struc.MolAtom;

import java.awt.event.ActionEvent;

public class EditMoleculePropertiesAction extends AbstractContextAction {
    private static final long serialVersionUID = -7742660096595527513L;

    /**
     * An atom counts as selected if its flag is set or the selection molecule contains it. The
     * first unselected atom returns false, and an empty atom array yields true.
     */
    private boolean isAllAtomsSelected() {
        for (MolAtom atom : getEditor().getMol().getAtomArray()) {
            if (!atom.isSelected() && !getEditor().getSelectionMolecule().contains(atom)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        getPanel().showMoleculePropertyEditorDialog(getEditor().getMol());
    }

    @Override
    public void stateChanged(SketchChangeEvent e) {
        setEnabled(getEditor().getSelectionMolecule() == null || 
                   getEditor().getSelectionMolecule().isEmpty() || 
                   isAllAtomsSelected());
    }
}
