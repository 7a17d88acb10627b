package beldetia.marvin.sketch;

import beldetia.struc.MPoint;
import beldetia.struc.MoleculeGraph;

import java.awt.Graphics2D;

/**
 * The object under the pointer: an atom, a bond, an atom pair, an S-group
 * or a graphics object.
 */
public interface PointedObject {

    /**
     * Highlights the object.
     *
     * @param g       the graphics to paint on
     * @param mode    the current sketch mode
     * @param curjoin the join of the current fragment, or null
     * @param piece   the molecule of the current fragment, or null
     * @param editor  the editor
     * @return the join to highlight after this, or null
     */
    MolJoin highlightMe(Graphics2D g, SketchMode mode, MolJoin curjoin, MoleculeGraph piece,
            MolEditor editor);

    /**
     * Returns the atom, bond, atom pair, S-group or object pointed.
     */
    Object getContainedObject();

    /**
     * Returns a point that follows the pointed object, or null.
     */
    MPoint getContainedObjectMPointerPos();
}
