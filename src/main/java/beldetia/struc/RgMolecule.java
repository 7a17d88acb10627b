package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A molecule with R-group definitions: a root molecule and, for each R-group, its
 * member molecules and logic (occurrence range, rest H, if-then). Each part (root
 * or member) owns its atoms, bonds and S-groups and has this molecule as parent.
 * This molecule shows the union of the parts: atom, bond and S-group indices run
 * over the root first, then the members. Atoms and bonds added to it go to the
 * root (a bond to a member atom goes to that member).
 */
public class RgMolecule extends Molecule implements RgMoleculeGraphIface {

    private static final long serialVersionUID = 1L;

    private Molecule root = part(new Molecule());
    private final List<Rgroup> rgroups = new ArrayList<Rgroup>();
    private transient long signature = -1;

    /** An R-group definition. */
    private static class Rgroup implements Serializable {
        private static final long serialVersionUID = 1L;
        final int id;
        final List<Molecule> members = new ArrayList<Molecule>();
        /**
         * Defaults to ">0", with no rest H and no if-then R-group (0).
         */
        String range = ">0";
        boolean restH;
        int ifThen;

        Rgroup(int id) {
            this.id = id;
        }
    }

    /** The union shows references only: the parts own the atoms. */
    protected boolean isOwner() {
        return false;
    }

    Molecule part(Molecule m) {
        // partOf and the edit methods recognise a part by this back link.
        m.parentGraph = this;
        return m;
    }

    /** Gets the parts whose union this molecule shows: the root, then the R-group members. */
    List<Molecule> parts() {
        List<Molecule> l = new ArrayList<Molecule>();
        l.add(root);
        addMembers(l);
        return l;
    }

    final void addMembers(List<Molecule> l) {
        for (Rgroup r : rgroups) {
            l.addAll(r.members);
        }
    }

    /** Gets the part owning the atom, or null. */
    Molecule partOf(MolAtom a) {
        // Returns null for a null atom and for an atom whose molecule is not one of this
        // molecule's parts.
        MoleculeGraph p = a == null ? null : a.getParent();
        return p instanceof Molecule && p.parentGraph == this ? (Molecule) p : null;
    }

    /** Rebuilds the union if a part changed since the last time. */
    final void sync() {
        List<Molecule> parts = parts();
        long sig = parts.size();
        for (Molecule m : parts) {
            sig = (((sig * 31 + m.atoms.size()) * 31 + m.bonds.size()) * 31 + m.sgroups.size()) * 31 + m.edits;
        }
        if (sig != signature) {
            atoms.clear();
            bonds.clear();
            sgroups.clear();
            for (Molecule m : parts) {
                atoms.addAll(m.atoms);
                bonds.addAll(m.bonds);
                sgroups.addAll(m.sgroups);
            }
            changed();
            signature = sig;
        }
    }

    /** Rebuilds the union now. */
    final void refresh() {
        // -1 marks the union as stale so that the next sync rebuilds it.
        signature = -1;
        sync();
    }

    // ---------------------------------------------------------------- root and R-groups

    public Molecule getRoot() {
        return root;
    }

    public void setRoot(Molecule r) {
        // Detaches the old root so it is no longer treated as a part.
        root.parentGraph = null;
        root = part(r);
        refresh();
    }

    public MoleculeGraph getRootG() {
        return getRoot();
    }

    public int getRgroupCount() {
        return rgroups.size();
    }

    public int getRgroupId(int i) {
        return rgroups.get(i).id;
    }

    public int getRgroupMemberCount(int i) {
        return rgroups.get(i).members.size();
    }

    public Molecule getRgroupMember(int i, int j) {
        return rgroups.get(i).members.get(j);
    }

    public MoleculeGraph getRgroupMemberG(int i, int j) {
        return getRgroupMember(i, j);
    }

