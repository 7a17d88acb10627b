package beldetia.struc;

import beldetia.core.calculations.Aromaticity;
import beldetia.core.calculations.CIPStereo;
import beldetia.core.calculations.Hybridization;
import beldetia.core.calculations.Parity;
import beldetia.core.calculations.RingPerception;
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.core.util.BondTable;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ordered graph of atoms and bonds. A graph that owns its atoms (a Molecule)
 * sets their parent and registers bonds with their atoms when they are added; a
 * graph of references (a SelectionMolecule) does neither.
 */
public abstract class MoleculeGraph implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    List<MolAtom> atoms = new ArrayList<MolAtom>();
    List<MolBond> bonds = new ArrayList<MolBond>();
    /**
     * One identity map for both atoms and bonds, built lazily; null means it must be rebuilt.
     */
    private transient IdentityHashMap<Object, Integer> index;
    transient int edits; // counts the changes of the atom and bond lists
    MoleculeGraph parentGraph;
    private MDocument document;
    private ValenceCheckOptions valenceCheckOptions = ValenceCheckOptions.DEFAULT;
    private boolean valenceCheckEnabled = true;

    /** Tells whether this graph owns its atoms and bonds. */
    protected abstract boolean isOwner();

    // ---------------------------------------------------------------- storage

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[atoms.size()]);
    }

    public MolBond[] getBondArray() {
        return bonds.toArray(new MolBond[bonds.size()]);
    }

    /**
     * Rebuilt in one pass after any change that may have shifted positions.
     */
    private IdentityHashMap<Object, Integer> index() {
        if (index == null) {
            index = new IdentityHashMap<Object, Integer>();
            for (int i = 0; i < atoms.size(); i++) {
                index.put(atoms.get(i), Integer.valueOf(i));
            }
            for (int i = 0; i < bonds.size(); i++) {
                index.put(bonds.get(i), Integer.valueOf(i));
            }
        }
        return index;
    }

    /** Must be called after each change of the atom or bond lists. */
    void changed() {
        // Removals and replacements shift positions, so the whole index is dropped.
        index = null;
        edits++;
    }

    /**
     * Appending shifts nothing, so the index is extended instead of dropped.
     */
    private void appended(Object o, int i) {
        edits++;
        if (index != null) {
            index.put(o, Integer.valueOf(i));
        }
    }

    /** @return the index of the atom, or -1 */
    public int indexOf(MolAtom a) {
        // Lookup is by identity: an equal but different atom gives -1.
        Integer i = index().get(a);
        return i == null ? -1 : i.intValue();
    }

    /** @return the index of the bond, or -1 */
    public int indexOf(MolBond b) {
        Integer i = index().get(b);
        return i == null ? -1 : i.intValue();
    }

    public boolean contains(MolAtom a) {
        return indexOf(a) >= 0;
    }

    public boolean contains(MolBond b) {
        return indexOf(b) >= 0;
    }

    /** Tells whether all atoms of g are in this graph. */
    public boolean contains(MoleculeGraph g) {
        // An empty g is always contained; bonds are not compared.
        for (int i = 0; i < g.getAtomCount(); i++) {
            if (!contains(g.getAtom(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean isEmpty() {
        return atoms.isEmpty();
    }

    /** Tells whether the graph is a single atom. */
    public boolean isAtom() {
        return atoms.size() == 1;
    }

    /** Tells whether the graph is a single bond with its two atoms. */
    public boolean isBond() {
        return atoms.size() == 2 && bonds.size() == 1;
    }

    /** Tells whether the graph is more than an atom or a bond. */
    public boolean isMolecule() {
        // Two atoms without a bond count as a molecule, since isBond needs one bond.
        return !isEmpty() && !isAtom() && !isBond();
    }

    /** Adds an atom; adding an atom already in the graph does nothing. */
    public void add(MolAtom a) {
        if (!contains(a)) {
            atoms.add(a);
            if (isOwner()) {
                // A graph of references leaves the atom's parent as it was.
                a.parent = this;
            }
            appended(a, atoms.size() - 1);
        }
    }

    /**
     * Adds a bond. An owner graph also adds its atoms if they are missing and
     * registers the bond with them.
     */
    public void add(MolBond b) {
        if (contains(b)) {
            return;
        }
        if (isOwner()) {
            // The end atoms are added first, so an owner graph never holds a bond without its
            // atoms.
            add(b.getAtom1());
            add(b.getAtom2());
            register(b);
            b.parent = this;
        }
        bonds.add(b);
        appended(b, bonds.size() - 1);
    }

    private static void register(MolBond b) {
        // Checked so that repeated registration does not list the bond twice on an atom.
        if (!b.getAtom1().bonds.contains(b)) {
            b.getAtom1().bonds.add(b);
        }
        if (!b.getAtom2().bonds.contains(b)) {
            b.getAtom2().bonds.add(b);
        }
    }

    /** Replaces the i-th atom (the bonds are not changed). */
    public void setAtom(int i, MolAtom a) {
        // The bonds still refer to the old atom. The old atom loses its parent only if it was this
        // graph.
        MolAtom old = atoms.set(i, a);
        if (isOwner()) {
            if (old.parent == this) {
                old.parent = null;
            }
            a.parent = this;
        }
        changed();
    }

    /** Replaces the i-th bond; an owner graph re-registers it with the atoms. */
    public void setBond(int i, MolBond b) {
        MolBond old = bonds.get(i);
        if (isOwner()) {
            // The old bond's atoms stay in the graph; only the bond is unregistered.
            old.getAtom1().bonds.remove(old);
            old.getAtom2().bonds.remove(old);
            old.parent = null;
            add(b.getAtom1());
            add(b.getAtom2());
            register(b);
            b.parent = this;
        }
        bonds.set(i, b);
        changed();
    }

    /** Removes an atom together with its bonds. */
    public void removeAtom(MolAtom a) {
        int i = indexOf(a);
        if (i < 0) {
            return;
        }
        if (isOwner()) {
            // A copy is walked because removeBond changes a.bonds. Bonds not in this graph stay
            // registered.
            for (MolBond b : new ArrayList<MolBond>(a.bonds)) {
                if (contains(b)) {
                    removeBond(b);
                }
            }
            if (a.parent == this) {
                a.parent = null;
            }
        } else {
            // Backwards, so removals don't shift unvisited bonds. getOtherAtom is null when a is
            // not an end.
            for (int j = bonds.size() - 1; j >= 0; j--) {
                if (bonds.get(j).getOtherAtom(a) != null) {
                    bonds.remove(j);
                }
            }
        }
        atoms.remove(a);
        changed();
    }

    public void removeAtom(int i) {
        removeAtom(getAtom(i));
    }

    /** Removes a bond; an owner graph also unregisters it from its atoms. */
    public void removeBond(MolBond b) {
        if (!contains(b)) {
            return;
        }
        if (isOwner()) {
            b.getAtom1().bonds.remove(b);
            b.getAtom2().bonds.remove(b);
            if (b.parent == this) {
                b.parent = null;
            }
        }
        bonds.remove(b);
        changed();
    }

    /** Removes all atoms and bonds. */
    public void removeAll() {
        if (isOwner()) {
            // Bonds are unregistered and parents cleared before the lists are emptied.
            for (MolBond b : bonds) {
                b.getAtom1().bonds.remove(b);
                b.getAtom2().bonds.remove(b);
                b.parent = null;
            }
            for (MolAtom a : atoms) {
                a.parent = null;
            }
        }
        atoms.clear();
        bonds.clear();
        changed();
    }

    /**
     * Adds the atoms and bonds of g. An owner graph takes them over as its own
     * (g keeps its lists); a graph of references only refers to them.
     */
    public void fuse(MoleculeGraph g) {
        // Atoms come first. An owner graph sets each atom's parent to itself, so g's atoms now
        // report this graph.
        for (int i = 0; i < g.getAtomCount(); i++) {
            add(g.getAtom(i));
        }
        for (int i = 0; i < g.getBondCount(); i++) {
            add(g.getBond(i));
        }
        beldetia.struc.sgroup.MoleculeSgroups.fused(this, g);
    }

    /** Puts references to the atoms and bonds of this graph into g, replacing its content. */
    public void clonelesscopy(MoleculeGraph g) {
        g.removeAll();
        g.fuse(this);
    }

    /**
     * Deep copy keeping the order of atoms and bonds (and of each atom's bonds).
     */
    public Object clone() {
        MoleculeGraph g = newEmptyGraph();
        copyGraphTo(g);
        return g;
    }

    MoleculeGraph newEmptyGraph() {
        try {
            // Needs an accessible no-arg constructor; otherwise an IllegalStateException is
            // thrown.
            return getClass().newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies the atoms and bonds into g (whose content is replaced).
     * @return the map from each original atom and bond to its copy
     */
    Map<Object, Object> copyGraphTo(MoleculeGraph g) {
        g.removeAll();
        IdentityHashMap<Object, Object> map = new IdentityHashMap<Object, Object>();
        IdentityHashMap<MolAtom, MolAtom> amap = new IdentityHashMap<MolAtom, MolAtom>();
        for (MolAtom a : atoms) {
            MolAtom c = a.clone();
            // Filled directly, bypassing add, so g's index is invalid until g.changed() at the
            // end.
            g.atoms.add(c);
            if (g.isOwner()) {
                c.parent = g;
            }
            map.put(a, c);
            amap.put(a, c);
        }
        for (MolBond b : bonds) {
            MolAtom a1 = amap.get(b.getAtom1());
            MolAtom a2 = amap.get(b.getAtom2());
            // An end outside the graph gets its own fresh copy for each bond, and that copy is not
            // in g.
            MolBond c = b.cloneBond(a1 != null ? a1 : b.getAtom1().clone(), a2 != null ? a2 : b.getAtom2().clone());
            if (g.isOwner()) {
                c.parent = g;
            }
            g.bonds.add(c);
            map.put(b, c);
        }
        // Each copy's bond list follows the original order, skipping bonds outside the graph.
        for (MolAtom a : atoms) {
            MolAtom c = amap.get(a);
            for (MolBond b : a.bonds) {
                MolBond cb = (MolBond) map.get(b);
                if (cb != null) {
                    c.bonds.add(cb);
                }
            }
            c.remapLigandOrders(amap);
        }
        // The copies of outside ends were made without bonds, so the bond is registered on them
        // here.
        for (MolBond b : bonds) {
            MolBond c = (MolBond) map.get(b);
            if (!amap.containsKey(b.getAtom1())) {
                c.getAtom1().bonds.add(c);
            }
            if (!amap.containsKey(b.getAtom2())) {
                c.getAtom2().bonds.add(c);
            }
        }
        g.valenceCheckOptions = valenceCheckOptions;
        g.valenceCheckEnabled = valenceCheckEnabled;
        // Required because the lists were changed directly.
        g.changed();
        return map;
    }

    /** Rebuilds the bond list: every bond of the atoms whose both ends are in the graph. */
    public void regenBonds() {
        bonds.clear();
        // The stale index would still report the old bonds, making add skip them.
        changed();
        for (MolAtom a : atoms) {
            // Each bond is met from both ends; add ignores the second time.
            for (MolBond b : a.bonds) {
                if (contains(b.getOtherAtom(a))) {
                    add(b);
                }
            }
        }
    }

    // ---------------------------------------------------------------- fragments

    /** Adds the connected component of the i-th atom (atoms and bonds) to out. */
    public void findFrag(int i, MoleculeGraph out) {
        findFrag(i, 0, out);
    }

    /**
     * Adds the connected component of the i-th atom (atoms and bonds) to out,
     * following every bond of this graph.
     * @param ctype the connection type; every type follows all bonds
     */
    public void findFrag(int i, int ctype, MoleculeGraph out) {
        MolAtom start = getAtom(i);
        IdentityHashMap<MolAtom, Boolean> seen = new IdentityHashMap<MolAtom, Boolean>();
        Deque<MolAtom> queue = new ArrayDeque<MolAtom>();
        // Breadth-first: atoms go to out in visiting order, and each atom is queued once.
        seen.put(start, Boolean.TRUE);
        queue.add(start);
        while (!queue.isEmpty()) {
            MolAtom a = queue.poll();
            out.add(a);
            for (MolBond b : a.bonds) {
                MolAtom o = b.getOtherAtom(a);
                // Bonds of other graphs, and atoms outside this one, are not followed.
                if (contains(b) && contains(o)) {
                    if (seen.put(o, Boolean.TRUE) == null) {
                        queue.add(o);
                    }
                }
            }
        }
        // Bonds are added after all atoms, in this graph's bond order.
        for (MolBond b : bonds) {
            if (seen.containsKey(b.getAtom1()) && seen.containsKey(b.getAtom2())) {
                out.add(b);
            }
        }
    }

    /** Gets the connected components as new graphs of the given class. */
    public MoleculeGraph[] findFrags(Class c) {
        List<MoleculeGraph> frags = new ArrayList<MoleculeGraph>();
        IdentityHashMap<MolAtom, Boolean> done = new IdentityHashMap<MolAtom, Boolean>();
        for (int i = 0; i < atoms.size(); i++) {
            if (!done.containsKey(atoms.get(i))) {
                MoleculeGraph f;
                try {
                    // The class needs a public no-arg constructor. An owner class takes the atoms
                    // over, so their parent becomes the fragment.
                    f = (MoleculeGraph) c.newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException(e);
                }
                findFrag(i, f);
                for (int j = 0; j < f.getAtomCount(); j++) {
                    done.put(f.getAtom(j), Boolean.TRUE);
                }
                frags.add(f);
            }
        }
        return frags.toArray(new MoleculeGraph[frags.size()]);
    }

    /** Gets the graph of all atoms: the graph itself (R-group molecules add their members). */
    public MoleculeGraph getGraphUnion() {
        return this;
    }

    /** Gets the graph this one belongs to (an R-group member's RgMolecule), or null. */
    public MoleculeGraph getParent() {
        return parentGraph;
    }

    /** Gets the object to synchronize on when changing the graph. */
    public Object getLock() {
        // Climbs to the topmost graph, so a graph and its members share one lock.
        return parentGraph != null ? parentGraph.getLock() : this;
    }

    public MDocument getDocument() {
        return document;
    }

    public void setDocument(MDocument d) {
        document = d;
    }

    // ---------------------------------------------------------------- geometry

    /** Transforms every atom. */
    public void transform(CTransform3D t) {
        // One point is reused for all atoms.
        DPoint3 p = new DPoint3();
        for (MolAtom a : atoms) {
            a.getLocation(p);
            t.transform(p);
            a.setLocation(p);
        }
    }

    /** Gets the mean of the atom coordinates ((0, 0, 0) for no atoms). */
    public DPoint3 calcCenter() {
        return calcCenter(new DPoint3());
    }

    /** Puts the mean of the atom coordinates into p and returns it. */
    public DPoint3 calcCenter(DPoint3 p) {
        p.x = 0;
        p.y = 0;
        p.z = 0;
        // With no atoms the loop never divides, so the result is (0, 0, 0). Each term is divided
        // by n: x values 1 and 3 give 0.5 + 1.5 = 2.
        int n = atoms.size();
        for (MolAtom a : atoms) {
            p.x += a.getX() / n;
            p.y += a.getY() / n;
            p.z += a.getZ() / n;
        }
        return p;
    }

    /** Gets the average bond length, 0 if there are no bonds. */
    public double bondlength() {
        if (bonds.isEmpty()) {
            return 0;
        }
        double s = 0;
        for (MolBond b : bonds) {
            s += b.getLength();
        }
        // Lengths 1.4 and 1.6 give 1.5.
        return s / bonds.size();
    }

    // ---------------------------------------------------------------- topology arrays

    /** Gets for each atom the indices of its ligands, in the order of the atom's bonds (-1 outside the graph). */
    public int[][] getCtab() {
        int[][] ctab = new int[atoms.size()][];
        for (int i = 0; i < ctab.length; i++) {
            MolAtom a = atoms.get(i);
            ctab[i] = new int[a.getBondCount()];
            for (int k = 0; k < ctab[i].length; k++) {
                // A ligand outside the graph gives -1.
                ctab[i][k] = indexOf(a.getLigand(k));
            }
        }
        return ctab;
    }

    public BondTable getBondTable() {
        return new BondTable(this);
    }

    /** Gets the highest R-group attachment point order of the atoms, 0 if none. */
    public int getMaxRgroupAttachmentPointOrder() {
        // Starting at 0, negative orders are never returned.
        int max = 0;
        for (MolAtom a : atoms) {
            max = Math.max(max, a.getRgroupAttachmentPointOrder());
        }
        return max;
    }

    // ---------------------------------------------------------------- chemistry

    /** Gets the smallest set of smallest rings as atom index arrays. */
    public int[][] getSSSR() {
        return RingPerception.getSSSR(this);
    }

    /** Gets for each atom the indices of the SSSR rings it belongs to. */
    public int[][] getSSSRIdxesForAtoms() {
        return RingPerception.getSSSRIdxesForAtoms(this);
    }

    /** Gets for each atom the size of its smallest ring, 0 if it is in none. */
    public int[] getSmallestRingSizeForIdx() {
        return RingPerception.getSmallestRingSizeForIdx(this);
    }

    /** Gets the rings as cycles: consecutive atoms (and the last and first) are bonded. */
    public int[][] getCSSR() {
        return RingPerception.getCSSR(this);
    }

    public void aromatize() {
        // Method 1 is the default.
        aromatize(1);
    }

    /** Converts bonds of aromatic rings to aromatic bonds (method 1 basic, 2 general, 3 loose, 4 ambiguous). */
    public void aromatize(int method) {
        Aromaticity.aromatize(this, method);
    }

    /** Converts aromatic bonds to alternating single and double bonds. */
    public void dearomatize() {
        Aromaticity.dearomatize(this);
    }

    /** Sets the hybridization state of each atom. */
    public void calcHybridization() {
        Hybridization.calcHybridization(this);
    }

    /** Gets the local parity of an atom from the wedges: 0 none, 1 odd, 2 even, 3 either. */
    public int getLocalParity(int i) {
        return Parity.getLocalParity(this, i);
    }

    /** Gets the CIP chirality of an atom: 0 none, 8 R, 16 S, 24 either. */
    public int getChirality(int i) {
        return CIPStereo.getChirality(this, i);
    }

    /** Gets the CIP E/Z descriptor of a double bond: 0 none, 1 E, 2 Z. */
    public int getEZ(MolBond b) {
        return CIPStereo.getEZ(this, b);
    }

    public boolean isValenceCheckEnabled() {
        return valenceCheckEnabled;
    }

    public void setValenceCheckEnabled(boolean b) {
        valenceCheckEnabled = b;
    }

    public ValenceCheckOptions getValenceCheckOptions() {
        return valenceCheckOptions;
    }

    public void setValenceCheckOptions(ValenceCheckOptions o) {
        valenceCheckOptions = o;
    }

    /** Checks the valence of every atom and recomputes the implicit H counts. */
    public void valenceCheck() {
        for (MolAtom a : atoms) {
            a.valenceCheck();
        }
    }
}
