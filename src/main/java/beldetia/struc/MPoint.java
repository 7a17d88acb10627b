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

    /** Creates a point at the location of p. */
    public MPoint(MPoint p) {
        this(p.getLocation());
    }

    public DPoint3 getLocation() {
        return getLocation((CTransform3D) null);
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
        store(p, t);
    }

    private void store(DPoint3 p, CTransform3D t) {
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

    /** Moves the point by t acting in the space of ft (ft may be null). */
    public void transform(CTransform3D t, int atomOffset, CTransform3D ft) {
        DPoint3 p = getLocation(ft);
        t.transform(p);
        store(p, ft);
    }

    /** A point is its own only defining point. */
    public int getPointCount() {
        return 1;
    }

    public MPoint getPoint(int i) {
        return this;
    }

    /** A point is selected as a part of the object it defines. */
    public boolean isInternalSelectable() {
        return true;
    }

    /** Tells whether the point depends on the atom (a plain point depends on none). */
    public boolean containsAtom(MolAtom a) {
        return false;
    }

    /** Replaces an atom the point depends on (a plain point has none). */
    public void replaceAtom(MolAtom old, MolAtom a) {
    }
}
