package beldetia.struc;

import beldetia.calculations.clean.Cleaner;
import beldetia.core.calculations.ExplicitHydrogens;
import beldetia.struc.prop.MBooleanProp;
import beldetia.struc.prop.MDoubleProp;
import beldetia.struc.prop.MIntegerProp;
import beldetia.struc.prop.MMoleculeProp;
import beldetia.struc.prop.MObjectProp;
import beldetia.struc.prop.MStringProp;
import beldetia.struc.sgroup.MoleculeSgroups;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A molecule: a graph that owns its atoms and bonds, with dimension, name,
 * properties and S-groups.
 */
public class Molecule extends MoleculeGraph {

    private static final long serialVersionUID = 1L;

    private int dim;
    private String name;
    private String inputFormat;
    private DPoint3 location;
    private MPropertyContainer properties = new MPropertyContainer();
    private long startPosition;
    private long endPosition;
    List<Sgroup> sgroups = new ArrayList<Sgroup>();
    private boolean guiContracted;

    public Molecule() {
    }

    /** Creates a molecule of one atom, belonging to the parent graph (may be null). */
    public Molecule(MoleculeGraph parent, MolAtom a) {
        parentGraph = parent;
        add(a);
    }

    /** Creates a molecule of one bond (with its atoms), belonging to the parent graph (may be null). */
    public Molecule(MoleculeGraph parent, MolBond b) {
        parentGraph = parent;
        add(b);
    }

    protected boolean isOwner() {
        return true;
    }

    // ---------------------------------------------------------------- copies

    /** Deep copy (atoms, bonds, S-groups, properties), keeping the order. */
    public Object clone() {
        Molecule m = newInstance();
        clonecopy(m);
        return m;
    }

    public Molecule cloneMolecule() {
        return (Molecule) clone();
    }

    /** Copies the molecule together with its document and the document's objects. */
    public Molecule cloneMoleculeWithDocument() {
        return MDocument.cloneMoleculeWithDocument(this);
    }

    /** Makes target a deep copy of this molecule. */
    public void clonecopy(Molecule target) {
        cloneMolecule(target);
    }

    /**
     * Makes target a deep copy of this molecule.
     * @return the map from each original atom and bond to its copy
     */
    Map<Object, Object> cloneMolecule(Molecule target) {
        target.sgroups.clear();
        Map<Object, Object> map = copyGraphTo(target);
        target.dim = dim;
        target.name = name;
        target.inputFormat = inputFormat;
        target.location = location == null ? null : new DPoint3(location);
        target.properties = (MPropertyContainer) properties.clone();
        target.startPosition = startPosition;
        target.endPosition = endPosition;
        target.guiContracted = guiContracted;
        if (!sgroups.isEmpty()) {
            MoleculeSgroups.copySgroups(this, target, map);
        }
        return map;
    }

    /** Creates an empty molecule of the same class. */
    public Molecule newInstance() {
        return (Molecule) newEmptyGraph();
    }

    public SelectionMolecule newSelectionMolecule() {
        return new SelectionMolecule();
    }

    /** Gets the molecule in its simplest form: the molecule itself. */
    public Molecule getSimplifiedMolecule() {
        return this;
    }

    // ---------------------------------------------------------------- edits

    /** Removes an atom with its bonds, and from the S-groups. */
    public void removeAtom(MolAtom a) {
        if (!sgroups.isEmpty() && contains(a)) {
            MoleculeSgroups.atomRemoved(this, a);
        }
        super.removeAtom(a);
    }

    /** Removes all atoms, bonds and S-groups. */
    public void removeAll() {
        sgroups.clear();
        super.removeAll();
    }

    /**
     * Merges removed into keep: the bonds of removed are moved to keep, then removed
     * is deleted. Loop and double bonds that arise are left to the caller.
     */
    public void mergeAtoms(MolAtom keep, MolAtom removed) {
        for (MolBond b : new ArrayList<MolBond>(removed.bonds)) {
            b.replaceAtom(removed, keep);
            removed.bonds.remove(b);
            if (!keep.bonds.contains(b)) {
                keep.bonds.add(b);
            }
        }
        add(keep);
        for (Sgroup sg : findAllSgroupContaining(removed)) {
            if (!sg.hasAtom(keep)) {
                sg.add(keep); // the kept atom takes the removed one's place in its groups
            }
        }
        removeAtom(removed);
    }

    // ---------------------------------------------------------------- geometry

    public int getDim() {
        return dim;
    }

    /** Sets the dimension: 0, 2 or 3. */
    public void setDim(int d) {
        dim = d;
    }

    public double getDesiredLength(MolBond b) {
        return MolBond.desiredLength(b.getAtom1().getAtno(), b.getAtom2().getAtno(), b.getType(), dim);
    }

    /** Gets the reference point set by setLocation, or null. */
    public DPoint3 getLocation() {
        return location == null ? null : new DPoint3(location);
    }

    public void setLocation(DPoint3 p) {
        location = p == null ? null : new DPoint3(p);
    }

    /**
     * Translates the molecule so that its reference point (the location if set,
     * else the centre) moves to p.
     */
    public void moveTo(DPoint3 p) {
        DPoint3 ref = location != null ? location : calcCenter();
        CTransform3D t = new CTransform3D();
        t.setTranslation(p.x - ref.x, p.y - ref.y, p.z - ref.z);
        transform(t);
        if (location != null) {
            location = new DPoint3(p);
        }
    }

