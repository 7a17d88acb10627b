/*
 * Checks that a multiple group with subscript "3" over the middle carbon of a Cl-C-Br chain
 * expands into three chained carbons and contracts back to the original atoms, bonds and
 * positions.
 */
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MultipleSgroupTest {

    @Test
    public void expandsToTheRepeatCountInAChainAndContractsBack() {
        // Cl-CH2-Br with the CH2 repeated 3 times
        Molecule mol = new Molecule();
        MolAtom cl = new MolAtom(17, 0, 0, 0);
        MolAtom c = new MolAtom(6, 1.5, 0, 0);
        MolAtom br = new MolAtom(35, 3, 0, 0);
        mol.add(new MolBond(cl, c, 1));
        mol.add(new MolBond(c, br, 1));
        // The subscript holds the repeat count, and setSgroupParent puts the carbon into the
        // group.
        MultipleSgroup sg = new MultipleSgroup(mol);
        sg.setSubscript("3");
        mol.setSgroupParent(c, sg, true);

        assertTrue(mol.expandSgroups());
        assertTrue(sg.isExpanded());
        // Two extra copies are added, so atoms go from 3 to 5 and bonds from 2 to 4.
        assertEquals(5, mol.getAtomCount());
        assertEquals(4, mol.getBondCount());
        assertEquals(3, sg.getAtomCount());
        // Br moves by two more repeat widths of 1.5 each, 3 + 2 * 1.5 = 6.
        assertEquals(6, br.getX(), 1e-9);
        // Cl-C-C-C-Br: each inner carbon has two bonds, the ends one
        int chainCarbons = 0;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            // A copy bonded to the wrong neighbour would leave some carbon with other than two
            // bonds, or Cl or Br with more than one.
            assertEquals(a.getAtno() == 6 ? 2 : 1, a.getBondCount());
            chainCarbons += a.getAtno() == 6 ? 1 : 0;
        }
        assertEquals(3, chainCarbons);
        assertEquals(1, br.getLigand(0).getBondTo(br).getType());

        // Contracting removes the copies, returns Br to x = 3 and bonds it to the original carbon
        // again.
        assertTrue(sg.contract(0));
        assertFalse(sg.isExpanded());
        assertEquals(3, mol.getAtomCount());
        assertEquals(2, mol.getBondCount());
        assertEquals(3, br.getX(), 1e-9);
        assertEquals(c, br.getLigand(0));
    }
}
