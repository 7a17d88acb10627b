package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.Arrays;
import java.util.Map;

/**
 * A repeating unit (SRU, type 2, and the other polymer types).
 */
public class RepeatingUnitSgroup extends Sgroup {

    private static final long serialVersionUID = 1L;

    private MolBond[] headCrossingBonds;
    private MolBond[] tailCrossingBonds;
    private int connectivity;
    private boolean flipped;

    public RepeatingUnitSgroup(Molecule parent, int type) {
        super(parent, type);
    }

    /** A bond drawn from a member extends the unit (MolJoin) rather than ungrouping it. */
    public boolean isRemovable() {
        return false;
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

    /** Gets the connectivity: 0 either or unknown, 1 head-to-head, 2 head-to-tail. */
    public int getConnectivity() {
        return connectivity;
    }

    public void setConnectivity(int c) {
        connectivity = c;
    }

    /** Tells whether the bonds are the head crossing bonds (in any order). */
    public boolean equalsHead(MolBond[] bonds) {
        if (headCrossingBonds == null || bonds == null || bonds.length != headCrossingBonds.length) {
            return false;
        }
        for (MolBond b : bonds) {
            if (!Arrays.asList(headCrossingBonds).contains(b)) {
                return false;
            }
        }
        return true;
    }

    /** Tells whether the head and tail crossing bonds correspond crosswise (a ladder polymer flipped). */
    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean f) {
        flipped = f;
    }

    /** Tells whether the atom is a star atom: an atom "*" outside the group bonded to it by a crossing bond. */
    public boolean isStarAtom(MolAtom a) {
        if (!"*".equals(a.getSymbol()) || hasAtom(a)) {
            return false;
        }
        for (MolBond b : findCrossingBonds()) {
            if (b.getOtherAtom(a) != null) {
                return true;
            }
        }
        return false;
    }

    /** Removes the star atoms from the molecule. */
    public void removeStarAtoms() {
        Molecule mol = getParentMolecule();
        for (MolBond b : findCrossingBonds()) {
            MolAtom o = hasAtom(b.getAtom1()) ? b.getAtom2() : b.getAtom1();
            if (mol != null && isStarAtom(o)) {
                mol.removeAtom(o);
            }
        }
    }

    /** Tells whether the text is an acceptable SRU subscript: a letter label such as "n", or "n-m" (a number list is a range group instead). */
    public static boolean isAcceptableSru(String s) {
        return s != null && s.trim().matches("[A-Za-z]+(\\s*-\\s*[A-Za-z0-9]+)?");
    }

    public Sgroup cloneSgroup(Molecule parent, Map<Object, Object> map) {
        RepeatingUnitSgroup c = (RepeatingUnitSgroup) super.cloneSgroup(parent, map);
        c.headCrossingBonds = mapAll(map, headCrossingBonds);
        c.tailCrossingBonds = mapAll(map, tailCrossingBonds);
        return c;
    }

    private static MolBond[] mapAll(Map<Object, Object> map, MolBond[] b) {
        if (b == null) {
            return null;
        }
        MolBond[] c = new MolBond[b.length];
        for (int i = 0; i < b.length; i++) {
            c[i] = mapped(map, b[i]);
        }
        return c;
    }
}
