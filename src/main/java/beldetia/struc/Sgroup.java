package beldetia.struc;

import beldetia.struc.graphics.MBracket;
import beldetia.struc.sgroup.Expandable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A structural group (S-group) of atoms of a molecule. Type codes: 0 superatom,
 * 1 multiple, 2 SRU, 3 monomer, 4 mer, 5 copolymer, 6 crosslink, 7 modification,
 * 8 unordered mixture, 9 ordered mixture, 10 data, 11 any polymer, 12 generic,
 * 13 component, 14 multicenter, 15 graft.
 */
public class Sgroup implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private final int type;
    private Molecule parentMolecule;
    private SelectionMolecule sgraph = new SelectionMolecule();
    private Sgroup parentSgroup;
    private List<Sgroup> children = new ArrayList<Sgroup>();
    private ArrayList<MBracket> brackets = new ArrayList<MBracket>();
    private String subscript;
    private int subType;
    private int chargeLocation = 1;

    /**
     * @param parent the molecule of the group, may be null
     * @param type the type code
     */
    public Sgroup(Molecule parent, int type) {
        this.parentMolecule = parent;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** Gets the copolymer subtype: 0 none, 1 alternating, 2 random, 3 block. */
    public int getSubType() {
        return subType;
    }

    public void setSubType(int t) {
        subType = t;
    }

    public Molecule getParentMolecule() {
        return parentMolecule;
    }

    /** Sets the molecule of the group; the group's atoms hidden by a contraction follow it. */
    public void setParentMolecule(Molecule m) {
        for (int i = 0; i < sgraph.getAtomCount(); i++) {
            MolAtom a = sgraph.getAtom(i);
            if (a.parent == parentMolecule && (parentMolecule == null || !parentMolecule.contains(a))) {
                a.parent = m;
            }
        }
        parentMolecule = m;
    }

    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String s) {
        subscript = s;
    }

    /** Gets where the charge of the group is shown: 1 on the atoms, 2 on the brackets. */
    public int getChargeLocation() {
        return chargeLocation;
    }

    public void setChargeLocation(int l) {
        chargeLocation = l;
    }

    // ---------------------------------------------------------------- atoms

    /** Adds an atom, with its bonds to atoms already in the group. */
    public void add(MolAtom a) {
        if (!sgraph.contains(a)) {
            sgraph.add(a);
            for (int i = 0; i < a.getBondCount(); i++) {
                if (sgraph.contains(a.getLigand(i))) {
                    sgraph.add(a.getBond(i));
                }
            }
        }
    }

    /** Removes an atom (and its bonds) from the group. */
    public void removeAtom(MolAtom a) {
        sgraph.removeAtom(a);
    }

    public boolean hasAtom(MolAtom a) {
        return sgraph.contains(a);
    }

    /** @return the index of the atom in the group, or -1 */
    public int indexOf(MolAtom a) {
        return sgraph.indexOf(a);
    }

    public MolAtom getAtom(int i) {
        return sgraph.getAtom(i);
    }

    public int getAtomCount() {
        return sgraph.getAtomCount();
    }

    public MolAtom[] getAtomArray() {
        return sgraph.getAtomArray();
    }

    public boolean isEmpty() {
        return sgraph.isEmpty();
    }

    /** Tells whether every atom of sg is in this group. */
    public boolean containsAllAtomsOf(Sgroup sg) {
        return sgraph.contains(sg.sgraph);
    }

    /** Gets the graph of the group's atoms and internal bonds. */
    public SelectionMolecule getSgroupGraph() {
        return sgraph;
    }

    public void setSgroupGraph(SelectionMolecule g) {
        sgraph = g;
    }

    // ---------------------------------------------------------------- hierarchy

    public Sgroup getParentSgroup() {
        return parentSgroup;
    }

    public void setParentSgroup(Sgroup sg) {
        parentSgroup = sg;
    }

    /** Adds a child group and sets its parent to this group. */
    public void addChildSgroup(Sgroup sg) {
        if (!children.contains(sg)) {
            children.add(sg);
        }
        sg.parentSgroup = this;
    }

    public void removeChildSgroup(Sgroup sg) {
        if (children.remove(sg) && sg.parentSgroup == this) {
            sg.parentSgroup = null;
        }
    }

    public int getChildSgroupCount() {
        return children.size();
    }

    public Sgroup getChildSgroup(int i) {
        return children.get(i);
    }

    // ---------------------------------------------------------------- brackets

    /** Gets the brackets (the list itself). */
    public ArrayList getBrackets() {
        return brackets;
    }

    public int getBracketCount() {
        return brackets.size();
    }

    public void addBracket(MBracket b) {
        brackets.add(b);
    }

    /** Removes the brackets. */
    public void initBrackets() {
        brackets = new ArrayList<MBracket>();
    }


    // ---------------------------------------------------------------- logic

    /** Gets the bonds with exactly one atom in the group. */
    public MolBond[] findCrossingBonds() {
        List<MolBond> out = new ArrayList<MolBond>();
        for (int i = 0; i < sgraph.getAtomCount(); i++) {
            MolAtom a = sgraph.getAtom(i);
            for (int j = 0; j < a.getBondCount(); j++) {
                MolBond b = a.getBond(j);
                if (!sgraph.contains(b.getOtherAtom(a)) && !out.contains(b)) {
                    out.add(b);
                }
            }
        }
        return out.toArray(new MolBond[out.size()]);
    }

    /** Tells whether the bond crosses one of the group's bracket lines. */
    public boolean isBracketCrossingBond(MolBond b) {
        DPoint3 p = b.getAtom1().getLocation();
        DPoint3 q = b.getAtom2().getLocation();
        for (MBracket br : brackets) {
            int n = br.getBracketOrientation() == 4 ? 1 : 4;
            for (int k = 0; k < n; k++) {
                DPoint3 c = br.getPoint(n == 1 ? 0 : k).getLocation();
                DPoint3 d = br.getPoint(n == 1 ? 3 : (k + 1) % 4).getLocation();
                if (segmentsCross(p, q, c, d)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Tells whether the segments p-q and c-d intersect (in the xy plane). */
    static boolean segmentsCross(DPoint3 p, DPoint3 q, DPoint3 c, DPoint3 d) {
        double d1 = cross(c, d, p);
        double d2 = cross(c, d, q);
        double d3 = cross(p, q, c);
        double d4 = cross(p, q, d);
        return d1 * d2 < 0 && d3 * d4 < 0;
    }

    private static double cross(DPoint3 a, DPoint3 b, DPoint3 p) {
        return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
    }

    /**
     * Creates a molecule of copies of the group's atoms and internal bonds, with a
     * copy of the group (in the same expansion state) as S-group 0, followed by
     * copies of its descendant groups.
     */
    public Molecule createMolecule() {
        Molecule m = new Molecule();
        if (parentMolecule != null) {
            m.setDim(parentMolecule.getDim());
        }
        Map<Object, Object> map = new IdentityHashMap<Object, Object>();
        for (int i = 0; i < sgraph.getAtomCount(); i++) {
            MolAtom a = sgraph.getAtom(i);
            MolAtom c = a.clone();
            map.put(a, c);
            m.add(c);
        }
        for (int i = 0; i < sgraph.getBondCount(); i++) {
            MolBond b = sgraph.getBond(i);
            MolBond c = b.cloneBond((MolAtom) map.get(b.getAtom1()), (MolAtom) map.get(b.getAtom2()));
            map.put(b, c);
            m.add(c);
        }
        List<Sgroup> src = new ArrayList<Sgroup>();
        collectDescendants(this, src);
        copyAll(src, m, map);
        m.getSgroup(0).copiedWithAtoms();
        return m;
    }

    /** Called on a copy whose atoms were all put in its molecule; a contracted copy contracts again. */
    protected void copiedWithAtoms() {
    }

    private static void collectDescendants(Sgroup sg, List<Sgroup> out) {
        out.add(sg);
        for (Sgroup c : sg.children) {
            collectDescendants(c, out);
        }
    }

    /**
     * Copies groups into dst (adding them to it) with their hierarchy; map gives
     * each atom's and bond's copy and receives the copies of hidden atoms.
     */
    public static void copyAll(List<Sgroup> src, Molecule dst, Map<Object, Object> map) {
        List<Sgroup> copies = new ArrayList<Sgroup>();
        for (Sgroup sg : src) {
            Sgroup c = sg.cloneSgroup(dst, map);
            copies.add(c);
            dst.addSgroup(c, false);
        }
        for (int i = 0; i < src.size(); i++) {
            int p = src.indexOf(src.get(i).parentSgroup);
            if (p >= 0) {
                copies.get(p).addChildSgroup(copies.get(i));
            }
        }
    }

    /** Gets the image of an atom or bond in the map, or the original if it has none. */
    @SuppressWarnings("unchecked")
    protected static <T> T mapped(Map<Object, Object> map, T o) {
        Object c = o == null ? null : map.get(o);
        return c != null ? (T) c : o;
    }

    /**
     * Copies the group into the molecule parent. The atoms and bonds are mapped
     * through map; the group's atoms and bonds missing from it (those hidden by a
     * contraction) are copied too and added to the map.
     */
    public Sgroup cloneSgroup(Molecule parent, Map<Object, Object> map) {
        Sgroup c;
        try {
            c = (Sgroup) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        c.parentMolecule = parent;
        c.parentSgroup = null;
        c.children = new ArrayList<Sgroup>();
        List<MolAtom> fresh = new ArrayList<MolAtom>();
        for (int i = 0; i < sgraph.getAtomCount(); i++) {
            cloneHidden(sgraph.getAtom(i), parent, map, fresh);
        }
        for (MolAtom a : fresh) {
            MolAtom ca = (MolAtom) map.get(a);
            for (MolBond b : a.bonds) {
                MolBond cb = (MolBond) map.get(b);
                if (cb == null) {
                    cb = b.cloneBond(mapped(map, b.getAtom1()), mapped(map, b.getAtom2()));
                    cb.parent = parent;
                    map.put(b, cb);
                }
                ca.bonds.add(cb);
            }
        }
        c.sgraph = new SelectionMolecule();
        for (int i = 0; i < sgraph.getAtomCount(); i++) {
            c.sgraph.add(mapped(map, sgraph.getAtom(i)));
        }
        for (int i = 0; i < sgraph.getBondCount(); i++) {
            c.sgraph.add(mapped(map, sgraph.getBond(i)));
        }
        c.brackets = new ArrayList<MBracket>();
        for (MBracket b : brackets) {
            c.brackets.add(copyBracket(b));
        }
        return c;
    }

    /** Copies an atom that is not in the map (a hidden atom) and maps it. */
    protected static MolAtom cloneHidden(MolAtom a, Molecule parent, Map<Object, Object> map, List<MolAtom> fresh) {
        if (a == null) {
            return null;
        }
        MolAtom c = (MolAtom) map.get(a);
        if (c == null) {
            c = a.clone();
            c.parent = parent;
            map.put(a, c);
            fresh.add(a);
        }
        return c;
    }

    private static MBracket copyBracket(MBracket b) {
        MBracket c = new MBracket();
        MPoint[] pts = new MPoint[b.getPointCount()];
        for (int i = 0; i < pts.length; i++) {
            pts[i] = new MPoint(b.getPoint(i));
        }
        c.setPoints(pts);
        c.setType(b.getType());
        c.setBracketOrientation(b.getBracketOrientation());
        return c;
    }

    /** Recomputes which attachment points are used; only superatom groups have them. */
    public void calculateAttachmentPoints() {
    }

    /** Gets the atoms of the free attachment points (one entry for each point). */
    public MolAtom[] getFreeAttachAtoms() {
        return new MolAtom[0];
    }

    /** Gets the free attachment atoms that may take a new bond. */
    public MolAtom[] getFreeLegalAttachAtoms() {
        return new MolAtom[0];
    }

    public int getFreeAttachmentPointCount() {
        return getFreeAttachAtoms().length;
    }

    /** Tells whether the group is an ordered mixture component (its subscript is a prefix and the order). */
    public boolean isOrderedComponentSgroup() {
        if (type != 13 || subscript == null || subscript.length() < 2) {
            return false;
        }
        for (int i = 1; i < subscript.length(); i++) {
            if (!Character.isDigit(subscript.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Tells whether the user may remove (ungroup) the group: it is not hidden in a contracted one. */
    public boolean isRemovable() {
        return isVisible();
    }

    /**
     * Tells whether the whole group is in the graph: its atoms, its internal bonds,
     * and its brackets are selected.
     */
    public boolean isTotalSelected(MoleculeGraph g) {
        if (!g.contains(sgraph)) {
            return false;
        }
        for (int i = 0; i < sgraph.getBondCount(); i++) {
            if (!g.contains(sgraph.getBond(i))) {
                return false;
            }
        }
        for (MBracket b : brackets) {
            if (!b.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /** Tells whether the group is shown: no superatom group around it is contracted. */
    public boolean isVisible() {
        for (Sgroup p = parentSgroup; p != null; p = p.parentSgroup) {
            if (p instanceof Expandable && p.getType() == 0 && !((Expandable) p).isExpanded()) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- graph surgery for contraction

    /** Removes an atom from the molecule's atom list only (its bonds and parent are kept). */
    protected static int hideAtom(Molecule mol, MolAtom a) {
        int i = mol.indexOf(a);
        if (i >= 0) {
            mol.atoms.remove(i);
            mol.changed();
        }
        return i;
    }

    /** Puts a hidden atom back into the molecule's atom list at index i (clamped). */
    protected static void showAtom(Molecule mol, MolAtom a, int i) {
        if (!mol.contains(a)) {
            mol.atoms.add(Math.max(0, Math.min(i, mol.atoms.size())), a);
            a.parent = mol;
            mol.changed();
        }
    }

    /** Removes a bond from the molecule's bond list only (its atoms keep it). */
    protected static int hideBond(Molecule mol, MolBond b) {
        int i = mol.indexOf(b);
        if (i >= 0) {
            mol.bonds.remove(i);
            mol.changed();
        }
        return i;
    }

    /** Puts a hidden bond back into the molecule's bond list at index i (clamped). */
    protected static void showBond(Molecule mol, MolBond b, int i) {
        if (!mol.contains(b)) {
            mol.bonds.add(Math.max(0, Math.min(i, mol.bonds.size())), b);
            b.parent = mol;
            mol.changed();
        }
    }

    /**
     * Moves the end old of the bond to a, at position i of a's bond list (clamped).
     * @return the position the bond had in old's bond list
     */
    protected static int reconnect(MolBond b, MolAtom old, MolAtom a, int i) {
        int k = old.bonds.indexOf(b);
        old.bonds.remove(b);
        b.replaceAtom(old, a);
        if (!a.bonds.contains(b)) {
            a.bonds.add(Math.max(0, Math.min(i, a.bonds.size())), b);
        }
        return k;
    }

    /** Unregisters a bond from its atoms (for bonds of hidden atoms that are dropped). */
    protected static void dropBond(MolBond b) {
        b.getAtom1().bonds.remove(b);
        b.getAtom2().bonds.remove(b);
        b.parent = null;
    }
}