    /** Computes 2D (dim 2) or 3D (dim 3) coordinates. */
    public void clean(int dim, String opts) {
        Cleaner.clean(this, dim, opts);
    }

    /**
     * Adds the implicit hydrogens of the given atoms (all atoms if null) as explicit
     * atoms.
     */
    public void addExplicitHydrogens(int flags, MolAtom[] atoms) {
        ExplicitHydrogens.addExplicitHydrogens(this, flags, atoms);
    }

    // ---------------------------------------------------------------- metadata and properties

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name = n;
    }

    /** Gets the format the molecule was read from, or null. */
    public String getInputFormat() {
        return inputFormat;
    }

    public void setInputFormat(String f) {
        inputFormat = f;
    }

    public boolean isReaction() {
        return false;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long p) {
        startPosition = p;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(long p) {
        endPosition = p;
    }

    public MPropertyContainer properties() {
        return properties;
    }

    /** Sets a string property; null removes it. */
    public void setProperty(String key, String value) {
        properties.set(key, value == null ? null : new MStringProp(value));
    }

    /** Sets a property of any value type; null removes it. */
    public void setPropertyObject(String key, Object v) {
        MProp p;
        if (v == null || v instanceof MProp) {
            p = (MProp) v;
        } else if (v instanceof String) {
            p = new MStringProp((String) v);
        } else if (v instanceof Integer) {
            p = new MIntegerProp(((Integer) v).intValue());
        } else if (v instanceof Double) {
            p = new MDoubleProp(((Double) v).doubleValue());
        } else if (v instanceof Boolean) {
            p = new MBooleanProp(((Boolean) v).booleanValue());
        } else if (v instanceof Molecule) {
            p = new MMoleculeProp((Molecule) v);
        } else {
            p = new MObjectProp(v);
        }
        properties.set(key, p);
    }

    // ---------------------------------------------------------------- S-groups: storage

    public int getSgroupCount() {
        return sgroups.size();
    }

    public Sgroup getSgroup(int i) {
        return sgroups.get(i);
    }

    /** @return the index of the S-group, or -1 */
    public int indexOf(Sgroup sg) {
        return sgroups.indexOf(sg);
    }

    /**
     * Adds an S-group (once).
     * @param check kept for the callers; the group is added either way
     */
    public void addSgroup(Sgroup sg, boolean check) {
        if (!sgroups.contains(sg)) {
            sgroups.add(sg);
        }
    }

    /** Removes an S-group from the list (its atoms stay). */
    public void removeSgroup(Sgroup sg) {
        sgroups.remove(sg);
    }

    /** Tells whether contracted S-groups are shown contracted in the GUI. */
    public boolean isGUIContracted() {
        return guiContracted;
    }

    public void setGUIContracted(boolean b) {
        guiContracted = b;
    }

    // ---------------------------------------------------------------- S-groups: logic

    /** Adds (add = true) or removes an atom of an S-group, keeping the parent groups right. */
    public void setSgroupParent(MolAtom a, Sgroup sg, boolean add) {
        MoleculeSgroups.setSgroupParent(this, a, sg, add);
    }

    /** Gets an S-group containing the atom, or null. */
    public Sgroup findSgroupContaining(MolAtom a) {
        return sgroups.isEmpty() ? null : MoleculeSgroups.findSgroupContaining(this, a);
    }

    /** Gets the innermost S-group containing the atom, or null. */
    public Sgroup findSmallestSgroupContaining(MolAtom a) {
        return sgroups.isEmpty() ? null : MoleculeSgroups.findSmallestSgroupContaining(this, a);
    }

    /** Gets the S-group whose superatom or member the atom is, or null. */
    public Sgroup findSgroupOf(MolAtom a) {
        return sgroups.isEmpty() ? null : MoleculeSgroups.findSgroupOf(this, a);
    }

    public Sgroup[] findAllSgroupContaining(MolAtom a) {
        return sgroups.isEmpty() ? new Sgroup[0] : MoleculeSgroups.findAllSgroupContaining(this, a);
    }

    public MulticenterSgroup findContainingMulticenterSgroup(MolAtom a) {
        return sgroups.isEmpty() ? null : MoleculeSgroups.findContainingMulticenterSgroup(this, a);
    }

    /** Removes the S-group, keeping its atoms. */
    public void ungroupSgroup(Sgroup sg) {
        ungroupSgroup(sg, 0);
    }

    /** Removes the S-group, keeping its atoms (the options are bits of the ungroup). */
    public void ungroupSgroup(Sgroup sg, int opts) {
        MoleculeSgroups.ungroupSgroup(this, sg, opts);
    }

    public void ungroupSgroup(int i, int opts) {
        ungroupSgroup(getSgroup(i), opts);
    }

    /** @return true if something was expanded */
    public boolean expandSgroups() {
        return !sgroups.isEmpty() && MoleculeSgroups.expandSgroups(this);
    }

    public void contractSgroups() {
        if (!sgroups.isEmpty()) {
            MoleculeSgroups.contractSgroups(this);
        }
    }

    public int countExpandableContractableSgroups() {
        return sgroups.isEmpty() ? 0 : MoleculeSgroups.countExpandableContractableSgroups(this);
    }

    /** Gets the atoms outside S-group 0 bonded to it, or null if there are none. */
    public MolAtom[] getSgroupLigands() {
        return sgroups.isEmpty() ? null : MoleculeSgroups.getSgroupLigands(this);
    }
}
