package beldetia.marvin.sketch.swing.modules.attachmentpointchooser;

import beldetia.struc.Sgroup;

/**
 * Prepares an {@link Sgroup} for a use case
 * like choosing from attachment points.
 *
 */
public interface SGroupPreparator {

    /**
     * OccupiedAttachmentPointRemover returns a prepared copy and rejects non-superatom groups.
     */
    public Sgroup preparateSgroup(Sgroup sgroup);
    
}