    /** Adds a member to the definition of R-group rgId (created if missing, the definitions sorted by id). */
    public void addRgroup(int rgId, Molecule member) {
        int i = findRgroupIndex(rgId);
        if (i < 0) {
            // A new definition is inserted in front of the first one with a larger id, which keeps
            // the list sorted by id.
            i = 0;
            while (i < rgroups.size() && rgroups.get(i).id < rgId) {
                i++;
            }
            rgroups.add(i, new Rgroup(rgId));
        }
        rgroups.get(i).members.add(part(member));
        refresh();
    }

    /** Removes the i-th R-group definition with its members. */
    public void removeRgroup(int i) {
        for (Molecule m : rgroups.remove(i).members) {
            m.parentGraph = null;
        }
        refresh();
    }

    /** @return the index of the R-group definition with the given number, or -1 */
    public int findRgroupIndex(int rgId) {
        for (int i = 0; i < rgroups.size(); i++) {
            if (rgroups.get(i).id == rgId) {
                return i;
            }
        }
        return -1;
    }

    /** Gets the occurrence range of the i-th R-group, such as ">0", "1-3" or "2,4". */
    public String getRLogicRange(int i) {
        return rgroups.get(i).range;
    }

    public void setRLogicRange(int i, String range) {
        rgroups.get(i).range = range;
    }

    /** Tells whether the i-th R-group's other positions are hydrogen only (rest H). */
    public boolean isRLogicRestH(int i) {
        return rgroups.get(i).restH;
    }

    public void setRLogicRestH(int i, boolean b) {
        rgroups.get(i).restH = b;
    }

    /** Gets the R-group that must occur if the i-th occurs (if-then), 0 for none. */
    public int getRLogicIfThen(int i) {
        return rgroups.get(i).ifThen;
    }

    public void setRLogicIfThen(int i, int rgId) {
        rgroups.get(i).ifThen = rgId;
    }

    /** @return the R-group number of the member containing the atom, or -1 */
    public int rgroupIdOf(MolAtom a) {
        long id = getRgroupMemberID(a);
        // Returns -1 when the atom is not in any member, including when it is in the root.
        return id < 0 ? -1 : rgroups.get(getRgroupIndex(id)).id;
    }

    /** @return the id of the member containing the atom (definition index and member index), negative if none */
    public long getRgroupMemberID(MolAtom a) {
        Molecule p = partOf(a);
        // A null part means the atom is not in this molecule, so the loop does not run.
        for (int i = 0; p != null && i < rgroups.size(); i++) {
            int j = rgroups.get(i).members.indexOf(p);
            if (j >= 0) {
                // The definition index goes in the high 32 bits and the member index in the low
                // 32. For example, i=1 and j=2 give 4294967298, and getRgroupIndex shifts that
                // back to 1. j is never negative, so the OR cannot spill into the high half.
                return (long) i << 32 | j;
            }
        }
        return -1;
    }

    /** Gets the R-group definition index of a member id. */
    public int getRgroupIndex(long memberId) {
        // An unsigned shift, so a valid id gives back the definition index unchanged.
        return memberId < 0 ? -1 : (int) (memberId >>> 32);
    }

    /**
     * Moves the given atoms out of the R-group definitions into the root; a bond
     * between a moved and a staying atom goes; members and definitions left empty go.
     * @return the number of atoms moved
     */
    public int unRgroupAtoms(Set atoms) {
        int n = 0;
        // Walks both lists from the end because members and definitions are removed by index along
        // the way.
        for (int i = rgroups.size() - 1; i >= 0; i--) {
            List<Molecule> members = rgroups.get(i).members;
            for (int j = members.size() - 1; j >= 0; j--) {
                Molecule m = members.get(j);
                List<MolAtom> moved = new ArrayList<MolAtom>();
                for (MolAtom a : m.atoms) {
                    if (atoms.contains(a)) {
                        moved.add(a);
                    }
                }
                n += moved.size();
                moveAtoms(m, root, moved);
                if (m.isEmpty()) {
                    // A member left without content is detached and dropped.
                    members.remove(j).parentGraph = null;
                }
            }
            // A definition with no members left is removed.
            if (members.isEmpty()) {
                rgroups.remove(i);
            }
        }
        refresh();
        return n;
    }

