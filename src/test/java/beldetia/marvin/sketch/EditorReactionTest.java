/*
 * Tests that dragging a reaction-arrow tool between two structures turns the molecule into an
 * RxnMolecule, with the left structure as reactant and the right as product. Later edits are
 * checked for how they keep the reaction. A new atom right of the arrow adds a product. Erasing
 * the arrow reverts to a plain molecule until undo.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.RxnMolecule;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reaction arrows, through the canvas.
 */
public class EditorReactionTest {

    @Test
    public void anArrowMakesAReactionOfTheStructuresAroundIt() {
        CanvasDriver d = new CanvasDriver();
        d.editor.setSketchMode(new AtomSM(d.editor, new MolAtom(6)), false);
        d.click(-4, 0);
        d.click(4, 0);
        // The arrow runs from (-2, 0) to (2, 0), between the carbons at x -4 and x 4.
        d.editor.setSketchMode(d.editor.loadSM("ArrowSM$TwoHeadedReaction", null), false);
        d.dragFromTo(-2, 0, 2, 0);
        assertTrue(d.mol() instanceof RxnMolecule);
        RxnMolecule rxn = (RxnMolecule) d.mol();
        assertEquals(1, rxn.getReactantCount());
        assertEquals(1, rxn.getProductCount());
        assertEquals(-4, rxn.getReactant(0).getAtom(0).getX(), 0.05);

        d.editor.setSketchMode(new AtomSM(d.editor, new MolAtom(8)), false);
        d.click(6, 0);
        assertEquals(2, ((RxnMolecule) d.mol()).getProductCount());

        d.editor.setSketchMode(new RubberSM(d.editor), false);
        // The click at (0, 0) lands on the arrow; erasing it keeps all three atoms but drops the
        // reaction.
        d.click(0, 0);
        assertFalse(d.mol() instanceof RxnMolecule);
        assertEquals(3, d.mol().getAtomCount());
        d.editor.undo();
        assertTrue(d.mol() instanceof RxnMolecule);

        // a deleted selection leaves no empty product (drawn with a plus sign)
        d.editor.selectAtom(d.atomAt(6, 0));
        d.editor.edit(20);
        assertEquals(1, ((RxnMolecule) d.mol()).getProductCount());
    }
}
