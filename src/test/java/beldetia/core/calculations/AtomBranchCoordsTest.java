/*
 * Checks that AtomBranchCoords.branchCoords3d gives a carbon that already has two neighbours at a
 * tetrahedral angle two new points that complete the tetrahedron.
 */
package beldetia.core.calculations;

import beldetia.core.util.GeomUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AtomBranchCoordsTest {

    @Test
    public void newBranchesCompleteATetrahedron() {
        Molecule m = new Molecule();
        MolAtom c = new MolAtom(6, 1, 1, 0);
        MolAtom a = new MolAtom(6, 2.54, 1, 0);
        // b lies 1.537 from c, and the a-c-b angle has cosine -0.51 / 1.537 = -0.332, about 109.4
        // degrees, so the two existing bonds are already tetrahedral.
        MolAtom b = new MolAtom(6, 1 - 0.51, 1 + 1.45, 0);
        m.add(new MolBond(c, a));
        m.add(new MolBond(c, b));
        DPoint3[] p = AtomBranchCoords.branchCoords3d(c, 2, 1);
        assertEquals(2, p.length);
        DPoint3[] all = {a.getLocation(), b.getLocation(), p[0], p[1]};
        for (int i = 0; i < 2; i++) {
            // The new points must lie exactly 1 from c, which is the last argument passed to
            // branchCoords3d.
            assertEquals(1, p[i].distance(c.getLocation()), 1e-9);
            assertEquals(109.47, Math.toDegrees(GeomUtil.calculateAngle(p[i], c.getLocation(), a.getLocation())), 1);
        }
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                // Only pairs that include a new point (index 2 or 3) are checked, and that covers
                // the pair of new points too.
                if (j >= 2) {
                    assertEquals(109.47, Math.toDegrees(GeomUtil.calculateAngle(all[i], c.getLocation(), all[j])), 1);
                }
            }
        }
    }
}
