package beldetia.struc;

/**
 * A document of selected atoms and objects. Objects are notified when they are
 * added to or removed from it.
 */
public class MSelectionDocument extends MDocument {

    private static final long serialVersionUID = 1L;

    public MSelectionDocument(SelectionMolecule g) {
        super(g);
    }

    public void addObject(MObject o) {
        super.addObject(o);
        o.addNotify();
    }

    public void removeObject(MObject o) {
        if (contains(o)) {
            super.removeObject(o);
            o.removeNotify();
        }
    }

    public void removeObject(int i) {
        MObject o = getObject(i);
        super.removeObject(i);
        o.removeNotify();
    }

    /** Transforms the selected atoms and objects. */
    public void transform(CTransform3D t) {
        for (int i = 0; i < getObjectCount(); i++) {
            MObject o = getObject(i);
            if (o.isTransformable()) {
                o.transform(t, 0, null);
            }
        }
    }
}
