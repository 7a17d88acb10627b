/*
 * Wraps an S-group as a pointed object: it returns the group as its contained object, gives no
 * pointer position, and highlightMe draws nothing and returns the given join unchanged.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MPoint;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;

import java.awt.Graphics2D;

public class SgroupPO implements PointedObject {

    private Sgroup sgroup;
    public boolean isDataLabelPointed = false;

    public SgroupPO(Sgroup sgroup) {
        this.sgroup = sgroup;
    }

    public Sgroup getSgroup() {
        return sgroup;
    }

    public MolJoin highlightMe(Graphics2D g, SketchMode currentSketchMode,
                               MolJoin mj, MoleculeGraph molg, MolEditor editor) {
        return mj;
    }

    public Object getContainedObject() {
        return sgroup;
    }

    public MPoint getContainedObjectMPointerPos() {
        return null;
    }
}
