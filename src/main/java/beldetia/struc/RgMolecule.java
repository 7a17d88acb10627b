package beldetia.struc;

import java.util.Set;

/**
 * A molecule with R-group definitions: a root molecule and, for each R-group, its
 * member molecules. Atom indices run over the union: root atoms first.
 */
public class RgMolecule extends Molecule implements RgMoleculeGraphIface {

    private static final long serialVersionUID = 1L;

    public Molecule getRoot() {
        throw new UnsupportedOperationException("issue 6");
    }

    public void setRoot(Molecule root) {
        throw new UnsupportedOperationException("issue 6");
    }

    public MoleculeGraph getRootG() {
        return getRoot();
    }

    public int getRgroupCount() {
        throw new UnsupportedOperationException("issue 6");
    }

    public int getRgroupId(int i) {
        throw new UnsupportedOperationException("issue 6");
    }

    public int getRgroupMemberCount(int i) {
        throw new UnsupportedOperationException("issue 6");
    }

    public Molecule getRgroupMember(int i, int j) {
        throw new UnsupportedOperationException("issue 6");
    }

    public MoleculeGraph getRgroupMemberG(int i, int j) {
        return getRgroupMember(i, j);
    }

    /** @return the index of the R-group definition with the given number, or -1 */
    public int findRgroupIndex(int rgId) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** @return the R-group number of the member containing the atom, or -1 */
    public int rgroupIdOf(MolAtom a) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** @return the id of the member containing the atom, negative if none */
    public long getRgroupMemberID(MolAtom a) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Gets the R-group definition index of a member id. */
    public int getRgroupIndex(long memberId) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Moves the given atoms out of the R-group definitions; returns how many moved. */
    public int unRgroupAtoms(Set atoms) {
        throw new UnsupportedOperationException("issue 6");
    }

    public MoleculeGraph getGraphUnion() {
        throw new UnsupportedOperationException("issue 6");
    }

    public MolAtom getAtom(int i) {
        throw new UnsupportedOperationException("issue 6");
    }
}
