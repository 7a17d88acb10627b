package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.List;

/**
 * An abbreviated group (type 0) that can be contracted to one SgroupAtom.
 */
public class SuperatomSgroup extends Sgroup implements Expandable {

    private static final long serialVersionUID = 1L;

    /** The contracted (hidden) expansion state. */
    public static final int XSTATE_C = 3;

    private SgroupAtom superAtom;
    private int xstate;

    public SuperatomSgroup(Molecule parent) {
        super(parent, 0);
    }

    public SgroupAtom getSuperAtom() {
        return superAtom;
    }

    public void setSuperAtom(SgroupAtom a) {
        superAtom = a;
    }

    /** Gets the expansion state; 3 is contracted. */
    public int getXState() {
        return xstate;
    }

    public void setXState(int s) {
        xstate = s;
    }

    public boolean expand(int opts) {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean contract(int opts) {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean isExpanded() {
        throw new UnsupportedOperationException("issue 6");
    }

    public void setGUIStateRecursively(boolean contracted) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Gets the attachment point orders (a new list). */
    public List<Integer> getAttachmentPointOrders() {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Gets the attachment point orders of an atom (a new list). */
    public List<Integer> getAttachmentPointOrders(MolAtom a) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Gets the free attachment point orders (a new list). */
    public List<Integer> getFreeAttachmentPointOrders() {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Gets the free attachment point orders of an atom (a new list). */
    public List<Integer> getFreeAttachmentPointOrders(MolAtom a) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void removeAttachmentPoint(Integer order) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void removeLeavingGroup(Integer order) {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean isFreeLegalAttachAtom(MolAtom a) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Gets the number of bonds from the atom to atoms outside the group. */
    public int getExternalConnections(MolAtom a) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** @return the index of the crossing bond, or -1 */
    public int indexOf(MolBond b) {
        throw new UnsupportedOperationException("issue 6");
    }
}
