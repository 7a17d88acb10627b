package beldetia.struc;

import beldetia.struc.graphics.MBracket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
    private final List<Sgroup> children = new ArrayList<Sgroup>();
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

    public void setParentMolecule(Molecule m) {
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
        throw new UnsupportedOperationException("issue 6");
    }

    /** Tells whether the bond crosses the group's brackets. */
    public boolean isBracketCrossingBond(MolBond b) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Creates a molecule of copies of the group's atoms and bonds, with a copy of the group. */
    public Molecule createMolecule() {
        throw new UnsupportedOperationException("issue 6");
    }

    public void calculateAttachmentPoints() {
        throw new UnsupportedOperationException("issue 6");
    }

    public MolAtom[] getFreeAttachAtoms() {
        throw new UnsupportedOperationException("issue 6");
    }

    public MolAtom[] getFreeLegalAttachAtoms() {
        throw new UnsupportedOperationException("issue 6");
    }

    public int getFreeAttachmentPointCount() {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Tells whether the group is an ordered mixture component (its subscript is a prefix and the order). */
    public boolean isOrderedComponentSgroup() {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Tells whether the user may remove (ungroup) the group. */
    public boolean isRemovable() {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Tells whether the whole group is in the graph. */
    public boolean isTotalSelected(MoleculeGraph g) {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean isVisible() {
        throw new UnsupportedOperationException("issue 6");
    }
}
