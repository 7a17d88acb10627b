/*
 * Checks how an R-group molecule indexes its atoms as one list: the root's atoms first, then the
 * member atoms group by group, with lookups from an atom to its group, drawn atoms going to the
 * root, cloning, and moving a member's atoms back into the root.
 */
package beldetia.struc;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class RgMoleculeTest {

    private static Molecule chain(int... atnos) {
        Molecule m = new Molecule();
        MolAtom prev = null;
        for (int i = 0; i < atnos.length; i++) {
            MolAtom a = new MolAtom(atnos[i], i * 1.5, 0, 0);
            m.add(a);
            if (prev != null) {
                m.add(new MolBond(prev, a, 1));
            }
            prev = a;
        }
        return m;
    }

    @Test
    public void atomsIndexTheRootThenEveryMember() {
        RgMolecule rg = new RgMolecule();
        rg.setRoot(chain(6, MolAtom.RGROUP));
        Molecule m1 = chain(8);
        Molecule m2 = chain(7, 6);
        rg.addRgroup(2, m2);
        rg.addRgroup(1, m1);

        // Root C and R sit at 0-1, m1's O at 2 and m2's N and C at 3-4: group 1 comes before group
        // 2 although it was added second.
        assertEquals(5, rg.getAtomCount());
        assertEquals(5, rg.getGraphUnion().getAtomCount());
        // Only the root's C-R bond and m2's N-C bond exist.
        assertEquals(2, rg.getBondCount());
        assertSame(rg.getRoot().getAtom(1), rg.getAtom(1));
        assertSame(m1.getAtom(0), rg.getAtom(2));
        assertSame(m2.getAtom(1), rg.getAtom(4));
        assertEquals(2, rg.rgroupIdOf(m2.getAtom(0)));
        assertEquals(-1, rg.rgroupIdOf(rg.getRoot().getAtom(0)));
        // A root atom has no group id, so -1; m2 is stored at group index 1.
        assertEquals(1, rg.getRgroupIndex(rg.getRgroupMemberID(m2.getAtom(1))));

        // an atom drawn on the molecule goes to the root; the copy keeps the parts
        MolAtom n = new MolAtom(7, 5, 5, 0);
        rg.add(n);
        assertSame(rg.getRoot(), n.getParent());
        RgMolecule copy = (RgMolecule) rg.cloneMolecule();
        assertEquals(6, copy.getAtomCount());
        assertEquals(2, copy.getRgroupMemberCount(0) + copy.getRgroupMemberCount(1));
        assertSame(copy, copy.getRgroupMember(1, 0).getParent());

        // Moving O back into the root empties group 1, which is dropped, leaving only group 2; the
        // root grows to four atoms and the total stays six.
        assertEquals(1, rg.unRgroupAtoms(Collections.singleton(m1.getAtom(0))));
        assertEquals(1, rg.getRgroupCount());
        assertEquals(2, rg.getRgroupId(0));
        assertEquals(4, rg.getRoot().getAtomCount());
        assertEquals(6, rg.getAtomCount());
    }

    @Test
    public void unionShowsAnAtomReplacedInAPart() {
        RgMolecule rg = new RgMolecule();
        rg.setRoot(chain(6, 8));
        assertEquals(2, rg.getAtomCount());
        MolAtom n = new MolAtom(7, 0, 0, 0);
        rg.getRoot().setAtom(0, n);
        assertSame(n, rg.getAtom(0));
    }
}
