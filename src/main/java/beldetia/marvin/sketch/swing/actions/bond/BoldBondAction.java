package beldetia.marvin.sketch.swing.actions.bond;

import beldetia.marvin.sketch.BondSM;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionToggleAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import javax.swing.Action;

/**
 * Bold style command.
 */
public class BoldBondAction extends AbstractSelectionToggleAction
                            implements PopupActionProvider {
    
    public BoldBondAction() {
        // Note that a BoldAction is enabled only if the 
        // selection contains a bond.
        super(false);
    }

    /**
     * Creates a new instance for the active selection in the Document.
     */
    public Action createLocalInstance(Context context) {
        MSelectionDocument doc =
            (MSelectionDocument)context.lookup(MSelectionDocument.class);
        
        // Do not create action instance for structure that can
        // not be bolded.
        if (doc != null && isBondTypeAllowed()) {
            // Works on the document's main molecule graph, not on the panel selection.
            MoleculeGraph moleculeGraph = doc.getMainMoleculeGraph();
            return createLocalInstance(moleculeGraph);
        }
        
        return null;
    }
    
    /**
     * Sets the "Bold" bond flag for all bonds in a molecule graph.
     * 
     * @param moleculeGraph
     *        the molecule graph containing the bonds.
     */
    protected void setBondFlagForAll(MoleculeGraph moleculeGraph) {
        // History is switched off so all bond changes form a single history step. It is restored,
        // and historize runs, in finally even if a bond update throws.
        boolean saveHistorizeEnabled = getEditor().setHistorizeEnabled(false);
        try {
            // The direction is fixed once before the loop: it clears if every bond is already bold
            // and sets otherwise. Checking inside the loop would flip as bonds change.
            boolean bondFlagSolid = !isSelected(moleculeGraph);
            for (int i = 0; i < moleculeGraph.getBondCount(); i++) {
                setBondFlag(moleculeGraph.getBond(i), bondFlagSolid);
            }
        } finally {
            getEditor().setHistorizeEnabled(saveHistorizeEnabled);
            getEditor().historize();
        }
    }
    
    /**
     * Sets the "Bold" bond flag on a {@link beldetia.struc.MolBond}.
     *
     * @param bond
     *        The {@code MolBond} on which the "Bold" bond flag is to be set.
     * @param bondFlagSolid
     *        Whether the bond flag shall be set or not.
     */
    protected void setBondFlag(MolBond bond, boolean bondFlagSolid) {
        int flg = bond.getFlags();
        int b = flg & MolBond.TYPE_MASK;
        int rc = flg & 0x230;
        int rdraw = flg & MolBond.TOPOLOGY_MASK;
        // Bonds that are already bold are left untouched when setting.
        if (bondFlagSolid && !bond.isBold()) {
            // Bonds other than plain single, double or aromatic ones
            // are replaced by a bold bond
            if (flg != 1 && flg != 2 && flg != 4) {
                getEditor().ungroupSgroupOf(bond);
                if (b == 4 && rc == 16 && rdraw == 0) {
                    bond.setFlags(1073741828);
                } else {
                    bond.setFlags(1073741825);
                }
            } else {
                // Plain single, double or aromatic bonds keep all their flags and only gain the
                // BOLD bit.
                bond.setFlags(MolBond.BOLD | flg);
            }

            MolAtom a1 = bond.getAtom1();
            MolAtom a2 = bond.getAtom2();
            // Both end atoms are rechecked because the bond flags may have changed.
            a1.valenceCheck();
            a2.valenceCheck();
        } else if (!bondFlagSolid) {
            // Clearing keeps only the TYPE_MASK bits, so every other flag bit is dropped, not only
            // BOLD.
            bond.setFlags(b);
        }
    }
    
    /**
     * Returns {@code true} if all bonds contained by a molecule graph 
     * are set to "Bold", {@code false} otherwise. In other words, if even
     * one bond is not set to "Bold" among the bonds contained by a 
     * molecule graph then the method returns {@code false}.
     * 
     * @param sel
     *        Result of #{@code getSelection}.
     * @return 
     *        {@code true} if all bonds contained by a molecule graph are set 
     *        to "Bold", {@code false} otherwise.
     */
    @Override
    protected boolean isSelected(Object sel) {
        if (sel == null) {
            return false;
        }
        
        MoleculeGraph moleculeGraph = (MoleculeGraph) sel;
        int bondCount = moleculeGraph.getBondCount();
        // A graph with no bonds counts as all bold. isEnabledFor keeps such graphs disabled.
        for (int i = 0; i < bondCount; i++) {
            if (!moleculeGraph.getBond(i).isBold()) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Returns the current selection on the current molecule.
     *
     * @return
     *        the reference of the currently selected {@link MoleculeGraph}.
     */
    @Override
    protected Object getSelection() {
        return getSelectionMolecule();
    }
    
    /**
     * Returns {@code true} if the current selected {@code MoleculeGraph}s of
     * the panel if it has at least one bond inside, otherwise {@code false}.
     *
     * @param sel
     *        Result of #{@code getSelection}.
     * @return
     *        {@code false} if {@code sel} is null for the query is superfluous,
     *        {@code false} if the current selected {@code MoleculeGraph}s of
     *                      the panel has no bonds inside,
     *        otherwise {@code true}.
     */
    @Override
    protected boolean isEnabledFor(Object sel) {
        // Enabled only for a graph with at least one bond when the editor allows the bold bond
        // type.
        return (sel != null && isBondTypeAllowed() &&
                ((MoleculeGraph) sel).getBondCount() > 0);
    }
    
    private boolean isBondTypeAllowed() {
        // A one-bond probe molecule is built on each call only to ask the editor whether it is
        // allowed. A null editor disables the action.
        Molecule bondMol = BondSM.createBondMol(1073741825);        
        return (getEditor() != null && getEditor().isAllowed(bondMol));
    }
    
    /**
     * Bolds the selected atoms and/or bonds.
     *
     * @param sel 
     *        the currently selected {@code MoleculeGraph}.
     */
    @Override
    protected void actionPerformed(Object sel) {
        setBondFlagForAll((MoleculeGraph) sel);        
        // Controls are refreshed after the flags change.
        getPanel().updateControls();
    }
}
