/*
 * Tests superatom groups covering the carbonyl carbon and both oxygens of a small chain. The tests
 * check that contraction to one superatom and expansion restore the same atom and bond objects,
 * their order and their coordinates, and that hidden atoms follow a transformation made while the
 * group is contracted. They also cover crossing bonds, attachment points and leaving groups, as
 * well as cloning, writing and reading files, fusing, deletion and ungrouping. Each test starts
 * from the molecule built in setUp, where the group's atoms are kept apart in the atom list.
 */
package beldetia.struc.sgroup;

import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SuperatomSgroupTest {

    /**
     * These fields are rebuilt before each test, so no test sees changes made by another.
     */
    private Molecule mol;
    private MolAtom c1, c2, c3, o4, o5, c6;
    private SuperatomSgroup cooh;

    /** CH3-CH2-C(=O)-OH with a COOH group whose atoms are not contiguous in the atom list. */
    @Before
    public void setUp() {
        mol = new Molecule();
        mol.setDim(2);
        // Atoms are added in the order c1, c3, c2, o4, c6, o5, which puts the group atoms at
        // indices 1, 3 and 5.
        c1 = atom(6, 0, 0);
        c3 = atom(6, 2.6, 0.75);
        c2 = atom(6, 1.3, 0.75);
        o4 = atom(8, 2.6, 2.25);
        c6 = atom(6, -1.3, 0);
        o5 = atom(8, 3.9, 0);
        bond(c1, c2, 1);
        bond(c2, c3, 1);
        bond(c3, o4, 2);
        bond(c3, o5, 1);
        bond(c6, c1, 1);
        // The group gets its three atoms before being registered with the molecule.
        cooh = new SuperatomSgroup(mol);
        cooh.setSubscript("COOH");
        cooh.add(c3);
        cooh.add(o4);
        cooh.add(o5);
        mol.addSgroup(cooh, true);
    }

    private MolAtom atom(int z, double x, double y) {
        MolAtom a = new MolAtom(z, x, y, 0);
        mol.add(a);
        return a;
    }

    private MolBond bond(MolAtom a, MolAtom b, int type) {
        MolBond bd = new MolBond(a, b, type);
        mol.add(bd);
        return bd;
    }

    /**
     * Flattens the atoms to x, y pairs, and z is left out because the molecule is two-dimensional.
     */
    private static double[] coords(MolAtom[] atoms) {
        double[] c = new double[atoms.length * 2];
        for (int i = 0; i < atoms.length; i++) {
            c[2 * i] = atoms[i].getX();
            c[2 * i + 1] = atoms[i].getY();
        }
        return c;
    }

    @Test
    public void contractThenExpandGivesTheSameAtomsBondsAndCoordinates() {
        MolAtom[] atoms = mol.getAtomArray();
        MolBond[] bonds = mol.getBondArray();
        double[] xy = coords(atoms);
        // Recording c3's bonds in order lets the test check that expansion also restores the bond
        // order on the atom.
        MolBond[] c3Bonds = {c3.getBond(0), c3.getBond(1), c3.getBond(2)};

        // Three atoms become one superatom, giving 6 - 3 + 1 = 4 atoms, and the two internal bonds
        // disappear, giving 5 - 2 = 3 bonds.
        assertTrue(cooh.contract(0));
        assertFalse(cooh.isExpanded());
        assertEquals(4, mol.getAtomCount());
        assertEquals(3, mol.getBondCount());
        SgroupAtom sa = cooh.getSuperAtom();
        // The superatom takes index 1, the slot of the first group atom c3.
        assertSame(sa, mol.getAtom(1));
        assertSame(c2, sa.getLigand(0));
        assertFalse(mol.contains(o5));

        // Expansion must bring back the same objects in the same order and leave the superatom
        // with no bonds.
        assertTrue(cooh.expand(0));
        assertTrue(cooh.isExpanded());
        assertArrayEquals(atoms, mol.getAtomArray());
        assertArrayEquals(bonds, mol.getBondArray());
        assertArrayEquals(xy, coords(mol.getAtomArray()), 1e-9);
        assertArrayEquals(c3Bonds, new MolBond[] {c3.getBond(0), c3.getBond(1), c3.getBond(2)});
        assertEquals(0, sa.getBondCount());
    }

    @Test
    public void expandFollowsTheSuperatomAndItsNeighbourWhenTheyMoved() {
        cooh.contract(0);
        CTransform3D t = new CTransform3D();
        // A quarter turn about z maps (x, y) to (-y, x), so c3 goes from (2.6, 0.75) to (-0.75,
        // 2.6), o4 to (-2.25, 2.6) and o5 from (3.9, 0) to (0, 3.9).
        t.setRotation(0, 0, 1, Math.PI / 2);
        mol.transform(t);
        cooh.expand(0);
        // the hidden atoms turned with the rest of the molecule
        assertEquals(-0.75, c3.getX(), 1e-6);
        assertEquals(2.6, c3.getY(), 1e-6);
        assertEquals(-2.25, o4.getX(), 1e-6);
        assertEquals(2.6, o4.getY(), 1e-6);
        assertEquals(0, o5.getX(), 1e-6);
        assertEquals(3.9, o5.getY(), 1e-6);
    }

    @Test
    public void crossingBondsAndAttachmentPoints() {
        // Point 1 is put on c3 and point 2 on o5, and the null means neither point has a leaving
        // group.
        cooh.addAttachmentPoint(c3, 1, null);
        cooh.addAttachmentPoint(o5, 2, null);
        // Only the c2-c3 bond leaves the group.
        assertArrayEquals(new MolBond[] {c2.getBondTo(c3)}, cooh.findCrossingBonds());
        assertEquals(Arrays.asList(1, 2), cooh.getAttachmentPointOrders());
        // That bond takes point 1, so only point 2 stays free, and c3 has one external connection.
        assertEquals(Arrays.asList(2), cooh.getFreeAttachmentPointOrders());
        assertEquals(1, cooh.getExternalConnections(c3));
        assertArrayEquals(new MolAtom[] {o5}, cooh.getFreeLegalAttachAtoms());

        // contracted, a new bond to the superatom takes the free point and lands on O5 when expanded
        cooh.contract(0);
        MolAtom n = atom(7, 5, 0);
        bond(cooh.getSuperAtom(), n, 1);
        assertTrue(cooh.getFreeAttachmentPointOrders().isEmpty());
        assertEquals(1, cooh.getExternalConnections(o5));
        cooh.expand(0);
        assertSame(o5, n.getLigand(0));
        assertEquals(2, cooh.findCrossingBonds().length);
    }

    @Test
    public void leavingGroupAndAttachFlags() {
        // A hydrogen on o5 joins the group and becomes the leaving group of point 2.
        MolAtom h = atom(1, 4.5, -0.5);
        bond(o5, h, 1);
        cooh.add(h);
        cooh.addAttachmentPoint(o5, 2, h);
        assertArrayEquals(new MolAtom[] {o5}, cooh.getFreeLegalAttachAtoms());
        // Removing the leaving group deletes the hydrogen from both the molecule and the group and
        // clears the record for point 2.
        cooh.removeLeavingGroup(2);
        assertFalse(mol.contains(h));
        assertFalse(cooh.hasAtom(h));
        assertNull(cooh.getLeavingGroupAtom(2));

        // a group without points takes them from the atoms' attach flags
        SuperatomSgroup g = new SuperatomSgroup(mol);
        g.add(c6);
        c6.setAttach(3);
        assertEquals(Arrays.asList(1, 2), g.getAttachmentPointOrders(c6));
        assertEquals(Arrays.asList(2), g.getFreeAttachmentPointOrders());
    }

    @Test
    public void copiesOfAContractedGroupExpandOnTheirOwn() {
        cooh.contract(0);
        // The clone must have its own superatom that points back to its own group and sits at
        // index 1, so expanding the copy gives 6 atoms and 5 bonds while the original stays
        // contracted at 4.
        Molecule copy = mol.cloneMolecule();
        SuperatomSgroup cg = (SuperatomSgroup) copy.getSgroup(0);
        assertSame(cg, cg.getSuperAtom().getSgroup());
        assertSame(cg.getSuperAtom(), copy.getAtom(1));
        assertTrue(cg.expand(0));
        assertEquals(6, copy.getAtomCount());
        assertEquals(5, copy.getBondCount());
        assertFalse(cooh.isExpanded());
        assertEquals(4, mol.getAtomCount());

        // A molecule made from the contracted group holds just the superatom, and expanding it
        // brings back the three group atoms and their two bonds.
        Molecule part = cooh.createMolecule();
        assertEquals(1, part.getAtomCount());
        assertTrue(part.expandSgroups());
        assertEquals(3, part.getAtomCount());
        assertEquals(2, part.getBondCount());
    }

    @Test
    public void aContractedGroupIsWrittenWholeAndReadBackContracted() throws Exception {
        // For both formats the file is written from the contracted molecule, reads back contracted
        // with 4 atoms, expands to 6, and c3 returns at x = 2.6, while writing leaves the source
        // contracted.
        cooh.contract(0);
        for (String fmt : new String[] {"mrv", "mol"}) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            MolExporter ex = new MolExporter(bos, fmt);
            ex.write(mol);
            ex.close();
            Molecule back = new MolImporter(new ByteArrayInputStream(bos.toByteArray())).read();
            SuperatomSgroup sg = (SuperatomSgroup) back.getSgroup(0);
            assertFalse(fmt, sg.isExpanded());
            assertEquals(fmt, 4, back.getAtomCount());
            assertTrue(back.expandSgroups());
            assertEquals(fmt, 6, back.getAtomCount());
            assertEquals(fmt, 2.6, sg.getAtom(0).getX(), 1e-4);
        }
        assertEquals(4, mol.getAtomCount());
    }

    @Test
    public void aMoleculeFusedIntoAnotherTakesItsGroupsAlong() {
        // Fusing moves the group and the hidden atoms such as o5 into dst, and expansion then
        // gives the one existing atom plus six, 7 in all.
        cooh.contract(0);
        Molecule dst = new Molecule();
        dst.add(new MolAtom(7, 9, 9, 0));
        dst.fuse(mol);
        assertEquals(0, mol.getSgroupCount());
        assertSame(cooh, dst.getSgroup(0));
        assertSame(dst, o5.getParent());
        assertTrue(dst.expandSgroups());
        assertEquals(7, dst.getAtomCount());
        assertSame(dst, o5.getParent());
    }

    @Test
    public void deletingTheSuperatomDropsTheGroupAndUngroupKeepsTheAtoms() {
        // The copy is taken before contraction, and the contracted source group is dropped once
        // its superatom is removed.
        Molecule copy = mol.cloneMolecule();
        cooh.contract(0);
        mol.removeAtom(cooh.getSuperAtom());
        assertEquals(0, mol.getSgroupCount());

        SuperatomSgroup cg = (SuperatomSgroup) copy.getSgroup(0);
        cg.contract(0);
        // Ungrouping a contracted group removes the group yet leaves all six atoms in the
        // molecule.
        copy.ungroupSgroup(cg);
        assertEquals(0, copy.getSgroupCount());
        assertEquals(6, copy.getAtomCount());
    }
}