    /**
     * Moves atoms from one molecule to another with the bonds between them (bonds to
     * atoms left behind go) and the S-groups shown by them.
     */
    static void moveAtoms(Molecule from, Molecule to, Collection<MolAtom> moved) {
        if (moved.isEmpty()) {
            return;
        }
        // Identity keys, so atoms are matched as objects and never through equals.
        IdentityHashMap<MolAtom, Boolean> set = new IdentityHashMap<MolAtom, Boolean>();
        for (MolAtom a : moved) {
            set.put(a, Boolean.TRUE);
        }
        // Iterates over a copy because removeBond changes from.bonds. Bonds are handled while the
        // moved atoms are still in from.
        for (MolBond b : new ArrayList<MolBond>(from.bonds)) {
            boolean in1 = set.containsKey(b.getAtom1());
            boolean in2 = set.containsKey(b.getAtom2());
            // A bond with both ends moving goes along with them. A bond with one end moving is
            // deleted, since parts never share bonds.
            if (in1 && in2) {
                from.bonds.remove(b);
                to.bonds.add(b);
                b.parent = to;
            } else if (in1 || in2) {
                from.removeBond(b);
            }
        }
        for (MolAtom a : moved) {
            from.atoms.remove(a);
            to.atoms.add(a);
            a.parent = to;
        }
        for (Sgroup sg : new ArrayList<Sgroup>(from.sgroups)) {
            boolean shown = false;
            for (int i = 0; i < sg.getAtomCount(); i++) {
                shown |= set.containsKey(sg.getAtom(i));
            }
            // A superatom S-group also goes along if its superatom moves, even when none of its
            // own atoms do.
            if (sg instanceof beldetia.struc.sgroup.SuperatomSgroup) {
                shown |= set.containsKey(((beldetia.struc.sgroup.SuperatomSgroup) sg).getSuperAtom());
            }
            if (shown) {
                from.sgroups.remove(sg);
                to.sgroups.add(sg);
                sg.setParentMolecule(to);
                // S-group atoms that are no longer in from now belong to the target part.
                for (int i = 0; i < sg.getAtomCount(); i++) {
                    if (!from.atoms.contains(sg.getAtom(i))) {
                        sg.getAtom(i).parent = to;
                    }
                }
            }
        }
        from.changed();
        to.changed();
    }

    // ---------------------------------------------------------------- the union

    public MoleculeGraph getGraphUnion() {
        sync();
        return this;
    }

    public int getAtomCount() {
        sync();
        return super.getAtomCount();
    }

    public MolAtom getAtom(int i) {
        sync();
        return super.getAtom(i);
    }

    public int getBondCount() {
        sync();
        return super.getBondCount();
    }

    public MolBond getBond(int i) {
        sync();
        return super.getBond(i);
    }

    public MolAtom[] getAtomArray() {
        sync();
        return super.getAtomArray();
    }

    public MolBond[] getBondArray() {
        sync();
        return super.getBondArray();
    }

    public int indexOf(MolAtom a) {
        sync();
        return super.indexOf(a);
    }

    public int indexOf(MolBond b) {
        sync();
        return super.indexOf(b);
    }

    public boolean isEmpty() {
        sync();
        return super.isEmpty();
    }

    public int getSgroupCount() {
        sync();
        return super.getSgroupCount();
    }

    public Sgroup getSgroup(int i) {
        sync();
        return super.getSgroup(i);
    }

    public int indexOf(Sgroup sg) {
        sync();
        return super.indexOf(sg);
    }

    public void transform(CTransform3D t) {
        sync();
        super.transform(t);
    }

    public DPoint3 calcCenter(DPoint3 p) {
        sync();
        return super.calcCenter(p);
    }

    // ---------------------------------------------------------------- edits go to the parts

