package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * An abbreviated group (type 0) that can be contracted to one SgroupAtom.
 * Contracted, the group's atoms and internal bonds leave the molecule's lists (they
 * stay in the group, with their coordinates), the superatom takes the place of the
 * first of them, and each crossing bond is moved from its inner atom to the
 * superatom. Expanding undoes this; if the superatom was moved or its neighbour
 * turned, the atoms follow.
 */
public class SuperatomSgroup extends Sgroup implements Expandable {

    private static final long serialVersionUID = 1L;

    /** The contracted (hidden) expansion state. */
    public static final int XSTATE_C = 3;

    private SgroupAtom superAtom;
    private int xstate;
    private boolean contracted;
    private List<AttachmentPoint> attachmentPoints = new ArrayList<AttachmentPoint>();

    // What contract() changed, for expand().
    private DPoint3 contractRef;
    private List<MolAtom> hiddenAtoms = new ArrayList<MolAtom>();
    private List<Integer> hiddenAtomIndexes = new ArrayList<Integer>();
    private List<MolBond> hiddenBonds = new ArrayList<MolBond>();
    private List<Integer> hiddenBondIndexes = new ArrayList<Integer>();
    private IdentityHashMap<MolBond, Crossing> crossings = new IdentityHashMap<MolBond, Crossing>();

    /** A crossing bond moved to the superatom: its inner atom, its place there and its direction. */
    private static class Crossing implements Serializable {
        private static final long serialVersionUID = 1L;
        final MolAtom inner;
        final int index;
        final double angle;

        Crossing(MolAtom inner, int index, double angle) {
            this.inner = inner;
            this.index = index;
            this.angle = angle;
        }
    }

    /** An attachment point: the atom, its order and the atom of its leaving group (or null). */
    private static class AttachmentPoint implements Serializable {
        private static final long serialVersionUID = 1L;
        MolAtom atom;
        final int order;
        MolAtom leaving;

        AttachmentPoint(MolAtom atom, int order, MolAtom leaving) {
            this.atom = atom;
            this.order = order;
            this.leaving = leaving;
        }
    }

    public SuperatomSgroup(Molecule parent) {
        super(parent, 0);
        superAtom = new SgroupAtom(this);
    }

    public SgroupAtom getSuperAtom() {
        return superAtom;
    }

    public void setSuperAtom(SgroupAtom a) {
        superAtom = a;
        a.setSgroup(this);
    }

    /** Gets the expansion state; 3 is contracted. */
    public int getXState() {
        return xstate;
    }

    /**
     * Sets the expansion state. A state other than 3 expands a contracted group; 3
     * is only recorded (readers set it before the atoms are in): contract(0) or
     * MoleculeSgroups.applyXStates applies it.
     */
    public void setXState(int s) {
        if (s != XSTATE_C && !isExpanded()) {
            expand(0);
        }
        xstate = s;
    }

    public boolean isExpanded() {
        return !contracted;
    }

    // ---------------------------------------------------------------- contract and expand

