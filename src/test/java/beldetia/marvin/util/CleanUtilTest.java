/*
 * Checks the 2D layout helpers on small carbon skeletons: placing separate molecules side by side,
 * spreading apart the fragments of one molecule, and turning the marking of a double bond into a
 * wiggly bond and back.
 */
package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CleanUtilTest {

    /** Builds carbons at xy with the bonds given as triples (atom, atom, flags). */
    private static Molecule mol(double[] xy, int... bonds) {
        Molecule m = new Molecule();
        for (int i = 0; i < xy.length; i += 2) {
            m.add(new MolAtom(6, xy[i], xy[i + 1], 0));
        }
        // Bonds come as flat triples of first atom index, second atom index and flags, so the
        // atoms must already be added for getAtom to find them.
        for (int k = 0; k < bonds.length; k += 3) {
            m.add(new MolBond(m.getAtom(bonds[k]), m.getAtom(bonds[k + 1]), bonds[k + 2]));
        }
        m.setDim(2);
        return m;
    }

    @Test
    public void arrangesMoleculesAndComponentsWithoutOverlap() {
        Molecule a = mol(new double[] {0, 0, 1.54, 0, 3, 1}, 0, 1, 1, 1, 2, 1);
        Molecule b = mol(new double[] {0.5, 0.2, 1, 1.5}, 0, 1, 1);
        // a spans x 0 to 3 and b starts on top of it; afterwards a must stay put and each atom of
        // b must lie at least 2 × 1.54 beyond a's rightmost x of 3.
        CleanUtil.arrangeMolecules(new MoleculeGraph[] {a, b}, 2, -1);
        assertEquals(0, a.getAtom(0).getX(), 0);
        assertTrue(b.getAtom(0).getX() - 3 >= 2 * 1.54 - 1e-9 && b.getAtom(1).getX() - 3 >= 2 * 1.54 - 1e-9);
        Molecule c = mol(new double[] {0, 0, 1.54, 0, 0.5, 0.1, 2.04, 0.1}, 0, 1, 1, 2, 3, 1);
        // c holds two fragments, 0-1 and 2-3, drawn on top of each other; after arranging, atom 2
        // starts 2 × 1.54 past atom 1, level with atom 0.
        assertTrue(CleanUtil.arrangeComponents(c));
        assertEquals(2 * 1.54, c.getAtom(2).getX() - c.getAtom(1).getX(), 1e-9);
        assertEquals(c.getAtom(0).getY(), c.getAtom(2).getY(), 1e-9);
    }

    @Test
    public void eitherDoubleBondBecomesWigglyAndBack() {
        Molecule m = mol(new double[] {0, 0, 0.77, 1.33, 2.31, 1.33, 3.08, 0}, 0, 1, 1, 1, 2, 2 | 192, 2, 3, 1);
        MolBond d = m.getBond(1);
        assertTrue(CleanUtil.setCTWigglyBond(m));
        assertEquals(0, d.getFlags() & 448);
        int wavy = 0;
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond b = m.getBond(i);
            // Counts bonds whose 48 bits are all set and whose first atom is an end of the double
            // bond d; exactly one is expected.
            wavy += (b.getFlags() & 48) == 48 && (b.getAtom1() == d.getAtom1() || b.getAtom1() == d.getAtom2()) ? 1 : 0;
        }
        assertEquals(1, wavy);
        CleanUtil.setCTCrossedBond(m);
        assertEquals(192, d.getFlags() & 448);
        for (int i = 0; i < m.getBondCount(); i++) {
            assertEquals(0, m.getBond(i).getFlags() & 48);
        }
    }
}
