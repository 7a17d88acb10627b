/*
 * Checks 3D transforms: rotation about a bond axis, the order of composed transforms, inversion, a
 * singular case, and turning a direction about a centre.
 */
package beldetia.struc;

import beldetia.marvin.sketch.GroupUtil;
import beldetia.marvin.util.CleanUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TransformTest {

    private static void assertPoint(double x, double y, double z, DPoint3 p) {
        assertEquals(x, p.x, 1e-9);
        assertEquals(y, p.y, 1e-9);
        assertEquals(z, p.z, 1e-9);
    }

    private static DPoint3 apply(CTransform3D t, double x, double y, double z) {
        DPoint3 p = new DPoint3(x, y, z);
        t.transform(p);
        return p;
    }

    @Test
    public void rotationAboutABondKeepsItsAtomsAndTurnsTheRest() {
        MolAtom a1 = new MolAtom(6, 1, 1, 0);
        MolAtom a2 = new MolAtom(6, 3, 1, 0);
        CTransform3D t = CleanUtil.createRotationAboutBond(new MolBond(a1, a2), Math.PI);
        assertPoint(1, 1, 0, apply(t, 1, 1, 0));
        assertPoint(3, 1, 0, apply(t, 3, 1, 0));
        // Turning by π about the axis through (1, 1) and (3, 1) leaves the bond's ends fixed and
        // maps (2, 2) to (2, 0).
        assertPoint(2, 0, 0, apply(t, 2, 2, 0));
    }

    @Test
    public void mulAppliesTheArgumentFirst() {
        CTransform3D t = new CTransform3D();
        t.setRotation(0, 0, 1, Math.PI / 2);
        CTransform3D move = new CTransform3D();
        move.setTranslation(1, 0, 0);
        t.mul(move);
        // The translation runs first, taking the origin to (1, 0), and the quarter turn about z
        // then gives (0, 1).
        assertPoint(0, 1, 0, apply(t, 0, 0, 0));
    }

    @Test
    public void invertUndoesAGeneralTransform() {
        CTransform3D t = new CTransform3D();
        t.setRotation(1, 2, 3, 0.7);
        t.setRotationCenter(new DPoint3(4, -1, 2));
        CTransform3D s = new CTransform3D();
        s.setScale(2.5);
        t.mul(s);
        CTransform3D inv = new CTransform3D(t);
        inv.invert();
        DPoint3 p = apply(t, 0.3, -7, 11);
        inv.transform(p);
        // Rotation about an off-origin centre combined with a scale of 2.5 is undone exactly by
        // the inverse.
        assertPoint(0.3, -7, 11, p);
    }

    @Test(expected = ArithmeticException.class)
    public void singularMatrixCannotBeInverted() {
        CTransform3D t = new CTransform3D();
        // Scaling by 0 gives a singular matrix, so invert throws ArithmeticException.
        t.setScale(0);
        t.invert();
    }

    @Test
    public void nextDirectionRotatesAboutTheCentre() {
        float[] p = GroupUtil.getNextDirection(new DPoint3(1, 1, 0), new DPoint3(2, 1, 0), 1, 1, Math.PI / 2);
        assertEquals(1, p[0], 1e-6);
        // (2, 1) turned a quarter turn about (1, 1) lands at (1, 2).
        assertEquals(2, p[1], 1e-6);
    }
}
