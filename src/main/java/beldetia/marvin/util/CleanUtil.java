/*
 * Gathers geometry and stereo-flag helpers for molecule graphs. Layout, coordinate save and
 * restore, ligand placement and bracket geometry are passed straight to GeomUtil and
 * SgroupBracketGenerator. The code written here works on double-bond flags in each MolBond's flag
 * word, using the masks below. The setCTWigglyBond methods move a cis/trans pattern from a double
 * bond onto one adjacent single bond. setCTCrossedBond moves such single-bond marks back onto the
 * double bond as the cis/trans pattern. removeCTflagFromSmallRings clears or flips double-bond
 * flags inside rings of fewer than eight atoms. The class also counts squared distances from a
 * point and builds a rotation transform about a bond axis.
 */
package beldetia.marvin.util;

import beldetia.core.util.BondTable;
import beldetia.core.util.GeomUtil;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.HybridizationStateConsts;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SgroupBracketGenerator;
import beldetia.struc.util.atomutil.MolAtomUtil;

import java.util.BitSet;

public class CleanUtil implements HybridizationStateConsts {
    /**
     * Bits 16 and 32 of the bond flags; a bond counts as fully marked only when both bits are set,
     * and that full pattern is what the single-bond branches write.
     */
    private static final int STEREO1_MASK = 48;
    /**
     * Bits 64 and 128; with CTUMASK (bits 64, 128 and 256) a double bond carries this pattern only
     * when both lower bits are set and bit 256 is clear.
     */
    private static final int CISTRANS = 192;
    private static final int CTUMASK = 448;
    /**
     * Local parity value accepted alongside 0 when picking a single bond to mark.
     */
    private static final int PARITY_EITHER = 3;

    /**
     * The three arrangeComponents overloads hand their arguments unchanged to GeomUtil and return
     * its result.
     */
    public static boolean arrangeComponents(MoleculeGraph m) {
        return GeomUtil.arrangeComponents(m);
    }

    public static boolean arrangeComponents(MoleculeGraph m, boolean bondlength) {
        return GeomUtil.arrangeComponents(m, bondlength);
    }

    public static boolean arrangeComponents(MoleculeGraph m, boolean moveComponents, boolean arrangeChiralFlags) {
        return GeomUtil.arrangeComponents(m, moveComponents, arrangeChiralFlags);
    }

    public static void arrangeReaction(RxnMolecule rxn) {
        GeomUtil.arrangeReaction(rxn);
    }

    public static void arrangeMolecules(MoleculeGraph[] mols, int numatom, int numbond) {
        GeomUtil.arrangeMolecules(mols, numatom, numbond);
    }

    public static void arrangeDataSgroupData(MoleculeGraph m) {
        GeomUtil.arrangeDataSgroupData(m);
    }

    public static void arrangeRelativeDataSgroupData(MoleculeGraph m) {
        GeomUtil.arrangeRelativeDataSgroupData(m);
    }

    public static void arrangeSgBrackets(MoleculeGraph m) {
        GeomUtil.arrangeSgBrackets(m);
    }

    /**
     * Adds up squared distances of every atom from center, so an empty molecule gives 0. Example:
     * atoms at (1,0,0) and (0,2,0) with center at the origin give 1 + 4 = 5.
     */
    public static double sumDistanceSquare(MoleculeGraph mol, DPoint3 center) {
        double bad = 0.0;
        for (int i = 0; i < mol.getAtomCount(); ++i) {
            MolAtom a = mol.getAtom(i);
            double dx = a.getX() - center.x;
            double dy = a.getY() - center.y;
            double dz = a.getZ() - center.z;
            bad += dx * dx + dy * dy + dz * dz;
        }
        return bad;
    }

    public static double calcBadness(MoleculeGraph topMol, MoleculeGraph mol, MolAtom atom, MolBond[] longbonds) {
        return GeomUtil.calcBadness(topMol, mol, atom, longbonds);
    }

    public static double[] createSavedCoordsArray(MoleculeGraph mol) {
        return GeomUtil.createSavedCoordsArray(mol);
    }

    public static void saveCoords(MoleculeGraph m, double[] savedcoords) {
        GeomUtil.saveCoords(m, savedcoords);
    }

    public static void restoreCoords(MoleculeGraph m, double[] savedCoords) {
        GeomUtil.restoreCoords(m, savedCoords);
    }

