/*
 * Tests for 2D and 3D clean: chains zig-zag at 120 degrees, rings become regular polygons with
 * substituents outside, fused and bridged rings keep apart, fragments and reaction parts sit side
 * by side, partial clean copies template coordinates, and drawn double bond and wedge stereo
 * survive. The helpers build all-carbon molecules from flat bond triples and measure distances,
 * angles and a signed volume on the result. The assertions use 1.54 as the 2D bond length and
 * treat atoms closer than 0.5 as overlapping.
 */
package beldetia.calculations.clean;

import beldetia.core.util.GeomUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MPoint;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MRArrow;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CleanerTest {

    /** Builds a molecule of carbons at xy (all at the origin if null); bonds as triples (atom, atom, flags). */
    private static Molecule mol(int n, double[] xy, int... bonds) {
        Molecule m = new Molecule();
        for (int i = 0; i < n; i++) {
            m.add(new MolAtom(6, xy == null ? 0 : xy[2 * i], xy == null ? 0 : xy[2 * i + 1], 0));
        }
        // The bond list is read three entries at a time (atom index, atom index, bond flags), so
        // its length must be a multiple of three.
        for (int k = 0; k < bonds.length; k += 3) {
            m.add(new MolBond(m.getAtom(bonds[k]), m.getAtom(bonds[k + 1]), bonds[k + 2]));
        }
        // Without coordinates every atom sits at the origin and the dimension is 0, so clean must
        // lay the molecule out from scratch; given coordinates, the drawing counts as 2D.
        m.setDim(xy == null ? 0 : 2);
        return m;
    }

    private static Molecule naphthalene() {
        // Atoms 0 to 5 form one ring and 4, 5, 6, 7, 8, 9 the other, so the two rings share the
        // bond 4-5; flags alternate double and single.
        return mol(10, null, 0, 1, 2, 1, 2, 1, 2, 3, 2, 3, 4, 1, 4, 5, 2, 5, 0, 1,
                4, 6, 1, 6, 7, 2, 7, 8, 1, 8, 9, 2, 9, 5, 1);
    }

    private static double dist(Molecule m, int i, int j) {
        return m.getAtom(i).getLocation().distance(m.getAtom(j).getLocation());
    }

    private static double angle(Molecule m, int i, int c, int j) {
        return Math.toDegrees(GeomUtil.calculateAngle(m.getAtom(i).getLocation(), m.getAtom(c).getLocation(), m.getAtom(j).getLocation()));
    }

    private static void assertStandardBondsNoOverlap(Molecule m) {
        for (int b = 0; b < m.getBondCount(); b++) {
            assertEquals(1.54, m.getBond(b).getLength(), 0.05);
        }
        for (int i = 0; i < m.getAtomCount(); i++) {
            for (int j = i + 1; j < m.getAtomCount(); j++) {
                assertTrue(dist(m, i, j) > 0.5);
            }
        }
    }

    @Test
    public void chainZigZagsAtStandardLength() {
        Molecule m = mol(6, null, 0, 1, 1, 1, 2, 1, 2, 3, 1, 3, 4, 1, 4, 5, 1);
        m.clean(2, null);
        assertStandardBondsNoOverlap(m);
        for (int i = 1; i < 5; i++) {
            assertEquals(120, angle(m, i - 1, i, i + 1), 1);
        }
        assertEquals(2, m.getDim());
        // With 1.54 bonds at 120 degrees, atoms 0 and 3 are about 3.85 apart when anti and 3.08
        // apart when folded back, so 3.5 separates the two.
        assertTrue(dist(m, 0, 3) > 3.5); // anti, not folded back
    }

    @Test
    public void ringIsRegularPolygonWithSubstituentOutside() {
        Molecule m = mol(7, null, 0, 1, 1, 1, 2, 1, 2, 3, 1, 3, 4, 1, 4, 5, 1, 5, 0, 1, 0, 6, 1);
        Cleaner.clean(m, 2, null);
        assertStandardBondsNoOverlap(m);
        for (int i = 0; i < 6; i++) {
            assertEquals(120, angle(m, (i + 5) % 6, i, (i + 1) % 6), 0.5);
        }
        // Substituent 6 at 120 degrees to both ring neighbours of atom 0 means it points straight
        // out of the ring.
        assertEquals(120, angle(m, 6, 0, 1), 0.5);
        assertEquals(120, angle(m, 6, 0, 5), 0.5);
    }

    @Test
    public void fusedRingsShareAnEdge() {
        Molecule m = naphthalene();
        Cleaner.clean(m, 2, null);
        assertStandardBondsNoOverlap(m);
        for (int i = 0; i < 6; i++) { // both rings regular hexagons
            assertEquals(120, angle(m, (i + 5) % 6, i, (i + 1) % 6), 0.5);
        }
        assertEquals(120, angle(m, 4, 6, 7), 0.5);
        assertEquals(120, angle(m, 6, 7, 8), 0.5);
        // Atoms 0 and 9 both bond to 5 at 120 degrees, giving 2 times 1.54 times sin 60, which is
        // sqrt(3) times 1.54, about 2.67; rings folded onto the same side would put 0 and 9
        // together.
        assertEquals(Math.sqrt(3) * 1.54, dist(m, 0, 9), 0.05); // the rings lie on either side of 4-5
    }

    @Test
    public void bridgedRingsDoNotOverlap() {
        // Atom 6 bridges ring atoms 0 and 3.
        Molecule m = mol(7, null, 0, 1, 1, 1, 2, 1, 2, 3, 1, 3, 4, 1, 4, 5, 1, 5, 0, 1, 0, 6, 1, 6, 3, 1); // norbornane
        Cleaner.clean(m, 2, null);
        assertStandardBondsNoOverlap(m);
    }

    @Test
    public void fragmentsSideBySide() {
        // A three-atom chain (0 to 2) and a six-membered ring (3 to 8) with no bond between them.
        Molecule m = mol(9, null, 0, 1, 1, 1, 2, 1, 3, 4, 1, 4, 5, 1, 5, 6, 1, 6, 7, 1, 7, 8, 1, 8, 3, 1);
        Cleaner.clean(m, 2, null);
        assertStandardBondsNoOverlap(m);
        double max0 = -1e9, min1 = 1e9;
        for (int i = 0; i < 9; i++) {
            if (i < 3) {
                max0 = Math.max(max0, m.getAtom(i).getX());
            } else {
                min1 = Math.min(min1, m.getAtom(i).getX());
            }
        }
        // The leftmost ring atom must lie at least one bond length right of the rightmost chain
        // atom.
        assertTrue(min1 - max0 >= 1.54);
    }

    @Test
    public void reactionGetsReactantsArrowAgentsAndProductsInARow() {
        RxnMolecule rxn = new RxnMolecule();
        rxn.addComponent(mol(3, null, 0, 1, 1, 1, 2, 1), RxnMolecule.REACTANTS);
        rxn.addComponent(mol(1, null), RxnMolecule.AGENTS);
        rxn.addComponent(mol(2, null, 0, 1, 2), RxnMolecule.PRODUCTS);
        // The arrow starts from (0,0) to (1,0); after clean, reactants must lie left of its tail,
        // products right of its head, and the agent between them above it.
        rxn.setReactionArrow(new MRArrow(new MPoint(0, 0, 0), new MPoint(1, 0, 0)));
        rxn.clean(2, null);
        double tail = rxn.getReactionArrow().getPoint(0).getLocation().x;
        double head = rxn.getReactionArrow().getPoint(1).getLocation().x;
        for (int i = 0; i < 3; i++) {
            assertTrue(rxn.getReactant(0).getAtom(i).getX() < tail);
        }
        for (int i = 0; i < 2; i++) {
            assertTrue(rxn.getProduct(0).getAtom(i).getX() > head);
        }
        MolAtom agent = rxn.getAgent(0).getAtom(0);
        assertTrue(agent.getX() > tail && agent.getX() < head && agent.getY() > 0);
    }

    @Test
    public void partialCleanKeepsTemplateCoordinates() {
        Molecule tpl = naphthalene();
        tpl.clean(2, null);
        // Removing from the highest index down keeps the indexes still to be removed valid,
        // leaving ring atoms 0 to 5 at their cleaned places.
        tpl.removeAtom(tpl.getAtom(9));
        tpl.removeAtom(tpl.getAtom(8));
        tpl.removeAtom(tpl.getAtom(7));
        tpl.removeAtom(tpl.getAtom(6)); // a benzene ring at the naphthalene's place
        // The ring atoms get scattered coordinates, so landing within 1e-9 of template atoms shows
        // they were copied from the template.
        Molecule m = mol(8, new double[] {0, 0, 1, 0, 2, 1, 3, 0, 5, 5, 1, 7, 9, 9, 3, 4},
                0, 1, 1, 1, 2, 1, 2, 3, 1, 3, 4, 1, 4, 5, 1, 5, 0, 1, 5, 6, 1, 6, 7, 1); // propylbenzene
        assertTrue(Cleaner.partialClean(m, new Molecule[] {tpl}, null));
        assertStandardBondsNoOverlap(m);
        for (int i = 0; i < 6; i++) {
            boolean kept = false;
            for (int j = 0; j < 6; j++) {
                kept |= m.getAtom(i).getLocation().distance(tpl.getAtom(j).getLocation()) < 1e-9;
            }
            assertTrue(kept);
        }
        // A two-atom chain has no ring to match the template, so partial clean reports false.
        assertFalse(Cleaner.partialClean(mol(2, null, 0, 1, 1), new Molecule[] {tpl}, null));
        Molecule two = mol(12, null, 0, 1, 1, 1, 2, 1, 2, 3, 1, 3, 4, 1, 4, 5, 1, 5, 0, 1,
                6, 7, 1, 7, 8, 1, 8, 9, 1, 9, 10, 1, 10, 11, 1, 11, 6, 1); // two benzene rings
        assertTrue(Cleaner.partialClean(two, new Molecule[] {tpl}, null));
        assertStandardBondsNoOverlap(two);
    }

    @Test
    public void cleanKeepsTheDrawnCisDoubleBond() {
        // Atoms 0 and 3 lie on the same side of double bond 1-2.
        Molecule m = mol(5, new double[] {0, 0, 0.77, 1.33, 2.31, 1.33, 3.08, 0, 4, -1},
                0, 1, 1, 1, 2, 2, 2, 3, 1, 3, 4, 1); // cis-2-pentene
        m.clean(2, null);
        assertEquals(3.08, dist(m, 0, 3), 0.05); // trans would be 3.85
    }

    @Test
    public void cleanTurnsWedgesToKeepTheStereoCentre() {
        // Multiplying x by -1 mirrors the drawing, so both handednesses of the stereo centre are
        // checked.
        for (int mirror = -1; mirror <= 1; mirror += 2) { // the new drawing shows one of them inverted
            double[] xy = {0, 0, 1.2, 0.3, 1.0, 1.6, 2.5, -0.4, 3.5, 0.5, 4.1, -0.6};
            for (int i = 0; i < xy.length; i += 2) {
                xy[i] *= mirror;
            }
            // Atom 1 bonds to 0, 2 and 3, and the wedge on bond 1-2 makes it a stereo centre.
            Molecule m = mol(6, xy, 1, 0, 1, 1, 2, 1 | MolBond.UP, 1, 3, 1, 3, 4, 1, 4, 5, 1);
            double before = chirality(m);
            m.clean(2, null);
            // A positive product means the signed volume kept its sign, so the handedness shown
            // did not change.
            assertTrue(before * chirality(m) > 0);
        }
    }

    /** Gets the signed volume of atom 1's three ligands, lifted by their wedges. */
    private static double chirality(Molecule m) {
        MolAtom c = m.getAtom(1);
        double[][] v = new double[3][];
        for (int k = 0; k < 3; k++) {
            MolBond b = c.getBond(k);
            int st = b.getFlags() & MolBond.STEREO1_MASK;
            DPoint3 p = b.getOtherAtom(c).getLocation();
            // The wedge sets the third coordinate: +1 for up, -1 for down, 0 for a plain bond.
            v[k] = new double[] {p.x - c.getX(), p.y - c.getY(), st == MolBond.UP ? 1 : st == MolBond.DOWN ? -1 : 0};
        }
        // The determinant of the three ligand vectors changes sign when x is mirrored, giving the
        // handedness.
        return v[0][0] * (v[1][1] * v[2][2] - v[1][2] * v[2][1]) - v[0][1] * (v[1][0] * v[2][2] - v[1][2] * v[2][0])
                + v[0][2] * (v[1][0] * v[2][1] - v[1][1] * v[2][0]);
    }

    @Test
    public void clean3DGivesTetrahedralAndPlanarAngles() {
        // Atom 0 carries four carbons, and atom 4 starts the double bond 4-5.
        Molecule m = mol(7, null, 0, 1, 1, 0, 2, 1, 0, 3, 1, 0, 4, 1, 4, 5, 2, 5, 6, 1); // C(C)(C)(C)C=CC
        m.clean(3, null);
        assertEquals(3, m.getDim());
        double single = MolBond.desiredLength(6, 6, 1, 3);
        assertEquals(single, m.getBond(0).getLength(), 0.05);
        assertEquals(MolBond.desiredLength(6, 6, 2, 3), m.getBond(4).getLength(), 0.05);
        // Angles at the four-bonded atom 0 should be near tetrahedral, those at the double-bonded
        // atom 4 near 120 degrees.
        assertEquals(109.5, angle(m, 1, 0, 2), 5);
        assertEquals(109.5, angle(m, 3, 0, 4), 5);
        assertEquals(120, angle(m, 0, 4, 5), 5);
        // Depth above 0.5 in z among atoms 0 to 4 shows the 3D layout is not flat.
        double z = 0;
        for (int i = 0; i < 5; i++) {
            z = Math.max(z, Math.abs(m.getAtom(i).getZ() - m.getAtom(0).getZ()));
        }
        assertTrue(z > 0.5);
    }
}
