package beldetia.struc;

/**
 * A point object.
 */
public class MPoint extends MObject {

    private static final long serialVersionUID = 1L;

    private double x, y, z;

    public MPoint() {
    }

    public MPoint(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public MPoint(DPoint3 p) {
        this(p.x, p.y, p.z);
    }

    public MPoint(MPoint p) {
        this(p.x, p.y, p.z);
    }

    public DPoint3 getLocation() {
        return new DPoint3(x, y, z);
    }

    /** Gets the location transformed by t (t may be null). */
    public DPoint3 getLocation(CTransform3D t) {
        DPoint3 p = new DPoint3();
        getLocation(p, t);
        return p;
    }

    /** Puts the location, transformed by t (t may be null), into p. */
    public void getLocation(DPoint3 p, CTransform3D t) {
        p.x = x;
        p.y = y;
        p.z = z;
        if (t != null) {
            t.transform(p);
        }
    }

    /** Sets the location from p given in the space of t (t may be null): stores t^-1(p). */
    public void setLocation(DPoint3 p, CTransform3D t) {
        DPoint3 q = new DPoint3(p);
        if (t != null) {
            CTransform3D inv = new CTransform3D(t);
            inv.invert();
            inv.transform(q);
        }
        x = q.x;
        y = q.y;
        z = q.z;
    }

    /** Tells whether the point depends on the atom. */
    public boolean containsAtom(MolAtom a) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Replaces an atom the point depends on. */
    public void replaceAtom(MolAtom old, MolAtom a) {
        throw new UnsupportedOperationException("issue 5");
    }
}