    /**
     * Builds a rotation about the line through both bond atoms, centered on the bond midpoint.
     * Example: atoms at (0,0,0) and (2,0,0) give center (1,0,0) and unit axis (1,0,0). If both
     * atoms share one location, norm is 0 and the axis components become NaN.
     */
    public static CTransform3D createRotationAboutBond(MolBond b, double rotationAngle) {
        DPoint3 l1 = b.getAtom1().getLocation();
        DPoint3 l2 = b.getAtom2().getLocation();
        DPoint3 center = new DPoint3((l1.x + l2.x) / 2.0, (l1.y + l2.y) / 2.0, (l1.z + l2.z) / 2.0);
        double dx = l2.x - l1.x;
        double dy = l2.y - l1.y;
        double dz = l2.z - l1.z;
        double norm = Math.sqrt(dx * dx + dy * dy + dz * dz);
        dx /= norm;
        dy /= norm;
        dz /= norm;
        CTransform3D tr = new CTransform3D();
        tr.setRotation(dx, dy, dz, rotationAngle);
        tr.setRotationCenter(center);
        // Snaps matrix entries with magnitude up to 1e-12 to exact zero, so rounding noise such as
        // cos(90°) ≈ 6e-17 does not survive in the matrix.
        CleanUtil.setSmallToZero(tr, 1.0E-12);
        return tr;
    }

    /**
     * Applies the scalar threshold below to all sixteen entries of the 4x4 matrix in place.
     */
    private static void setSmallToZero(CTransform3D tr, double min) {
        tr.m00 = CleanUtil.setSmallToZero(tr.m00, min);
        tr.m01 = CleanUtil.setSmallToZero(tr.m01, min);
        tr.m02 = CleanUtil.setSmallToZero(tr.m02, min);
        tr.m03 = CleanUtil.setSmallToZero(tr.m03, min);
        tr.m10 = CleanUtil.setSmallToZero(tr.m10, min);
        tr.m11 = CleanUtil.setSmallToZero(tr.m11, min);
        tr.m12 = CleanUtil.setSmallToZero(tr.m12, min);
        tr.m13 = CleanUtil.setSmallToZero(tr.m13, min);
        tr.m20 = CleanUtil.setSmallToZero(tr.m20, min);
        tr.m21 = CleanUtil.setSmallToZero(tr.m21, min);
        tr.m22 = CleanUtil.setSmallToZero(tr.m22, min);
        tr.m23 = CleanUtil.setSmallToZero(tr.m23, min);
        tr.m30 = CleanUtil.setSmallToZero(tr.m30, min);
        tr.m31 = CleanUtil.setSmallToZero(tr.m31, min);
        tr.m32 = CleanUtil.setSmallToZero(tr.m32, min);
        tr.m33 = CleanUtil.setSmallToZero(tr.m33, min);
    }

    private static double setSmallToZero(double a, double min) {
        // A value equal to min also becomes 0, because the test is strict. Example: with min
        // 1e-12, the value 1e-12 gives 0 and 2e-12 is kept.
        return Math.abs(a) > min ? a : 0.0;
    }

    /**
     * Visits every bond whose flags show the exact cis/trans pattern, with no check on the bond
     * type. Each success clears all CTUMASK bits. The result is false if at least one bond could
     * not be converted; the remaining bonds are still processed.
     */
    public static boolean setCTWigglyBond(MoleculeGraph m) {
        boolean rval = true;
        int bondcount = m.getBondCount();
        // One ctab is fetched up front and shared by all calls, so its rows must match the
        // molecule's atom indexes.
        int[][] ctab = m.getCtab();
        for (int i = 0; i < bondcount; ++i) {
            MolBond bond = m.getBond(i);
            if ((bond.getFlags() & CTUMASK) != CISTRANS) continue;
            if (CleanUtil.setCTWigglyBond(m, m.indexOf(bond.getAtom1()), m.indexOf(bond.getAtom2()), ctab)) {
                bond.setFlags(0, CTUMASK);
                continue;
            }
            rval = false;
        }
        return rval;
    }

    /**
     * Single-bond variant: non-double bonds give false straight away. A double bond without the
     * cis/trans pattern gives true and is left unchanged.
     */
    public static boolean setCTWigglyBond(MoleculeGraph m, int bondidx) {
        MolBond b = m.getBond(bondidx);
        if (b.getType() != MolBond.DOUBLE) {
            return false;
        }
        boolean rval = true;
        if ((b.getFlags() & CTUMASK) == CISTRANS) {
            if (CleanUtil.setCTWigglyBond(m, m.indexOf(b.getAtom1()), m.indexOf(b.getAtom2()), m.getCtab())) {
                b.setFlags(0, CTUMASK);
            } else {
                rval = false;
            }
        }
        return rval;
    }

