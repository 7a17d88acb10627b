package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

/**
 * A repeating unit (SRU, type 2, and the other polymer types).
 */
public class RepeatingUnitSgroup extends Sgroup {

    private static final long serialVersionUID = 1L;

    private MolBond[] headCrossingBonds;
    private MolBond[] tailCrossingBonds;
    private int connectivity;

    public RepeatingUnitSgroup(Molecule parent, int type) {
        super(parent, type);
    }

    public MolBond[] getHeadCrossingBonds() {
        return headCrossingBonds;
    }

    public void setHeadCrossingBonds(MolBond[] b) {
        headCrossingBonds = b;
    }

    public MolBond[] getTailCrossingBonds() {
        return tailCrossingBonds;
    }

    public void setTailCrossingBonds(MolBond[] b) {
        tailCrossingBonds = b;
    }

    /** Gets the connectivity: 0 head-to-tail, 1 head-to-head, 2 either unknown. */
    public int getConnectivity() {
        return connectivity;
    }

    public void setConnectivity(int c) {
        connectivity = c;
    }

    public boolean equalsHead(MolBond[] bonds) {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean isFlipped() {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean isStarAtom(MolAtom a) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void removeStarAtoms() {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Tells whether the text is an acceptable SRU subscript: "n" or "n-m". */
    public static boolean isAcceptableSru(String s) {
        throw new UnsupportedOperationException("issue 6");
    }
}
