package beldetia.marvin.sketch.swing.actions.bond;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionToggleAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import javax.swing.Action;

/**
 * Toggles the bond stereo search flag on the selection.
 */
public class BondStereoSearchAction extends AbstractSelectionToggleAction
        implements PopupActionProvider {

    public BondStereoSearchAction(SketchPanel panel) {
        super(panel, false);
        stateChanged();
    }

    public BondStereoSearchAction() {
        super(false);
    }

    /**
     * Creates a new instance for the active selection in the Document.
     */
    @Override
    public Action createLocalInstance(Context context) {
        MSelectionDocument doc =
            (MSelectionDocument)context.lookup(MSelectionDocument.class);
        if (doc == null) {
            return null;
        }

        // The main molecule graph of the document is used, not the panel selection.
        return createLocalInstance(doc.getMainMoleculeGraph());
    }

    /**
     * Sets the stereo search flag on all eligible bonds of the selection
     * unless it is already set on all of them; clears it otherwise.
     *
     * @param sel the selected molecule graph
     */
    @Override
    protected void actionPerformed(Object sel) {
        // History is recorded once after all bonds are changed.
        boolean saveHistorizeEnabled = getEditor().setHistorizeEnabled(false);
        try {
            MoleculeGraph mb = (MoleculeGraph)sel;
            // The direction is fixed before the loop: it clears if all eligible bonds already
            // carry STEREO_CARE and sets otherwise.
            boolean allSet = isSelected(sel);
            for (int i = 0; i < mb.getBondCount(); i++) {
                MolBond bond = mb.getBond(i);
                // Only eligible bonds are changed; the other bonds keep their flags.
                if (isStereoBond(bond)) {
                    int flags = bond.getFlags();
                    flags = BitUtil.setBits(
                            flags, MolBond.STEREO_CARE, !allSet);
                    getPanel().getCanvas().setBondFlags(bond, flags);
                }
            }
        } finally {
            getEditor().setHistorizeEnabled(saveHistorizeEnabled);
            getEditor().historize();
        }
    }

    @Override
    protected boolean isSelected(Object sel) {
        if (!isEnabledFor(sel)) {
            return false;
        }
        
        MoleculeGraph mb = (MoleculeGraph)sel;
        if (mb.getBondCount() == 0) {
            return false;
        }
        for (int i = 0; i < mb.getBondCount(); i++) {
            MolBond b = mb.getBond(i);
            // Non-eligible bonds are ignored. The action is selected only when every eligible bond
            // carries STEREO_CARE.
            if (isStereoBond(b) &&
                    !BitUtil.intersects(b.getFlags(),
                            MolBond.STEREO_CARE)) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * 
     * @return
     *      The selected {@link MoleculeGraph}.
     */
    @Override
    protected Object getSelection() {
        return getSelectionMolecule();
    }

    /**
     * Returns {@code true} if the specified Object is a {@code MoleculeGraph}
     * containing at least one eligible bond, otherwise {@code false}.
     *
     * @param sel
     *        Result of #{@code getSelection}.
     * @return
     *        {@code true} if the selection is a {@code MoleculeGraph}
     *                  with at least one eligible bond,
     *        {@code false} otherwise.
     */
    @Override
    protected boolean isEnabledFor(Object sel) {
        if (!(sel instanceof MoleculeGraph)) {
            return false;
        }
        
        MoleculeGraph mb = (MoleculeGraph)sel;
        // Enabled as soon as one eligible bond is found. A graph with no bonds is disabled.
        for (int i = 0; i < mb.getBondCount(); i++) {
            MolBond b = mb.getBond(i);
            if (isStereoBond(b)) {
                return true;
            }
        }
        
        return false;
    }
    
    private boolean isStereoBond(MolBond b) {
        // A bond is eligible when its type is not SINGLE, COORDINATE or SINGLE_OR_AROMATIC.
        return b.getType() != MolBond.SINGLE &&
                b.getType() != MolBond.COORDINATE &&
                b.getType() != MolBond.SINGLE_OR_AROMATIC;
    }

}
