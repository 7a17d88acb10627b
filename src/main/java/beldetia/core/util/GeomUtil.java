package beldetia.core.util;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;

/**
 * 2D geometry of molecules: component arrangement, angles, crossing bonds, ligand placement.
 */
public final class GeomUtil {

    private GeomUtil() {
    }

    /** Moves the fragments apart, side by side. */
    public static boolean arrangeComponents(MoleculeGraph m) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Moves the fragments apart, side by side. */
    public static boolean arrangeComponents(MoleculeGraph m, boolean bondlength) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Moves the fragments apart, side by side. */
    public static boolean arrangeComponents(MoleculeGraph m, boolean moveComponents, boolean arrangeChiralFlags) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Places reactants, agents and products around the arrow. */
    public static void arrangeReaction(RxnMolecule rxn) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Places the molecules side by side. */
    public static void arrangeMolecules(MoleculeGraph[] mols, int numatom, int numbond) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Places the data of data S-groups. */
    public static void arrangeDataSgroupData(MoleculeGraph m) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Places the relatively positioned data of data S-groups. */
    public static void arrangeRelativeDataSgroupData(MoleculeGraph m) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Places the brackets of the S-groups. */
    public static void arrangeSgBrackets(MoleculeGraph m) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Gets the bonds crossing the segment (or the line) p1-p2 in 2D. */
    public static MolBond[] getCrossingBonds(MolBond[] bonds, DPoint3 p1, DPoint3 p2, boolean infiniteLine) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Gets the angle a-center-b. */
    public static double calculateAngle(DPoint3 a, DPoint3 center, DPoint3 b) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Gets {start angle, size} of the largest free angle around the atom. */
    public static double[] getLargestBondAngle2D(MolAtom a) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Gets p rotated about c by k * sign * theta (x, y). */
    public static float[] getNextDirection(DPoint3 c, DPoint3 p, int k, int sign, double theta) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Gets the bond indices of the atom grouped for the angle functions. */
    public static int[][] bondIndices1(MolAtom a) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Gets the bond angles of the atom. */
    public static double[] bondAngles(MolAtom a, int[] bondIndices) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Gets the differences of consecutive bond angles. */
    public static double[] calcAngleDiffs(double[] angles, int[] a, int[] b) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Sorts the angle differences. */
    public static void sortDiffs(double[] diffs, double[] angles, int[] a, int[] b) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Puts the ligand into the largest free angle of the atom at the given distance (-1: desired length). */
    public static void setBestLigandPosition(MolAtom a, MolAtom lig, double len) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Saves the atom coordinates. */
    public static void saveCoords(MoleculeGraph m, double[] coords) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Restores the atom coordinates. */
    public static void restoreCoords(MoleculeGraph m, double[] coords) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Creates an array for saveCoords. */
    public static double[] createSavedCoordsArray(MoleculeGraph m) {
        throw new UnsupportedOperationException("issue 8");
    }

    /** Measures how badly the atom's placement overlaps the rest. */
    public static double calcBadness(MoleculeGraph topMol, MoleculeGraph mol, MolAtom atom, MolBond[] longbonds) {
        throw new UnsupportedOperationException("issue 8");
    }
}