    /**
     * Returns true without marking anything if either end atom already has a bond that MolAtomUtil
     * reports as wiggly. It also does so if both atoms have a smallest ring size from 1 to 7 and
     * share at least one SSSR ring. Otherwise it marks the first single bond found, in this
     * priority order: an eligible single bond on whichever end atom alone has exactly two
     * neighbours, then a single bond from a1 to a one-neighbour atom, then one from a2, then any
     * eligible single bond on a1, then on a2. It returns false when no candidate exists.
     */
    static boolean setCTWigglyBond(MoleculeGraph m, int i1, int i2, int[][] ctab) {
        MolAtom a1 = m.getAtom(i1);
        MolAtom a2 = m.getAtom(i2);
        int[] info = m.getSmallestRingSizeForIdx();
        if (CleanUtil.hasWiggly(a1) || CleanUtil.hasWiggly(a2)) {
            return true;
        }
        if (info[i1] > 0 && info[i2] > 0 && info[i1] < 8 && info[i2] < 8 && !CleanUtil.shareNoSSSR(i1, i2, m)) {
            return true;
        }
        MolBond single = null;
        int bcount = 0;
        if (ctab[i1].length == 2 && ctab[i2].length != 2) {
            bcount = ctab[i1].length;
            for (int i = 0; i < bcount; ++i) {
                MolBond b = a1.getBond(i);
                // Bond i of the atom is paired with neighbour ctab[i1][i], so this relies on the
                // atom's bond order matching its ctab row. Eligible means single, neighbour parity
                // 0 or PARITY_EITHER, and not already fully marked.
                int p = m.getLocalParity(ctab[i1][i]);
                if (b.getType() != MolBond.SINGLE || p != 0 && p != PARITY_EITHER || (b.getFlags() & STEREO1_MASK) == STEREO1_MASK) continue;
                single = b;
                break;
            }
        } else if (ctab[i2].length == 2 && ctab[i1].length != 2) {
            bcount = ctab[i2].length;
            for (int i = 0; i < bcount; ++i) {
                MolBond b = a2.getBond(i);
                int p = m.getLocalParity(ctab[i2][i]);
                if (b.getType() != MolBond.SINGLE || p != 0 && p != PARITY_EITHER || (b.getFlags() & STEREO1_MASK) == STEREO1_MASK) continue;
                single = b;
                break;
            }
        }
        if (single != null) {
            // Writes both stereo bits. The swap makes the double-bond atom the bond's first atom,
            // the end from which the other methods read the mark.
            single.setFlags(STEREO1_MASK, STEREO1_MASK);
            if (single.getAtom1() != a1 && single.getAtom1() != a2) {
                single.swap();
            }
            return true;
        }
        bcount = ctab[i1].length;
        for (int i = 0; i < bcount; ++i) {
            MolBond b = a1.getBond(i);
            // Terminal-neighbour passes check only the bond type and neighbour count, not parity
            // or existing marks.
            if (b.getType() != MolBond.SINGLE || ctab[ctab[i1][i]].length != 1) continue;
            single = b;
            break;
        }
        if (single != null) {
            single.setFlags(STEREO1_MASK, STEREO1_MASK);
            if (single.getAtom1() != a1) {
                single.swap();
            }
            return true;
        }
        bcount = ctab[i2].length;
        for (int i = 0; i < bcount; ++i) {
            MolBond b = a2.getBond(i);
            if (b.getType() != MolBond.SINGLE || ctab[ctab[i2][i]].length != 1) continue;
            single = b;
            break;
        }
        if (single != null) {
            single.setFlags(STEREO1_MASK, STEREO1_MASK);
            if (single.getAtom1() != a2) {
                single.swap();
            }
            return true;
        }
        bcount = ctab[i1].length;
        for (int i = 0; i < bcount; ++i) {
            MolBond b = a1.getBond(i);
            int p = m.getLocalParity(ctab[i1][i]);
            if (b.getType() != MolBond.SINGLE || p != 0 && p != PARITY_EITHER || (b.getFlags() & STEREO1_MASK) == STEREO1_MASK) continue;
            single = b;
            break;
        }
        if (single != null) {
            single.setFlags(STEREO1_MASK, STEREO1_MASK);
            if (single.getAtom1() != a1) {
                single.swap();
            }
            return true;
        }
        bcount = ctab[i2].length;
        for (int i = 0; i < bcount; ++i) {
            MolBond b = a2.getBond(i);
            int p = m.getLocalParity(ctab[i2][i]);
            if (b.getType() != MolBond.SINGLE || p != 0 && p != PARITY_EITHER || (b.getFlags() & STEREO1_MASK) == STEREO1_MASK) continue;
            single = b;
            break;
        }
        if (single != null) {
            single.setFlags(STEREO1_MASK, STEREO1_MASK);
            if (single.getAtom1() != a2) {
                single.swap();
            }
            return true;
        }
        return false;
    }