    public boolean contract(int opts) {
        Molecule mol = getParentMolecule();
        if (!isExpanded() || mol == null || isEmpty()) {
            return false;
        }
        MolBond[] cross = findCrossingBonds();
        List<MolAtom> inner = new ArrayList<MolAtom>();
        for (MolBond b : cross) {
            MolAtom a = hasAtom(b.getAtom1()) ? b.getAtom1() : b.getAtom2();
            if (!inner.contains(a)) {
                inner.add(a);
            }
        }
        DPoint3 s = center(inner.isEmpty() ? getSgroupGraph().getAtomArray() : inner.toArray(new MolAtom[inner.size()]));
        hiddenAtoms.clear();
        hiddenAtomIndexes.clear();
        hiddenBonds.clear();
        hiddenBondIndexes.clear();
        crossings.clear();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (hasAtom(mol.getAtom(i))) {
                hiddenAtoms.add(mol.getAtom(i));
                hiddenAtomIndexes.add(Integer.valueOf(i));
            }
        }
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond b = mol.getBond(i);
            if (hasAtom(b.getAtom1()) && hasAtom(b.getAtom2())) {
                hiddenBonds.add(b);
                hiddenBondIndexes.add(Integer.valueOf(i));
            }
        }
        if (hiddenAtoms.isEmpty()) {
            return false;
        }
        superAtom.setLocation(s);
        for (MolBond b : cross) {
            MolAtom a = hasAtom(b.getAtom1()) ? b.getAtom1() : b.getAtom2();
            MolAtom o = b.getOtherAtom(a);
            int k = reconnect(b, a, superAtom, Integer.MAX_VALUE);
            crossings.put(b, new Crossing(a, k, Math.atan2(o.getY() - s.y, o.getX() - s.x)));
        }
        for (int i = hiddenBonds.size() - 1; i >= 0; i--) {
            hideBond(mol, hiddenBonds.get(i));
        }
        for (int i = hiddenAtoms.size() - 1; i >= 0; i--) {
            hideAtom(mol, hiddenAtoms.get(i));
        }
        showAtom(mol, superAtom, hiddenAtomIndexes.get(0).intValue());
        for (Sgroup g = getParentSgroup(); g != null; g = g.getParentSgroup()) {
            boolean had = false;
            for (MolAtom a : hiddenAtoms) {
                if (g.hasAtom(a)) {
                    g.removeAtom(a);
                    had = true;
                }
            }
            if (had) {
                g.add(superAtom);
            }
        }
        contractRef = s;
        xstate = XSTATE_C;
        contracted = true;
        return true;
    }

    public boolean expand(int opts) {
        Molecule mol = getParentMolecule();
        if (isExpanded() || mol == null) {
            return false;
        }
        DPoint3 s = superAtom.getLocation();
        List<MolBond> sbonds = new ArrayList<MolBond>();
        for (int i = 0; i < superAtom.getBondCount(); i++) {
            sbonds.add(superAtom.getBond(i));
        }
        Map<MolBond, MolAtom> inner = innerAtoms();
        // place the atoms: the reference point goes to the superatom, turned with the first crossing bond
        DPoint3 ref = contractRef != null ? contractRef : s;
        double theta = 0;
        if (!sbonds.isEmpty() && mol.getDim() != 3) {
            MolBond b = sbonds.get(0);
            MolAtom o = b.getOtherAtom(superAtom);
            double now = Math.atan2(o.getY() - s.y, o.getX() - s.x);
            Crossing cr = crossings.get(b);
            MolAtom in = inner.get(b);
            if (cr != null) {
                theta = now - cr.angle;
            } else if (in != null && getAtomCount() > 1) {
                DPoint3 c = center(getAtomArray());
                ref = in.getLocation();
                theta = now + Math.PI - Math.atan2(c.y - ref.y, c.x - ref.x);
            }
        }
        double cos = Math.cos(theta);
        double sin = Math.sin(theta);
        for (int i = 0; i < getAtomCount(); i++) {
            MolAtom a = getAtom(i);
            double dx = a.getX() - ref.x;
            double dy = a.getY() - ref.y;
            a.setXYZ(s.x + cos * dx - sin * dy, s.y + sin * dx + cos * dy, a.getZ() - ref.z + s.z);
        }
        // topology
        int sIndex = mol.indexOf(superAtom);
        for (MolBond b : sbonds) {
            MolAtom in = inner.get(b);
            if (in == null) {
                in = getAtom(0);
            }
            Crossing cr = crossings.get(b);
            reconnect(b, superAtom, in, cr != null && cr.inner == in ? cr.index : Integer.MAX_VALUE);
        }
        hideAtom(mol, superAtom);
        for (int i = 0; i < getAtomCount(); i++) {
            if (!hiddenAtoms.contains(getAtom(i))) {
                hiddenAtoms.add(getAtom(i));
                hiddenAtomIndexes.add(Integer.valueOf(sIndex));
            }
        }
        for (int i = 0; i < hiddenAtoms.size(); i++) {
            if (hasAtom(hiddenAtoms.get(i))) {
                showAtom(mol, hiddenAtoms.get(i), hiddenAtomIndexes.get(i).intValue());
            }
        }
        for (int i = 0; i < hiddenBonds.size(); i++) {
            MolBond b = hiddenBonds.get(i);
            if (hasAtom(b.getAtom1()) && hasAtom(b.getAtom2())) {
                showBond(mol, b, hiddenBondIndexes.get(i).intValue());
            }
        }
        for (Sgroup g = getParentSgroup(); g != null; g = g.getParentSgroup()) {
            if (g.hasAtom(superAtom)) {
                g.removeAtom(superAtom);
                for (int i = 0; i < getAtomCount(); i++) {
                    g.add(getAtom(i));
                }
            }
        }
        hiddenAtoms.clear();
        hiddenAtomIndexes.clear();
        hiddenBonds.clear();
        hiddenBondIndexes.clear();
        crossings.clear();
        contractRef = null;
        xstate = 0;
        contracted = false;
        return true;
    }

    /** Expands a contracted group while getXState() keeps telling it is contracted. */
    boolean expandKeepingXState() {
        if (expand(0)) {
            xstate = XSTATE_C;
            return true;
        }
        return false;
    }

    /** Expands (true) or contracts this group and the superatom groups inside it. */
    public void setGUIStateRecursively(boolean expand) {
        if (expand) {
            expand(0);
        }
        for (int i = 0; i < getChildSgroupCount(); i++) {
            if (getChildSgroup(i) instanceof SuperatomSgroup) {
                ((SuperatomSgroup) getChildSgroup(i)).setGUIStateRecursively(expand);
            }
        }
        if (!expand) {
            contract(0);
        }
    }

    private static DPoint3 center(MolAtom[] atoms) {
        DPoint3 p = new DPoint3();
        for (MolAtom a : atoms) {
            p.x += a.getX() / atoms.length;
            p.y += a.getY() / atoms.length;
            p.z += a.getZ() / atoms.length;
        }
        return p;
    }

    /** Gets the crossing bonds: contracted, the bonds of the superatom. */
    public MolBond[] findCrossingBonds() {
        if (isExpanded()) {
            return super.findCrossingBonds();
        }
        MolBond[] b = new MolBond[superAtom.getBondCount()];
        for (int i = 0; i < b.length; i++) {
            b[i] = superAtom.getBond(i);
        }
        return b;
    }

    // ---------------------------------------------------------------- attachment points

    /**
     * Gets the inner atom of each crossing bond. Contracted, a bond made to the
     * superatom takes the first free attachment point, or a free attach atom.
     */
    private Map<MolBond, MolAtom> innerAtoms() {
        Map<MolBond, MolAtom> inner = new IdentityHashMap<MolBond, MolAtom>();
        List<MolBond> fresh = new ArrayList<MolBond>();
        for (MolBond b : findCrossingBonds()) {
            Crossing cr = crossings.get(b);
            if (isExpanded()) {
                inner.put(b, hasAtom(b.getAtom1()) ? b.getAtom1() : b.getAtom2());
            } else if (cr != null) {
                inner.put(b, cr.inner);
            } else {
                fresh.add(b);
            }
        }
        if (!fresh.isEmpty()) {
            boolean[] used = occupied(inner);
            List<AttachmentPoint> aps = points();
            for (MolBond b : fresh) {
                MolAtom a = null;
                for (int i = 0; i < aps.size() && a == null; i++) {
                    if (!used[i]) {
                        used[i] = true;
                        a = aps.get(i).atom;
                    }
                }
                if (a == null && aps.isEmpty()) {
                    MolAtom[] free = implicitHAtoms();
                    a = free.length > 0 ? free[0] : null;
                }
                inner.put(b, a);
            }
        }
        return inner;
    }

    /** Marks the attachment points used by the bonds whose inner atoms are given. */
    private boolean[] occupied(Map<MolBond, MolAtom> inner) {
        List<AttachmentPoint> aps = points();
        boolean[] used = new boolean[aps.size()];
        for (MolAtom a : inner.values()) {
            for (int i = 0; i < aps.size(); i++) {
                if (!used[i] && aps.get(i).atom == a) {
                    used[i] = true;
                    break;
                }
            }
        }
        return used;
    }

    /** Gets the attachment points sorted by order, made from the atoms' attach flags if none are set. */
    private List<AttachmentPoint> points() {
        if (attachmentPoints.isEmpty()) {
            calculateAttachmentPoints();
        }
        return attachmentPoints;
    }

    /** Sets the attachment points from the atoms' attach flags (1 first, 2 second, 3 both) if the group has none. */
    public void calculateAttachmentPoints() {
        if (!attachmentPoints.isEmpty()) {
            return;
        }
        for (int i = 0; i < getAtomCount(); i++) {
            int f = getAtom(i).getAttach();
            if ((f & 1) != 0) {
                addAttachmentPoint(getAtom(i), 1, null);
            }
            if ((f & 2) != 0) {
                addAttachmentPoint(getAtom(i), 2, null);
            }
        }
    }

    /** Adds an attachment point to a group atom with the next order. @return the order */
    public int addAttachmentPoint(MolAtom a) {
        int max = 0;
        for (AttachmentPoint ap : points()) {
            max = Math.max(max, ap.order);
        }
        addAttachmentPoint(a, max + 1, null);
        return max + 1;
    }

    /** Adds an attachment point of the given order to a group atom, with the atom of its leaving group (or null). */
    public void addAttachmentPoint(MolAtom a, int order, MolAtom leaving) {
        int i = 0;
        while (i < attachmentPoints.size() && attachmentPoints.get(i).order <= order) {
            i++;
        }
        attachmentPoints.add(i, new AttachmentPoint(a, order, leaving));
    }

    /** Removes the attachment points of an atom. */
    public void removeAttachmentPoints(MolAtom a) {
        for (int i = points().size() - 1; i >= 0; i--) {
            if (attachmentPoints.get(i).atom == a) {
                attachmentPoints.remove(i);
            }
        }
    }

    public void removeAttachmentPoint(Integer order) {
        AttachmentPoint ap = point(order.intValue());
        if (ap != null) {
            attachmentPoints.remove(ap);
        }
    }

    private AttachmentPoint point(int order) {
        for (AttachmentPoint ap : points()) {
            if (ap.order == order) {
                return ap;
            }
        }
        return null;
    }

    /** Gets the atom of the attachment point of the given order, or null. */
    public MolAtom getAttachmentPointAtom(int order) {
        AttachmentPoint ap = point(order);
        return ap == null ? null : ap.atom;
    }

    /** Gets the leaving group atom of the attachment point of the given order, or null. */
    public MolAtom getLeavingGroupAtom(int order) {
        AttachmentPoint ap = point(order);
        return ap == null ? null : ap.leaving;
    }

    /**
     * Removes the leaving group of an attachment point: its atom and the group atoms
     * reached from it not through the attachment atom.
     */
    public void removeLeavingGroup(Integer order) {
        AttachmentPoint ap = point(order.intValue());
        if (ap == null || ap.leaving == null) {
            return;
        }
        List<MolAtom> gone = new ArrayList<MolAtom>();
        Deque<MolAtom> queue = new ArrayDeque<MolAtom>();
        queue.add(ap.leaving);
        gone.add(ap.leaving);
        while (!queue.isEmpty()) {
            MolAtom a = queue.poll();
            for (int i = 0; i < a.getBondCount(); i++) {
                MolAtom o = a.getLigand(i);
                if (o != ap.atom && hasAtom(o) && !gone.contains(o)) {
                    gone.add(o);
                    queue.add(o);
                }
            }
        }
        Molecule mol = getParentMolecule();
        for (MolAtom a : gone) {
            removeAttachmentPoints(a);
            if (mol != null && mol.contains(a)) {
                mol.removeAtom(a);
            } else {
                removeAtom(a);
                while (a.getBondCount() > 0) {
                    dropBond(a.getBond(0));
                }
            }
            removeAtom(a);
        }
        ap.leaving = null;
    }

    private List<Integer> orders(MolAtom a, boolean free) {
        List<AttachmentPoint> aps = points();
        boolean[] used = free ? occupied(innerAtoms()) : new boolean[aps.size()];
        List<Integer> l = new ArrayList<Integer>();
        for (int i = 0; i < aps.size(); i++) {
            if (!used[i] && (a == null || aps.get(i).atom == a)) {
                l.add(Integer.valueOf(aps.get(i).order));
            }
        }
        return l;
    }

    /** Gets the attachment point orders (a new list). */
    public List<Integer> getAttachmentPointOrders() {
        return orders(null, false);
    }

    /** Gets the attachment point orders of an atom (a new list). */
    public List<Integer> getAttachmentPointOrders(MolAtom a) {
        return orders(a, false);
    }

    /** Gets the orders of the attachment points no crossing bond uses (a new list). */
    public List<Integer> getFreeAttachmentPointOrders() {
        return orders(null, true);
    }

    /** Gets the free attachment point orders of an atom (a new list). */
    public List<Integer> getFreeAttachmentPointOrders(MolAtom a) {
        return orders(a, true);
    }

    /**
     * Gets the atoms of the free attachment points, one entry for each point; a group
     * without attachment points offers its atoms that have implicit hydrogens.
     */
    public MolAtom[] getFreeAttachAtoms() {
        if (points().isEmpty()) {
            return implicitHAtoms();
        }
        List<MolAtom> l = new ArrayList<MolAtom>();
        for (Integer o : getFreeAttachmentPointOrders()) {
            l.add(point(o.intValue()).atom);
        }
        return l.toArray(new MolAtom[l.size()]);
    }

    private MolAtom[] implicitHAtoms() {
        List<MolAtom> l = new ArrayList<MolAtom>();
        for (int i = 0; i < getAtomCount(); i++) {
            if (getAtom(i).getImplicitHcount() > 0) {
                l.add(getAtom(i));
            }
        }
        return l.toArray(new MolAtom[l.size()]);
    }

    /** Gets the free attach atoms that are not themselves leaving group atoms. */
    public MolAtom[] getFreeLegalAttachAtoms() {
        List<MolAtom> l = new ArrayList<MolAtom>();
        for (MolAtom a : getFreeAttachAtoms()) {
            boolean leaving = false;
            for (AttachmentPoint ap : points()) {
                leaving |= ap.leaving == a;
            }
            if (!leaving) {
                l.add(a);
            }
        }
        return l.toArray(new MolAtom[l.size()]);
    }

    public boolean isFreeLegalAttachAtom(MolAtom a) {
        for (MolAtom f : getFreeLegalAttachAtoms()) {
            if (f == a) {
                return true;
            }
        }
        return false;
    }

    /** Gets the number of bonds from the atom to atoms outside the group. */
    public int getExternalConnections(MolAtom a) {
        return Collections.frequency(innerAtoms().values(), a);
    }

    /** @return the index of the bond in the group's graph, or -1 */
    public int indexOf(MolBond b) {
        return getSgroupGraph().indexOf(b);
    }

    // ---------------------------------------------------------------- copies

    public Sgroup cloneSgroup(Molecule parent, Map<Object, Object> map) {
        SuperatomSgroup c = (SuperatomSgroup) super.cloneSgroup(parent, map);
        SgroupAtom sa = (SgroupAtom) map.get(superAtom);
        if (sa == null) {
            sa = new SgroupAtom(c);
            sa.setLocation(superAtom.getLocation());
        }
        c.setSuperAtom(sa);
        c.attachmentPoints = new ArrayList<AttachmentPoint>();
        for (AttachmentPoint ap : attachmentPoints) {
            c.attachmentPoints.add(new AttachmentPoint(mapped(map, ap.atom), ap.order, mapped(map, ap.leaving)));
        }
        c.contractRef = contractRef == null ? null : new DPoint3(contractRef);
        c.hiddenAtoms = new ArrayList<MolAtom>();
        for (MolAtom a : hiddenAtoms) {
            c.hiddenAtoms.add(mapped(map, a));
        }
        c.hiddenAtomIndexes = new ArrayList<Integer>(hiddenAtomIndexes);
        c.hiddenBonds = new ArrayList<MolBond>();
        for (MolBond b : hiddenBonds) {
            c.hiddenBonds.add(mapped(map, b));
        }
        c.hiddenBondIndexes = new ArrayList<Integer>(hiddenBondIndexes);
        c.crossings = new IdentityHashMap<MolBond, Crossing>();
        for (Map.Entry<MolBond, Crossing> e : crossings.entrySet()) {
            Crossing cr = e.getValue();
            c.crossings.put(mapped(map, e.getKey()), new Crossing(mapped(map, cr.inner), cr.index, cr.angle));
        }
        return c;
    }

    protected void copiedWithAtoms() {
        if (!isExpanded()) {
            crossings.clear();
            contracted = false;
            contract(0);
        }
    }
}
