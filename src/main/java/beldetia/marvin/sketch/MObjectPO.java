package beldetia.marvin.sketch;

import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MoleculeGraph;

import java.awt.Graphics2D;

/**
 * Pointed object counterpart of MObjectSM.
 */
public class MObjectPO implements PointedObject {
    /** The pointed object */
    private transient MObject mobject;

    /**
     * Creates a new instance of MObjectPO for the given MObject.
     */
    public MObjectPO(MObject o) {
        // Rejects null here so that highlighting and getters never meet a null object.
        if (o == null) {
            throw new NullPointerException("MObjectPO cannot be constructed with a null MObject");
        }
        mobject = o;
    }

    /**
     * Highlights the wrapped object if the sketch mode can point to objects,
     * and returns the given join.
     */
    @Override
    public MolJoin highlightMe(Graphics2D g,
                               SketchMode sm,
                               MolJoin jn,
                               MoleculeGraph mol,
                               MolEditor ed) {
        // Highlights only for modes that can point to MObjects. The join is returned unchanged
        // either way.
        if (sm.canPointToMObject()) {
            ed.getPainter().hilitObject(ed.getDocument(), mobject, g);
        }
        return jn;
    }

    /**
     * Returns the object wrapped by the pointed object.
     */
    @Override
    public Object getContainedObject() {
        return mobject;
    }

    /**
     * Returns the encapsulated object if it is an MPoint,
     * or null otherwise.
     */
    @Override
    public MPoint getContainedObjectMPointerPos() {
        // Any object that is not an MPoint yields null.
        return (mobject instanceof MPoint) ? (MPoint) mobject : null;
    }

    /** Returns a reference to the internal MObject instance. */
    public MObject getMObject() {
        return mobject;
    }

}
