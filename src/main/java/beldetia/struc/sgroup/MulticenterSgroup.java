package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

/**
 * A multicenter group (type 14): a central atom (atno 137) standing for one of
 * the group's atoms.
 */
public class MulticenterSgroup extends Sgroup {

    private static final long serialVersionUID = 1L;

    private MolAtom centralAtom;

    public MulticenterSgroup(Molecule parent) {
        super(parent, 14);
    }

    public MolAtom getCentralAtom() {
        return centralAtom;
    }

    public void setCentralAtom(MolAtom a) {
        centralAtom = a;
    }

    public void addCentralAtom() {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Moves the central atom to the centre of the group's atoms and returns that point. */
    public DPoint3 recalcCentralAtom() {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean hasNonCoordinateBond() {
        throw new UnsupportedOperationException("issue 6");
    }
}
