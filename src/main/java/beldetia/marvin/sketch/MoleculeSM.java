package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * The mode that places a molecule (a template, a group, an abbreviation):
 * the molecule follows the pointer and a press puts it down. Over an atom,
 * one of its atoms lies on the atom and the molecule points away from the
 * atom's neighbours; over a bond, one of its bonds lies on the bond and the
 * molecule is on the less crowded side. Put down there, it is fused onto the
 * atom or bond.
 */
public class MoleculeSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    /** The molecule as given; the placed copy is made from it. */
    private transient Molecule original;
    /** The molecule at its place. */
    private transient Molecule mol;

    public MoleculeSM(MolEditor editor, Molecule mol) {
        super(editor);
        init(mol);
    }

    public MoleculeSM(AtomSM parent, Molecule mol) {
        super(parent);
        init(mol);
    }

    private void init(Molecule m) {
        original = m;
        mol = (Molecule) m.clone();
        mol.setLocation(m.getLocation() != null ? m.getLocation() : m.calcCenter());
    }

    public Molecule getMol() {
        return mol;
    }

    public boolean containedObjectEquals(SketchMode other) {
        return other instanceof MoleculeSM && ((MoleculeSM) other).original == original;
    }

    public Object clone() {
        return new MoleculeSM(getEditor(), original);
    }

    public boolean canPointToAtom() {
        return true;
    }

    public boolean canPointToBond() {
        return true;
    }

    /**
     * Places the molecule at a point, or onto the pointed atom or bond.
     */
    public void moveTo(DPoint3 p) {
        PointedObject po = getEditor() != null ? getEditor().getPointedObject() : null;
        Molecule base = getEditor() != null ? getEditor().getMol() : null;
        reset(mol);
        if (po instanceof AtomPO && base.contains(((AtomPO) po).getAtom()) && mol.getAtomCount() > 0) {
            placeOnAtom(((AtomPO) po).getAtom());
        } else if (po instanceof BondPO && base.contains(((BondPO) po).getBond()) && mol.getBondCount() > 0) {
            placeOnBond(((BondPO) po).getBond());
        } else {
            mol.moveTo(p);
        }
    }

    /**
     * Puts the atom coordinates of the placed copy back to the original's.
     */
    private void reset(Molecule m) {
        for (int i = 0; i < m.getAtomCount(); i++) {
            m.getAtom(i).setLocation(original.getAtom(i).getLocation());
        }
        m.setLocation(original.getLocation() != null ? original.getLocation() : original.calcCenter());
    }

    private void placeOnAtom(MolAtom anchor) {
        DPoint3 a = anchor.getLocation();
        if (mol.getAtomCount() == 1) {
            mol.getAtom(0).setLocation(a);
            return;
        }
        DPoint3 c = mol.calcCenter();
        MolAtom t = mol.getAtom(0);
        double far = -1;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            double d = mol.getAtom(i).getLocation().distance2D(c);
            if (d > far + 1e-6) {
                far = d;
                t = mol.getAtom(i);
            }
        }
        double[] away = awayFrom(anchor, a);
        DPoint3 tp = t.getLocation();
        double angle = Math.atan2(away[1], away[0]) - Math.atan2(c.y - tp.y, c.x - tp.x);
        transform(tp, a, angle, 1, false, 0);
    }

    /**
     * Gets the unit direction pointing away from the neighbours of an atom.
     */
    private static double[] awayFrom(MolAtom atom, DPoint3 a) {
        double sx = 0;
        double sy = 0;
        for (int i = 0; i < atom.getBondCount(); i++) {
            DPoint3 l = atom.getLigand(i).getLocation();
            double r = l.distance2D(a);
            if (r > 0) {
                sx += (l.x - a.x) / r;
                sy += (l.y - a.y) / r;
            }
        }
        double r = Math.sqrt(sx * sx + sy * sy);
        if (r < 1e-6) {
            if (atom.getBondCount() == 0) {
                return new double[] {1, 0};
            }
            DPoint3 l = atom.getLigand(0).getLocation();
            double lr = l.distance2D(a);
            return new double[] {-(l.y - a.y) / lr, (l.x - a.x) / lr};
        }
        return new double[] {-sx / r, -sy / r};
    }

    private void placeOnBond(MolBond bond) {
        DPoint3 a1 = bond.getAtom1().getLocation();
        DPoint3 a2 = bond.getAtom2().getLocation();
        DPoint3 c = mol.calcCenter();
        MolBond tb = mol.getBond(0);
        double far = -1;
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond b = mol.getBond(i);
            DPoint3 m = midpoint(b.getAtom1().getLocation(), b.getAtom2().getLocation());
            double d = m.distance2D(c);
            if (d > far + 1e-6) {
                far = d;
                tb = b;
            }
        }
        DPoint3 t1 = tb.getAtom1().getLocation();
        DPoint3 t2 = tb.getAtom2().getLocation();
        double tl = t1.distance2D(t2);
        double bl = a1.distance2D(a2);
        double scale = tl > 0 ? bl / tl : 1;
        double angle = Math.atan2(a2.y - a1.y, a2.x - a1.x) - Math.atan2(t2.y - t1.y, t2.x - t1.x);
        // the side of the bond the molecule's centre goes to, and the crowded side
        double cx = Math.cos(angle) * (c.x - t1.x) - Math.sin(angle) * (c.y - t1.y);
        double cy = Math.sin(angle) * (c.x - t1.x) + Math.cos(angle) * (c.y - t1.y);
        double bx = a2.x - a1.x;
        double by = a2.y - a1.y;
        double side = bx * cy - by * cx;
        double crowd = 0;
        MolAtom[] ends = {bond.getAtom1(), bond.getAtom2()};
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < ends[k].getBondCount(); i++) {
                MolAtom l = ends[k].getLigand(i);
                if (l != ends[1 - k]) {
                    DPoint3 q = l.getLocation();
                    crowd += bx * (q.y - a1.y) - by * (q.x - a1.x);
                }
            }
        }
        boolean mirror = crowd != 0 && Math.signum(crowd) == Math.signum(side);
        transform(t1, a1, angle, scale, mirror, Math.atan2(by, bx));
    }

    private static DPoint3 midpoint(DPoint3 p, DPoint3 q) {
        return new DPoint3((p.x + q.x) / 2, (p.y + q.y) / 2, (p.z + q.z) / 2);
    }

    /**
     * Moves every atom: p' = to + scale * R(angle) (p - from), mirrored
     * through the line through <code>to</code> of the given direction.
     */
    private void transform(DPoint3 from, DPoint3 to, double angle, double scale, boolean mirror,
            double lineAngle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double mc = Math.cos(2 * lineAngle);
        double ms = Math.sin(2 * lineAngle);
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom at = mol.getAtom(i);
            DPoint3 p = at.getLocation();
            double x = scale * (cos * (p.x - from.x) - sin * (p.y - from.y));
            double y = scale * (sin * (p.x - from.x) + cos * (p.y - from.y));
            if (mirror) {
                double mx = mc * x + ms * y;
                double my = ms * x - mc * y;
                x = mx;
                y = my;
            }
            at.setXYZ(to.x + x, to.y + y, p.z - from.z + to.z);
        }
    }

    /**
     * Puts a copy of the molecule down at its place.
     *
     * @return 2 (the document changed)
     */
    public int buttonDown(boolean doubleClick, int modifiers) {
        MolEditor ed = getEditor();
        ed.clearShowMolecule();
        ed.placeFragment((Molecule) mol.clone(), null);
        ed.setPointedObject(null);
        return 2;
    }

    public int buttonUp(int modifiers, boolean historize) {
        return 0;
    }

    public boolean pointerMove(int modifiers) {
        return true;
    }

    public boolean pointerDrag(int modifiers) {
        return false;
    }

    public boolean pointerCopyDrag(int modifiers) {
        return false;
    }
}
