/*
 * Checks reaction components: one reactant holding two fragments is split in two, and
 * assignComponents sorts the atoms drawn on the root by their position against the reaction arrow.
 */
package beldetia.struc;

import beldetia.struc.graphics.MRArrow;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class RxnMoleculeTest {

    private static MolAtom add(Molecule m, int z, double x, double y) {
        MolAtom a = new MolAtom(z, x, y, 0);
        m.add(a);
        return a;
    }

    @Test
    public void componentsSplitIntoFragmentsAndFollowTheArrow() {
        RxnMolecule rxn = new RxnMolecule();
        Molecule r = new Molecule();
        MolAtom a = add(r, 6, 0, 0);
        MolAtom b = add(r, 8, 1.5, 0);
        r.add(new MolBond(a, b, 2));
        MolAtom w = add(r, 8, 0, 3);
        rxn.addComponent(r, RxnMolecule.REACTANTS);

        long id = rxn.getComponentID(w);
        assertEquals(id, rxn.getComponentID(r));
        // w's component is r itself; the split leaves C=O in r and moves w into a new second
        // reactant.
        rxn.splitDisconnectedComponent(id);
        assertEquals(2, rxn.getReactantCount());
        assertSame(r, rxn.getComponent(rxn.getComponentID(a)));
        assertSame(w.getParent(), rxn.getReactant(1));
        assertSame(rxn, RxnMolecule.getReaction(rxn.getReactant(1)));

        // drawn atoms go to the root; the arrow sorts every fragment
        add(rxn, 7, 10, 0);
        add(rxn, 1, 5, 1);
        rxn.setReactionArrow(new MRArrow(new MPoint(3, 0, 0), new MPoint(7, 0, 0)));
        rxn.assignComponents();
        assertEquals(2, rxn.getReactantCount());
        assertEquals(1, rxn.getAgentCount());
        // Both reactants lie left of the arrow's start at x 3, the H at x 5 above the arrow
        // becomes an agent and the N at x 10 past its end a product, leaving the root empty.
        assertEquals(1, rxn.getProductCount());
        assertEquals(7, rxn.getProduct(0).getAtom(0).getAtno());
        assertEquals(0, rxn.getRoot().getAtomCount());
        assertEquals(5, rxn.getAtomCount());
    }
}
