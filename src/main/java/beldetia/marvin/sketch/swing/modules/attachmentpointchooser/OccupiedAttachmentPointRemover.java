/*
 * Prepares a superatom group for the chooser. It builds a new molecule from the group, takes that
 * molecule's first sgroup, and removes every attachment point the original group does not list as
 * free. Attachment points are then recalculated so the result reflects the removals.
 */
package beldetia.marvin.sketch.swing.modules.attachmentpointchooser;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.List;

public class OccupiedAttachmentPointRemover implements SGroupPreparator{

    @Override
    public SuperatomSgroup preparateSgroup(Sgroup sgroup) {
        // Any non-superatom group is rejected with IllegalArgumentException instead of being
        // passed through.
        if(!(sgroup instanceof SuperatomSgroup)){
            throw new IllegalArgumentException("Only SuperAtomSgroups can be given to OccupiedAttachmentPointRemover");
        }
        return removeOccupiedPoints((SuperatomSgroup)sgroup);
    }


    private SuperatomSgroup removeOccupiedPoints(SuperatomSgroup sgroup) {
        SuperatomSgroup copy = createMoleculeCopy(sgroup);
        for (Integer order : findOccupiedOrders(copy,sgroup)) {
            copy.removeAttachmentPoint(order);
        }
        // Runs after all removals so the recalculated points reflect the reduced set.
        copy.calculateAttachmentPoints();
        return copy;
    }

    /**
    * Returns the attachment point orders of the first group
    * that are not among the free attachment point orders
    * of the second group.
    */
    private List<Integer> findOccupiedOrders(SuperatomSgroup copy, SuperatomSgroup original) {
        // For example, if the copy's orders are [1, 2, 3] and the original's free orders are [2],
        // the result is [1, 3], and those two points are removed.
        List<Integer> result = copy.getAttachmentPointOrders();
        result.removeAll(original.getFreeAttachmentPointOrders());
        return result;
    }
    
    private SuperatomSgroup createMoleculeCopy(SuperatomSgroup sgroup){
        Molecule mol = sgroup.createMolecule();
        return (SuperatomSgroup)mol.getSgroup(0);
    }

}
