/*
 * Runs the chemistry calculations of Molecule and CIPStereo on small hand-built molecules:
 * aromatization and its reversal, ring perception, R/S and E/Z stereo, local parity,
 * hybridization, and explicit hydrogens. Each molecule comes from the mol helper, which adds the
 * atoms, then the bonds, then runs the valence check before any calculation is called. Atom
 * indexes in the bond triples follow the order in which atoms were added, and bond indexes follow
 * the order of the triples. The assertions rely on both orders.
 */
package beldetia.core.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChemistryTest {

    /**
     * Builds a molecule: atno[i] at (xy[2i], xy[2i+1]); bonds as triples (atom,
     * atom, flags); then the valence check gives the implicit hydrogens.
     */
    private static Molecule mol(int[] atno, double[] xy, int... bonds) {
        Molecule m = new Molecule();
        for (int i = 0; i < atno.length; i++) {
            // Without coordinates, atom i sits at (i, i*i) on a parabola, so no two atoms coincide
            // and no three are collinear.
            m.add(new MolAtom(atno[i], xy == null ? i : xy[2 * i], xy == null ? i * i : xy[2 * i + 1], 0));
        }
        for (int k = 0; k < bonds.length; k += 3) {
            m.add(new MolBond(m.getAtom(bonds[k]), m.getAtom(bonds[k + 1]), bonds[k + 2]));
        }
        m.valenceCheck();
        return m;
    }

    private static Molecule benzene() {
        // Bond orders alternate 2, 1, 2, 1, 2, 1 around the ring 0-1-2-3-4-5.
        return mol(new int[] {6, 6, 6, 6, 6, 6}, null, 0, 1, 2, 1, 2, 1, 2, 3, 2, 3, 4, 1, 4, 5, 2, 5, 0, 1);
    }

    private static Molecule naphthalene() {
        // The second ring, 4-6-7-8-9-5, shares bond 4-5 with the first ring, which makes atoms 4
        // and 5 the fusion atoms.
        return mol(new int[] {6, 6, 6, 6, 6, 6, 6, 6, 6, 6}, null,
                0, 1, 2, 1, 2, 1, 2, 3, 2, 3, 4, 1, 4, 5, 2, 5, 0, 1,
                4, 6, 1, 6, 7, 2, 7, 8, 1, 8, 9, 2, 9, 5, 1);
    }

    /** 2-butanol: C0 methyl, C1 the centre, C2-C3 ethyl, O4 on a bond from C1 with the given stereo flag. */
    private static Molecule butanol(int wedge) {
        return mol(new int[] {6, 6, 6, 6, 8}, new double[] {-1.33, -0.77, 0, 0, 1.33, -0.77, 2.67, 0, 0, 1.54},
                0, 1, 1, 1, 2, 1, 2, 3, 1, 1, 4, 1 | wedge);
    }

    private static int doubleBondCount(Molecule m, int atom) {
        int n = 0;
        MolAtom a = m.getAtom(atom);
        for (int k = 0; k < a.getBondCount(); k++) {
            n += a.getBond(k).getType() == MolBond.DOUBLE ? 1 : 0;
        }
        return n;
    }

    private static void assertAromatizesAndDearomatizes(Molecule m) {
        m.aromatize();
        for (int b = 0; b < m.getBondCount(); b++) {
            assertEquals(MolBond.AROMATIC, m.getBond(b).getType());
        }
        m.dearomatize();
        // Each atom must carry exactly one double bond. This holds for any Kekulé form, not only
        // the one the molecule was built with.
        for (int i = 0; i < m.getAtomCount(); i++) {
            assertEquals(1, doubleBondCount(m, i));
        }
    }

    @Test
    public void benzeneAromatizesAndDearomatizesToAlternatingBonds() {
        assertAromatizesAndDearomatizes(benzene());
    }

    @Test
    public void naphthaleneAromatizesAndDearomatizesToAlternatingBonds() {
        assertAromatizesAndDearomatizes(naphthalene());
    }

    @Test
    public void pyrroleNitrogenGivesItsLonePairAndKeepsSingleBonds() {
        // N0 has only single ring bonds, and the ring double bonds are C1=C2 and C3=C4. After the
        // round trip the nitrogen must keep no double bond, and C2 and C3 together must carry two.
        Molecule m = mol(new int[] {7, 6, 6, 6, 6}, null, 0, 1, 1, 1, 2, 2, 2, 3, 1, 3, 4, 2, 4, 0, 1);
        m.aromatize();
        assertEquals(MolBond.AROMATIC, m.getBond(0).getType());
        m.dearomatize();
        assertEquals(0, doubleBondCount(m, 0));
        assertEquals(2, doubleBondCount(m, 2) + doubleBondCount(m, 3));
    }

    @Test
    public void quinoneAndCyclohexadieneAreNotAromatic() {
        // C0 and C3 carry C=O bonds, which leaves only two double bonds in the ring. d has two
        // ring double bonds and two saturated carbons, C4 and C5.
        Molecule q = mol(new int[] {6, 6, 6, 6, 6, 6, 8, 8}, null,
                0, 1, 1, 1, 2, 2, 2, 3, 1, 3, 4, 1, 4, 5, 2, 5, 0, 1, 0, 6, 2, 3, 7, 2);
        q.aromatize(2);
        Molecule d = mol(new int[] {6, 6, 6, 6, 6, 6}, null, 0, 1, 2, 1, 2, 1, 2, 3, 2, 3, 4, 1, 4, 5, 1, 5, 0, 1);
        d.aromatize(3);
        for (Molecule m : new Molecule[] {q, d}) {
            for (int b = 0; b < m.getBondCount(); b++) {
                assertTrue(m.getBond(b).getType() != MolBond.AROMATIC);
            }
        }
    }

    @Test
    public void ringCountsOfCubaneAndNaphthalene() {
        int[] cube = new int[36];
        int k = 0;
        // Atom i is a cube corner named by its three bits and bonds to i | bit for each clear bit.
        // That gives 8 * 3 / 2 = 12 edges, which fill the 36 slots.
        for (int i = 0; i < 8; i++) {
            for (int bit = 1; bit < 8; bit <<= 1) {
                if ((i & bit) == 0) {
                    cube[k++] = i;
                    cube[k++] = i | bit;
                    cube[k++] = 1;
                }
            }
        }
        Molecule c = mol(new int[] {6, 6, 6, 6, 6, 6, 6, 6}, null, cube);
        // The smallest set has 12 - 8 + 1 = 5 rings, one fewer than the faces, while getCSSR must
        // return all six four-membered faces.
        assertEquals(5, c.getSSSR().length);
        assertEquals(6, c.getCSSR().length);
        for (int[] ring : c.getCSSR()) {
            assertEquals(4, ring.length);
            // Each ring must list its atoms in bond order, including the wrap from the last atom
            // back to the first.
            for (int j = 0; j < 4; j++) {
                assertTrue(c.getAtom(ring[j]).getBondTo(c.getAtom(ring[(j + 1) % 4])) != null);
            }
        }
        Molecule n = naphthalene();
        assertEquals(2, n.getSSSR().length);
        // Fusion atom 4 lies in both six-membered rings.
        assertEquals(6, n.getSmallestRingSizeForIdx()[4]);
        assertEquals(2, n.getSSSRIdxesForAtoms()[4].length);
    }

    @Test
    public void wedgedTwoButanolEnantiomersAreRAndS() {
        // The same drawing with O4 wedged up or down gives the two enantiomers, expected as 8 and
        // 16. With no stereo flag the expected value is 24.
        assertEquals(8, butanol(MolBond.UP).getChirality(1));
        assertEquals(16, butanol(MolBond.DOWN).getChirality(1));
        assertEquals(24, butanol(0).getChirality(1));
        // C2 carries two hydrogens, so it gets no chirality value.
        assertEquals(0, butanol(MolBond.UP).getChirality(2));
    }

    @Test
    public void localParityFollowsAtomOrderAndWedge() {
        // C0, C2, O4 counterclockwise with the H away: even
        assertEquals(2, butanol(MolBond.UP).getLocalParity(1));
        // Flipping the wedge turns parity 2 into 1. A wavy bond gives 3 and a plain bond gives 0.
        assertEquals(1, butanol(MolBond.DOWN).getLocalParity(1));
        assertEquals(3, butanol(MolBond.WAVY).getLocalParity(1));
        assertEquals(0, butanol(0).getLocalParity(1));
    }

    @Test
    public void doubleBondDuplicatesRankFormylAboveHydroxymethyl() {
        // glyceraldehyde: C1 centre, C0 formyl (=O5), C2 CH2-O3, O4 wedged up
        Molecule m = mol(new int[] {6, 6, 6, 8, 8, 8},
                new double[] {-1.33, -0.77, 0, 0, 1.33, -0.77, 2.67, 0, 0, 1.54, -2.67, 0},
                0, 1, 1, 1, 2, 1, 2, 3, 1, 1, 4, 1 | MolBond.UP, 0, 5, 2);
        // O4 > CHO (O, O, H) > CH2OH (O, H, H) > H, counterclockwise: S
        assertEquals(16, m.getChirality(1));
    }

    @Test
    public void setChiralityDrawsTheWedgeThatGivesIt() {
        Molecule m = butanol(0);
        // Each call redraws the bonds at C1 so that getChirality then reports the requested value.
        CIPStereo.setChirality(m, 1, 16);
        assertEquals(16, m.getChirality(1));
        CIPStereo.setChirality(m, 1, 8);
        assertEquals(8, m.getChirality(1));
        // Asking for 24 gives local parity 3, the value the wavy bond gave in
        // localParityFollowsAtomOrderAndWedge.
        CIPStereo.setChirality(m, 1, 24);
        assertEquals(3, m.getLocalParity(1));
    }

    @Test
    public void eAndZOfTwoButene() {
        int[] c4 = {6, 6, 6, 6};
        // In z, C0 and C3 both lie at y = 1.33 on one side of the C1=C2 bond, and 2 is expected.
        // In e, C3 moves to y = -1.33 across the bond, and 1 is expected.
        Molecule z = mol(c4, new double[] {-0.77, 1.33, 0, 0, 1.54, 0, 2.31, 1.33}, 0, 1, 1, 1, 2, 2, 2, 3, 1);
        Molecule e = mol(c4, new double[] {-0.77, 1.33, 0, 0, 1.54, 0, 2.31, -1.33}, 0, 1, 1, 1, 2, 2, 2, 3, 1);
        assertEquals(2, z.getEZ(z.getBond(1)));
        assertEquals(1, e.getEZ(e.getBond(1)));
    }

    @Test
    public void cisTransFlagFollowsTheReferenceLigands() {
        // C0=C1 with C2 and C3 on C0, C4 on C1; C2 is C0's default reference ligand
        Molecule m = mol(new int[] {6, 6, 6, 6, 6}, null, 0, 1, 2, 0, 2, 1, 0, 3, 1, 1, 4, 1);
        MolBond b = m.getBond(0);
        // With C2 and C4 as references CIS is kept, and swapping C2 for C3, the other ligand on
        // C0, turns it into TRANS. Passing C4 first and C3 second gives the same TRANS, so the
        // order of the arguments does not pick the end.
        assertEquals(MolBond.CIS, b.transformCT(m.getAtom(2), m.getAtom(4), MolBond.CIS));
        assertEquals(MolBond.TRANS, b.transformCT(m.getAtom(3), m.getAtom(4), MolBond.CIS));
        assertEquals(MolBond.TRANS, b.transformCT(m.getAtom(4), m.getAtom(3), MolBond.CIS));
    }

    @Test
    public void hybridizationFromBondOrdersAndLonePairs() {
        // acetonitrile C0-C1#N2, acetone-like O4=C3 on C0
        Molecule m = mol(new int[] {6, 6, 7, 6, 8}, null, 0, 1, 1, 1, 2, 3, 0, 3, 1, 3, 4, 2);
        m.calcHybridization();
        // C0 has only single bonds and is expected as 4. The triple-bonded C1 and N2 are expected
        // as 2, and the double-bonded C3 and O4 as 3.
        int[] expected = {4, 2, 2, 3, 3};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], m.getAtom(i).getHybridizationState());
        }
    }

    @Test
    public void explicitHydrogensAddedAndRemovedOnEthanol() {
        Molecule m = mol(new int[] {6, 6, 8}, new double[] {0, 0, 1.33, 0.77, 2.67, 0}, 0, 1, 1, 1, 2, 1);
        m.addExplicitHydrogens(0, null);
        // Ethanol gets 3 + 2 + 1 = 6 hydrogens, which makes 3 + 6 = 9 atoms and 2 + 6 = 8 bonds.
        assertEquals(9, m.getAtomCount());
        assertEquals(8, m.getBondCount());
        for (int i = 0; i < 9; i++) {
            MolAtom a = m.getAtom(i);
            assertEquals(0, a.getImplicitHcount());
            for (int j = 0; j < i; j++) {
                // Every pair of the nine atoms must be more than 0.7 apart, so no added hydrogen
                // lands on another atom.
                assertTrue(a.getLocation().distance(m.getAtom(j).getLocation()) > 0.7);
            }
        }
        assertEquals(3, m.getAtom(0).getExplicitHcount());
        ExplicitHydrogens.removeExplicitHydrogens(m);
        assertEquals(3, m.getAtomCount());
        assertEquals(3, m.getAtom(0).getImplicitHcount());
        assertEquals(2, m.getAtom(1).getImplicitHcount());
        assertEquals(1, m.getAtom(2).getImplicitHcount());
    }
}
