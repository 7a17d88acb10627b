package beldetia.marvin.sketch.swing.actions.bond;

import beldetia.marvin.sketch.swing.actions.AbstractSelectionToggleAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import javax.swing.Action;

/**
 * Reacting center command for bonds.
 */
public final class BondReactingCenterAction 
                extends AbstractSelectionToggleAction
                implements PopupActionProvider, EnumeratedAction {
    
    private int reactingCenter;

    public BondReactingCenterAction() {
        super(true);
    }
    
    public Integer[] getValues() {
        // Each code is written into the REACTING_CENTER_MASK bits of every bond; 0 clears them.
        return new Integer[] {
            4096,
            8192,
            12288,
            16384,
            20480,
            0,
        };
    }    
    
    public void setValue(Integer value) {
        this.reactingCenter = value;
    }
    
    /**
     * <p>For every {@code MolBond} of specified {@code Object} change flags
     * according to the given parameter.</p>
     * <p>Bond flags are only changed in the reacting center bits.</p>
     * 
     * @param sel
     *        the specified {@code Object} which is a {@code MoleculeGraph}.
     */
    @Override
    protected void actionPerformed(Object sel) {
        MoleculeGraph moleculeGraph = (MoleculeGraph) sel;
        // History is switched off so all bond changes form a single history step. It is restored,
        // and historize runs, in finally even on failure.
        boolean saveHistorizeEnabled = getEditor().setHistorizeEnabled(false);
        try {
            for (int i = 0; i < moleculeGraph.getBondCount(); i++) {
                MolBond b = moleculeGraph.getBond(i);
                // Only the reacting-center bits are replaced; all other flag bits of the bond are
                // kept.
                int flags = BitUtil.replaceBits(
                                        b.getFlags(),
                                        MolBond.REACTING_CENTER_MASK,
                                        reactingCenter);
                getCanvas().setBondFlags(b, flags);
            }
        } finally {
            getEditor().setHistorizeEnabled(saveHistorizeEnabled);
            getEditor().historize();
        }
    }
    
    /**
     * Returns {@code true} if {@code MoleculeGraph} contains at least one
     * MolBond and every <strong>MolBond</strong> of specified Object is
     * reacting center state concides with the given one, otherwise
     * {@code false}.
     *
     * @param sel
     *        Result of #{@code getSelection}.
     * @return
     *        {@code true} if {@code MoleculeGraph} contains at least one
     *        MolBond and every <strong>MolBond</strong> of specified Object is
     *        reacting center state concides with the given one, otherwise
     *        {@code false}.
     */
    @Override
    protected boolean isSelected(Object sel) {
        // If no bond is selected then the command is not active.
        if (!isEnabledFor(sel)) {
            return false;
        }
        
        MoleculeGraph moleculeGraph = (MoleculeGraph)sel;
        if (moleculeGraph.getBondCount() == 0) {
            return false;
        }
        for (int i = 0; i < moleculeGraph.getBondCount(); i++) {
            MolBond bond = moleculeGraph.getBond(i);
            // Requires an exact match of the masked bits, so a bond whose bits only overlap the
            // chosen code does not count.
            int flags = BitUtil.andBits(
                                    bond.getFlags(), 
                                    MolBond.REACTING_CENTER_MASK);
            if (flags != reactingCenter) {
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    protected Object getSelection() {
        return getSelectionMolecule();
    }

    /**
     * Returns {@code true} if the specified Object is an instance 
     * of {@code MoleculeGraph} and it has at least one bond inside,
     * otherwise {@code false}.
     *
     * @param sel
     *        Result of #{@code getSelection}.
     * @return
     *        {@code true} if the specified Object is an instance 
     *        of {@code MoleculeGraph} and it has at least one bond inside,
     *        otherwise {@code false}.
     */
    @Override
    protected boolean isEnabledFor(Object sel) {
        // instanceof also rejects null. An empty graph disables the action.
        return sel instanceof MoleculeGraph 
                    && ((MoleculeGraph) sel).getBondCount() > 0;
    }
    
    @Override
    public Action createLocalInstance(Context context) {
        MSelectionDocument doc = 
                (MSelectionDocument) context.lookup(MSelectionDocument.class);
        if (doc == null) {
            return null;
        }
        // The main molecule graph of the document is used, not the panel selection.
        MoleculeGraph moleculeGraph = doc.getMainMoleculeGraph();
        return createLocalInstance(moleculeGraph);
    }    
    
    public void setValue(Object value) {
        setValue((Integer)value);
    }      
}
