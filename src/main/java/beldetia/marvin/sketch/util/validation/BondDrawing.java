package beldetia.marvin.sketch.util.validation;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.sgroup.SgroupAtom;

/**
 * Utility methods related to drawing and editing bonds.
 */
public class BondDrawing {
    
    /**
     * Checks whether a bond is allowed to be drawn from such an atom.
     * <ul>
     * <li>It is not allowed to start a bond from an atom with atomic number 138.</li>
     * <li>It is allowed to be bonded to an abbreviation only if it has a
     * free attachment point.</li>
     * </ul>
     * 
     * @param ma the atom to be checked 
     * @return true if a bond can be started from the atom
     * @see AtomEditing#isValidReplacement(MolAtom, MolAtom)
     */
    public static boolean isAllowedFrom(MolAtom ma){
        // Sgroup atoms are decided here, before the atomic number test.
        if (ma instanceof SgroupAtom){
            return (((SgroupAtom)ma).getSgroup()).getFreeAttachAtoms().length != 0;
        }
        // R-group attachment points may not start a bond.
        if (ma.getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT){
            return false;
        }
        return true;
    }
    
    /**
     * Checks whether there is at least one aromatic type bond in the graph.
     * 
     * @param mg graph to check
     * @return true if the graph contains at least one aromatic type bond
     */
    public static boolean isAromatic(MoleculeGraph mg){
        // The graph union is searched, so bonds of every fragment count; the search stops at the
        // first aromatic bond.
        MoleculeGraph gu = mg.getGraphUnion();
        for (int ii=0 ; ii < gu.getBondCount() ; ii++){
            if (gu.getBond(ii).getType() == MolBond.AROMATIC){
                return true;
            }
        }
        return false;
    }

}