    // Returns true when the two atoms share no SSSR ring.
    static boolean shareNoSSSR(int i1, int i2, MoleculeGraph mol) {
        // Each atom's SSSR ring indexes are loaded into a bit set sized by the ring count. The two
        // sets are then intersected, and an empty intersection means no shared ring.
        int[][] atom2sssr = mol.getSSSRIdxesForAtoms();
        int nsssr = mol.getSSSR().length;
        BitSet bs1 = new BitSet(nsssr);
        int[] list = atom2sssr[i1];
        int i = list.length - 1;
        while (i >= 0) {
            bs1.set(list[i]);
            --i;
        }
        BitSet bs2 = new BitSet(nsssr);
        list = atom2sssr[i2];
        i = list.length - 1;
        while (i >= 0) {
            bs2.set(list[i]);
            --i;
        }
        bs1.and(bs2);
        return bs1.cardinality() == 0;
    }

    /**
     * Delegates the wiggly-bond test to MolAtomUtil.
     */
    public static boolean hasWiggly(MolAtom a) {
        return MolAtomUtil.hasAtomWigglyBond(a);
    }

    /**
     * For each double bond, clears the full stereo mark on every bond that starts at either end
     * atom. If at least one mark was cleared, it writes the cis/trans pattern onto the double
     * bond. This reverses what the setCTWigglyBond search writes, but only bonds whose first atom
     * is the double-bond atom are seen.
     */
    public static void setCTCrossedBond(MoleculeGraph m) {
        int bondcount = m.getBondCount();
        for (int i = 0; i < bondcount; ++i) {
            MolBond amb;
            MolBond b = m.getBond(i);
            if (b.getType() != MolBond.DOUBLE) continue;
            boolean isCrossedStereoBond = false;
            MolAtom a = b.getAtom1();
            int j = 0;
            int count = a.getBondCount();
            while (j < count) {
                amb = a.getBond(j);
                // Both stereo bits must be set; a bond with only one of them keeps it and does not
                // trigger the cis/trans pattern.
                if (amb.getAtom1() == a && (amb.getFlags() & STEREO1_MASK) == STEREO1_MASK) {
                    amb.setFlags(0, STEREO1_MASK);
                    isCrossedStereoBond = true;
                }
                ++j;
            }
            a = b.getAtom2();
            j = 0;
            count = a.getBondCount();
            while (j < count) {
                amb = a.getBond(j);
                if (amb.getAtom1() == a && (amb.getFlags() & STEREO1_MASK) == STEREO1_MASK) {
                    amb.setFlags(0, STEREO1_MASK);
                    isCrossedStereoBond = true;
                }
                ++j;
            }
            if (!isCrossedStereoBond) continue;
            b.setFlags(CISTRANS, CTUMASK);
        }
    }

    /**
     * Hybridization is recomputed first, because the loop reads each atom's state. An atom in
     * state HS_SP2, HS_SP or HS_S is flagged when a bond starting at it has any stereo bit. The
     * exception is a full two-bit mark on an atom that also has a double bond, which is not
     * flagged. All other atoms stay false.
     */
    public static boolean[] isNonPreferredStereoAtom(MoleculeGraph m) {
        int acount = m.getAtomCount();
        boolean[] rval = new boolean[acount];
        m.calcHybridization();
        for (int i = 0; i < acount; ++i) {
            int h = m.getAtom(i).getHybridizationState();
            if (h != HS_SP2 && h != HS_SP && h != HS_S) continue;
            MolAtom a = m.getAtom(i);
            int j = a.getBondCount() - 1;
            while (j >= 0) {
                MolBond b = a.getBond(j);
                int stereo = b.getFlags() & STEREO1_MASK;
                if (stereo != 0 && b.getAtom1() == a && !(stereo == STEREO1_MASK && CleanUtil.hasDoubleNeighbour(a))) {
                    rval[i] = true;
                }
                --j;
            }
        }
        return rval;
    }

