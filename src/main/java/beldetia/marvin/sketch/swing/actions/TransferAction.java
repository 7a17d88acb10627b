package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.common.swing.MoleculeProvider;

import java.awt.event.ActionEvent;

/**
 * Hands the panel's structure to the molecule provider that asked for it
 * (such as the sketcher that opened this one for a substituent); without a
 * provider it does nothing.
 */
public class TransferAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e) {
        MoleculeProvider provider = getPanel().getMoleculeProvider();
        if (provider != null) {
            provider.setMolecule(0, getPanel().getMol(), true);
        }
    }
}
