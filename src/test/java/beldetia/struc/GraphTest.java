/*
 * Checks the graph bookkeeping of molecules and selections: adding atoms through bonds, removing
 * and merging atoms, fusing, cloning, selection edits that leave the source atoms alone, replacing
 * an atom entry, ligand order and moving by a reference point.
 */
package beldetia.struc;

import beldetia.marvin.sketch.GroupUtil;
import beldetia.marvin.sketch.util.topology.FragmentFinders;
import beldetia.marvin.sketch.util.validation.AtomEditing;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GraphTest {

    /** C0-C1-C2 and a separate O3. */
    private static Molecule propaneAndWater() {
        Molecule m = new Molecule();
        for (int i = 0; i < 3; i++) {
            m.add(new MolAtom(6, 1.54 * i, 0, 0));
        }
        m.add(new MolAtom(8, 9, 9, 0));
        m.add(new MolBond(m.getAtom(0), m.getAtom(1)));
        m.add(new MolBond(m.getAtom(1), m.getAtom(2), 2));
        // The double bond is bond 1, between C1 and C2; O3 has no bonds, so it forms its own
        // fragment.
        return m;
    }

    @Test
    public void bondMoleculeTakesItsAtomsOnce() {
        MolAtom a = new MolAtom(6);
        MolAtom b = new MolAtom(7);
        Molecule m = new Molecule(null, new MolBond(a, b, 1));
        m.add(a);
        // The bond already brought both atoms in, so adding them again does not duplicate them.
        m.add(b);
        assertEquals(2, m.getAtomCount());
        assertTrue(m.isBond());
        assertSame(b, a.getLigand(0));
        assertSame(m, b.getParent());
    }

    @Test
    public void removingAnAtomRemovesItsBonds() {
        Molecule m = propaneAndWater();
        MolAtom c0 = m.getAtom(0);
        MolAtom c1 = m.getAtom(1);
        // Removing C1 deletes both its bonds, detaches it from the molecule and shifts later atoms
        // down, so index 2 now holds O.
        m.removeAtom(1);
        assertEquals(3, m.getAtomCount());
        assertEquals(0, m.getBondCount());
        assertEquals(0, c0.getBondCount());
        assertNull(c1.getParent());
        assertEquals(2, m.indexOf(m.getAtom(2)));
        assertEquals(-1, m.indexOf(c1));
    }

    @Test
    public void mergeMovesTheBondsOfTheRemovedAtom() {
        Molecule m = propaneAndWater();
        MolAtom c0 = m.getAtom(0);
        MolAtom c2 = m.getAtom(2);
        MolAtom o = m.getAtom(3);
        // o is kept and c2 removed; o takes over the double bond to C1, leaving three atoms, two
        // bonds, and C0 and o in one fragment.
        m.mergeAtoms(o, c2);
        assertEquals(3, m.getAtomCount());
        assertEquals(2, m.getBondCount());
        assertSame(o, m.getAtom(1).getLigand(1));
        assertEquals(1, o.getBondCount());
        assertTrue(FragmentFinders.inSameFragment(c0, o));
    }

    @Test
    public void fuseReparentsOnlyIntoAMolecule() {
        Molecule a = propaneAndWater();
        SelectionMolecule sel = new SelectionMolecule();
        // Fusing into a selection copies the atom and bond lists without changing parents; fusing
        // into a Molecule makes it the parent.
        sel.fuse(a);
        assertSame(a, a.getAtom(0).getParent());
        assertEquals(2, sel.getBondCount());
        Molecule b = new Molecule();
        b.fuse(a);
        assertSame(b, a.getAtom(0).getParent());
        assertEquals(4, b.getAtomCount());
        assertEquals(1, b.getAtom(2).getBondCount());
    }

    @Test
    public void cloneKeepsOrderAndIsIndependent() {
        Molecule m = propaneAndWater();
        m.getAtom(1).setCharge(1);
        Molecule c = m.cloneMolecule();
        for (int i = 0; i < m.getAtomCount(); i++) {
            assertNotSame(m.getAtom(i), c.getAtom(i));
            assertEquals(m.getAtom(i).getAtno(), c.getAtom(i).getAtno());
            assertEquals(m.getAtom(i).getX(), c.getAtom(i).getX(), 0);
        }
        assertEquals(2, c.getBond(1).getType());
        // The clone links its own atoms: C1's second ligand is the cloned C2, and the double bond
        // is kept.
        assertSame(c.getAtom(2), c.getAtom(1).getLigand(1));
        assertEquals(1, c.getAtom(1).getCharge());
        c.getAtom(0).setX(100);
        assertEquals(0, m.getAtom(0).getX(), 0);
    }

    @Test
    public void selectionCloneCopiesOnlyTheSelectedPart() {
        Molecule m = propaneAndWater();
        SelectionMolecule sel = new SelectionMolecule();
        // Collects the fragment of atom 1 into sel: C0, C1 and C2 with their two bonds, but not
        // O3.
        m.findFrag(1, sel);
        MoleculeGraph c = (MoleculeGraph) sel.clone();
        assertEquals(3, c.getAtomCount());
        assertEquals(2, c.getBondCount());
        for (int i = 0; i < 3; i++) {
            assertNotSame(sel.getAtom(i), c.getAtom(i));
            assertArrayEquals(sel.getCtab()[i], c.getCtab()[i]);
        }
    }

    @Test
    public void selectionNeverChangesAtoms() {
        Molecule m = propaneAndWater();
        SelectionMolecule sel = new SelectionMolecule();
        sel.add(m.getAtom(1));
        sel.add(m.getAtom(2));
        // regenBonds adds the bond of m between the two selected atoms.
        sel.regenBonds();
        assertEquals(1, sel.getBondCount());
        sel.removeAtom(m.getAtom(2));
        assertEquals(0, sel.getBondCount());
        // Dropping C2 from the selection removes only the selection's bond; in m, C1 keeps both
        // bonds and C2 keeps its parent.
        assertEquals(2, m.getAtom(1).getBondCount());
        assertSame(m, m.getAtom(2).getParent());
    }

    @Test
    public void replacingAnAtomEntryKeepsItsIndex() {
        Molecule m = propaneAndWater();
        MolAtom n = new MolAtom(7);
        // The new atom takes the old entry's index 3 and its parent.
        AtomEditing.replaceAtom(m.getAtom(3), n, m);
        assertEquals(3, m.indexOf(n));
        assertSame(m, n.getParent());
    }

    @Test
    public void ligandOrdersFollowTheirChange() {
        MolAtom r = new MolAtom(134);
        Molecule m = new Molecule(null, r);
        MolAtom[] l = new MolAtom[3];
        for (int i = 0; i < 3; i++) {
            l[i] = new MolAtom(6);
            m.add(new MolBond(r, l[i]));
        }
        // Bond 2 leads to l[2], which gets order 1; the other ligands shift to orders 2 and 3.
        GroupUtil.changeLigandOrder(r.getBond(2), r, 1);
        assertEquals(1, r.getLigandOrder(l[2]));
        assertEquals(2, r.getLigandOrder(l[0]));
        assertEquals(3, r.getLigandOrder(l[1]));
        // Order 4 is refused because r has only three ligands.
        assertFalse(r.setLigandOrder(4, l[0]));
        Molecule c = m.cloneMolecule();
        // The clone's atom 3 is the copy of l[2] and keeps order 1.
        assertEquals(1, c.getAtom(0).getLigandOrder(c.getAtom(3)));
    }

    @Test
    public void moveToPlacesTheReferencePoint() {
        Molecule m = propaneAndWater();
        m.setLocation(new DPoint3(0, 0, 0));
        // With the reference point at the origin, moving to (1, 2) shifts every atom by (1, 2), so
        // C0 goes from (0, 0) to (1, 2).
        m.moveTo(new DPoint3(1, 2, 0));
        assertEquals(1, m.getAtom(0).getX(), 1e-12);
        assertEquals(2, m.getAtom(0).getY(), 1e-12);
        m.moveTo(new DPoint3(1, 3, 0));
        // The reference point moved along, so the second call shifts by only (0, 1).
        assertEquals(3, m.getAtom(0).getY(), 1e-12);
    }
}