    /**
     * Checks the atom's own bonds, not its neighbours' bonds, for a double bond.
     */
    private static boolean hasDoubleNeighbour(MolAtom a) {
        int i = a.getBondCount() - 1;
        while (i >= 0) {
            MolBond b = a.getBond(i);
            if (b.getType() == MolBond.DOUBLE) {
                return true;
            }
            --i;
        }
        return false;
    }

    /**
     * Walks every CSSR ring of fewer than eight atoms with a window of four consecutive ring
     * atoms, wrapping around. Example: in a six-atom ring, j = 5 takes positions 5, 0, 1, 2, so
     * the bond tested is between positions 0 and 1.
     */
    public static boolean removeCTflagFromSmallRings(MoleculeGraph m) {
        int[][] cycleset = m.getCSSR();
        BondTable btable = m.getBondTable();
        boolean rval = true;
        for (int i = 0; i < cycleset.length; ++i) {
            int[] cycle = cycleset[i];
            int size = cycle.length;
            if (size >= 8) continue;
            for (int j = 0; j < size; ++j) {
                int startAtomIdx = cycle[j];
                int i1 = cycle[(j + 1) % size];
                int i2 = cycle[(j + 2) % size];
                int endAtomIdx = cycle[(j + 3) % size];
                MolBond b = m.getBond(btable.getBondIndex(i1, i2));
                if (b.getType() != MolBond.DOUBLE) continue;
                int oldCIS = b.getFlags() & CTUMASK;
                if (oldCIS == CISTRANS) {
                    // Clears only bits 64 and 128; bit 256 is left as it was. This path does not
                    // make the result false.
                    b.setFlags(0, CISTRANS);
                    continue;
                }
                if (oldCIS != MolBond.CIS && oldCIS != MolBond.TRANS) continue;
                // The cis/trans value is re-expressed relative to the two ring neighbours. When
                // that value is TRANS, the stored value is XORed with CISTRANS and the method
                // reports false.
                int newCIS = b.transformCT(m.getAtom(startAtomIdx), m.getAtom(endAtomIdx), oldCIS);
                if (newCIS != MolBond.TRANS) continue;
                b.setFlags(oldCIS ^ CISTRANS, CTUMASK);
                rval = false;
            }
        }
        return rval;
    }

    public static void setBestLigandPosition(MolAtom a1, MolAtom a2) {
        // Passes -1.0 as the fixed bond length to the three-argument overload.
        CleanUtil.setBestLigandPosition(a1, a2, -1.0);
    }

    public static void setBestLigandPosition(MolAtom a1, MolAtom a2, double fixedbondlen) {
        GeomUtil.setBestLigandPosition(a1, a2, fixedbondlen);
    }

    /**
     * The bracket methods below hand their arguments unchanged to SgroupBracketGenerator.
     */
    public static DPoint3[] calcBracketEndPoints(DPoint3[] a, DPoint3 normal, double horizMinDiff) {
        return SgroupBracketGenerator.calcBracketEndPoints(a, normal, horizMinDiff);
    }

    public static DPoint3 calcDividingPoint(DPoint3 a1, DPoint3 a2, double ratio) {
        return SgroupBracketGenerator.calcDividingPoint(a1, a2, ratio);
    }

    public static DPoint3[] calcSimplePolymerBracket(DPoint3 a1, DPoint3 a2, double bracket_len) {
        return SgroupBracketGenerator.calcSimplePolymerBracket(a1, a2, bracket_len);
    }

    public static void createBracket(Sgroup s, DPoint3[] bracket, int bondsize) {
        SgroupBracketGenerator.createBracket(s, bracket, bondsize);
    }

    public static void generateBracketCoords(Sgroup s, int bondsize) {
        // Defaults ignoreFGBracket to false.
        CleanUtil.generateBracketCoords(s, bondsize, false);
    }

    public static void generateBracketCoords(Sgroup sgroup, int bondsize, boolean ignoreFGBracket) {
        SgroupBracketGenerator.generateBracketCoords(sgroup, bondsize, ignoreFGBracket);
    }
}
