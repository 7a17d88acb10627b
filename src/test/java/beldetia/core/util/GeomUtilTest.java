/*
 * Tests 2D placement geometry on hand-placed carbon skeletons: which bonds a segment or an
 * infinite line crosses, where an R-group attachment point goes, and which direction a new branch
 * takes. newLigandAngle chains the GeomUtil calls in the order they need: bond indexes, their
 * angles, the gaps between them, a sort of those gaps, then the choice of one gap whose middle is
 * returned.
 */
package beldetia.core.util;

import beldetia.marvin.paint.internal.util.DrawingUtil;
import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GeomUtilTest {

    /** Builds carbons at xy with single bonds between the given pairs. */
    private static Molecule mol(double[] xy, int... bonds) {
        Molecule m = new Molecule();
        for (int i = 0; i < xy.length; i += 2) {
            m.add(new MolAtom(6, xy[i], xy[i + 1], 0));
        }
        for (int k = 0; k < bonds.length; k += 2) {
            m.add(new MolBond(m.getAtom(bonds[k]), m.getAtom(bonds[k + 1])));
        }
        return m;
    }

    private static double angleOf(MolAtom c, MolAtom a) {
        // Gives the bond direction from c to a in degrees, moved from the -180..180 range of atan2
        // into 0..360 so it compares with 240.
        double t = Math.toDegrees(Math.atan2(a.getY() - c.getY(), a.getX() - c.getX()));
        return t < 0 ? t + 360 : t;
    }

    @Test
    public void crossingBondsBySegmentOrLine() {
        // Bond 0 runs along x = 0 from y = -1 to y = 1. Bond 1 runs along y = 0 from x = 2 to x =
        // 3.
        Molecule m = mol(new double[] {0, -1, 0, 1, 2, 0, 3, 0}, 0, 1, 2, 3);
        MolBond[] bonds = m.getBondArray();
        assertArrayEquals(new MolBond[] {bonds[0]}, GeomUtil.getCrossingBonds(bonds, new DPoint3(-1, 0, 0), new DPoint3(1, 0, 0), false));
        assertEquals(0, GeomUtil.getCrossingBonds(bonds, new DPoint3(1, 0, 0), new DPoint3(1, 5, 0), false).length);
        // The segment from (1, 0.5) to (2, 0.5) stops short of x = 0. With the last argument true
        // it counts as a whole line and meets bond 0 at (0, 0.5), while bond 1 runs parallel to
        // it.
        assertEquals(0, GeomUtil.getCrossingBonds(bonds, new DPoint3(1, 0.5, 0), new DPoint3(2, 0.5, 0), false).length);
        assertArrayEquals(new MolBond[] {bonds[0]}, GeomUtil.getCrossingBonds(bonds, new DPoint3(1, 0.5, 0), new DPoint3(2, 0.5, 0), true));
        assertEquals(0, GeomUtil.getCrossingBonds(bonds, new DPoint3(0, 1, 0), new DPoint3(1, 1, 0), true).length); // touching
        assertEquals(0, GeomUtil.getCrossingBonds(null, new DPoint3(), new DPoint3(1, 1, 0), true).length);
    }

    @Test
    public void attachmentPointGoesIntoTheLargestGap() {
        // The existing bonds point at 0 and 120 degrees, which leaves gaps of 120 and 240. The
        // middle of the larger gap is 120 + 240 / 2 = 240, and the new atom sits at the 1.54 bond
        // length.
        Molecule m = mol(new double[] {0, 0, 1.54, 0, -0.77, 1.33}, 0, 1, 0, 2);
        MolAtom ap = MolImportUtil.addCleanedRgroupAttachmentPoint(m.getAtom(0), 1, 1);
        assertEquals(240, angleOf(m.getAtom(0), ap), 0.1);
        assertEquals(1.54, ap.getLocation().distance(m.getAtom(0).getLocation()), 0.01);
        Molecule chain = mol(new double[] {0, 0, 1.33, 0.77, 2.67, 0}, 0, 1, 1, 2);
        // Atom 2 has only bond 1-2. The expected point (4.0, 0.77) is atom 2 plus (1.33, 0.77),
        // the same step as bond 0-1.
        ap = MolImportUtil.addCleanedRgroupAttachmentPoint(chain.getAtom(2), 1, 1);
        assertEquals(4.0, ap.getX(), 0.01); // zig-zag on, away from atom 0
        assertEquals(0.77, ap.getY(), 0.01);
    }

    /** Gets the direction of a new last ligand of c as the editor's branch placement computes it. */
    private static double newLigandAngle(MolAtom anchor) {
        int[][] bondIndices = GeomUtil.bondIndices1(anchor);
        double[] angles = GeomUtil.bondAngles(anchor, bondIndices[1]);
        double[] diffs = GeomUtil.calcAngleDiffs(angles, bondIndices[1], (bondIndices[0].length > 0 ? bondIndices[0] : null));
        GeomUtil.sortDiffs(diffs, angles, bondIndices[1], (bondIndices[0].length > 0 ? bondIndices[0] : null));
        int lidx = bondIndices[1].length - 1;
        // With exactly three bonds and regular diffs, the gap comes from detDesBondIndex when
        // bondIndices[0] is non-empty, or is gap 0 otherwise, instead of the last sorted gap.
        if (bondIndices[1].length == 3 && DrawingUtil.regular(diffs)) {
            lidx = bondIndices[0].length > 0 ? DrawingUtil.detDesBondIndex(angles, bondIndices[0]) : 0;
        }
        // Returns the start angle of the chosen gap plus half its width, in degrees and reduced
        // mod 360.
        return Math.toDegrees(diffs[lidx] / 2 + angles[lidx]) % 360;
    }

    @Test
    public void branchGoesIntoTheLargestGapAndOutOfRings() {
        Molecule m = mol(new double[] {0, 0, 1.54, 0, 0, 1.54, 0, 0}, 0, 1, 0, 2, 0, 3);
        // Ligands at 0 and 90 degrees leave a 270-degree gap starting at 90, which matches {90,
        // 270}. Its middle is 90 + 135 = 225.
        assertEquals(225, newLigandAngle(m.getAtom(0)), 1e-6);
        assertArrayEquals(new double[] {90, 270}, toDegrees(GeomUtil.getLargestBondAngle2D(m.getAtom(0))), 1e-6);
        // a ring atom with a substituent: bonds at 270 (substituent), 30 and 150 (ring)
        double h = 1.54 * Math.sqrt(3) / 2;
        Molecule r = mol(new double[] {0, 0, 0, -1.54, -h, 0.77, -h, 2.31, 0, 3.08, h, 2.31, h, 0.77, 0, 0},
                0, 1, 0, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 0, 0, 7);
        // The ring bonds point at 30 and 150 degrees, so any direction between them would point
        // into the ring.
        double t = newLigandAngle(r.getAtom(0));
        assertTrue(t < 30 - 1 || t > 150 + 1); // not inside the ring
    }

    private static double[] toDegrees(double[] a) {
        return new double[] {Math.toDegrees(a[0]), Math.toDegrees(a[1])};
    }
}