    public void add(MolAtom a) {
        // Atoms already shown in the union are ignored, so the same atom is never added twice.
        if (!contains(a)) {
            root.add(a);
            refresh();
        }
    }

    public void add(MolBond b) {
        if (!contains(b)) {
            // The bond goes to the part of its first atom, or to the root if that atom is not in
            // any part.
            Molecule p = partOf(b.getAtom1());
            (p != null ? p : root).add(b);
            refresh();
        }
    }

    public void removeAtom(MolAtom a) {
        Molecule p = partOf(a);
        if (p != null) {
            p.removeAtom(a);
            refresh();
        }
    }

    public void removeBond(MolBond b) {
        MoleculeGraph p = b.getParent();
        if (p instanceof Molecule && p.parentGraph == this) {
            p.removeBond(b);
            refresh();
        }
    }

    public void removeAll() {
        root.removeAll();
        rgroups.clear();
        refresh();
    }

    /** Adds the S-group to the part owning its atoms (the root if it has none). */
    public void addSgroup(Sgroup sg, boolean check) {
        Molecule p = sg.getParentMolecule();
        // An S-group not yet held by a part goes to the part of its first atom, or to the root if
        // it has no atoms.
        if (p == null || p.parentGraph != this) {
            p = sg.getAtomCount() > 0 ? partOf(sg.getAtom(0)) : null;
            p = p != null ? p : root;
            sg.setParentMolecule(p);
        }
        p.addSgroup(sg, check);
        refresh();
    }

    public void removeSgroup(Sgroup sg) {
        Molecule p = sg.getParentMolecule();
        if (p != null && p.parentGraph == this) {
            p.removeSgroup(sg);
            refresh();
        }
    }

    /** Gets the root alone when there are no R-group definitions. */
    public Molecule getSimplifiedMolecule() {
        // The root takes over this molecule's name and properties and is detached, so it can stand
        // alone.
        if (rgroups.isEmpty()) {
            root.setName(getName());
            MPropertyContainer pc = properties();
            for (int i = 0; i < pc.size(); i++) {
                root.properties().set(pc.getKey(i), pc.get(pc.getKey(i)));
            }
            root.parentGraph = null;
            return root;
        }
        return this;
    }

    // ---------------------------------------------------------------- copies

    Map<Object, Object> cloneMolecule(Molecule target) {
        sync();
        // A target of another type gets a plain copy of the union, without the R-group structure.
        if (!(target instanceof RgMolecule)) {
            return super.cloneMolecule(target);
        }
        // The union lists are swapped for empty ones so that the superclass copies only the
        // molecule-level data and not the parts' atoms. The finally block restores them even if
        // the copy fails.
        List<MolAtom> a = atoms;
        List<MolBond> b = bonds;
        List<Sgroup> s = sgroups;
        atoms = new ArrayList<MolAtom>();
        bonds = new ArrayList<MolBond>();
        sgroups = new ArrayList<Sgroup>();
        try {
            super.cloneMolecule(target);
        } finally {
            atoms = a;
            bonds = b;
            sgroups = s;
            changed();
        }
        RgMolecule t = (RgMolecule) target;
        Map<Object, Object> map = new IdentityHashMap<Object, Object>();
        // Each part is copied on its own into the target, and all the atom and bond mappings are
        // gathered into one identity map for the caller.
        t.root = t.part(copyPart(root, map));
        t.rgroups.clear();
        for (Rgroup r : rgroups) {
            Rgroup c = new Rgroup(r.id);
            c.range = r.range;
            c.restH = r.restH;
            c.ifThen = r.ifThen;
            for (Molecule m : r.members) {
                c.members.add(t.part(copyPart(m, map)));
            }
            t.rgroups.add(c);
        }
        t.refresh();
        return map;
    }

    /** Copies a part, adding its atom and bond map to map. */
    static Molecule copyPart(Molecule m, Map<Object, Object> map) {
        Molecule c = m.newInstance();
        map.putAll(m.cloneMolecule(c));
        return c;
    }
}
