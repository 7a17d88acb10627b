package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.Map;

/**
 * The S-group logic of Molecule: lookups, ungrouping, expansion and the upkeep of
 * the groups when the molecule changes.
 */
public final class MoleculeSgroups {

    private MoleculeSgroups() {
    }

    /** Copies the S-groups of src into its copy dst; map gives each atom's and bond's copy. */
    public static void copySgroups(Molecule src, Molecule dst, Map<Object, Object> map) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Called before an atom of the molecule is removed. */
    public static void atomRemoved(Molecule mol, MolAtom a) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static void setSgroupParent(Molecule mol, MolAtom a, Sgroup sg, boolean add) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static Sgroup findSgroupContaining(Molecule mol, MolAtom a) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static Sgroup findSmallestSgroupContaining(Molecule mol, MolAtom a) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static Sgroup findSgroupOf(Molecule mol, MolAtom a) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static Sgroup[] findAllSgroupContaining(Molecule mol, MolAtom a) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static MulticenterSgroup findContainingMulticenterSgroup(Molecule mol, MolAtom a) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static void ungroupSgroup(Molecule mol, Sgroup sg, int opts) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static boolean expandSgroups(Molecule mol) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static void contractSgroups(Molecule mol) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static int countExpandableContractableSgroups(Molecule mol) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static MolAtom[] getSgroupLigands(Molecule mol) {
        throw new UnsupportedOperationException("issue 6");
    }
}
