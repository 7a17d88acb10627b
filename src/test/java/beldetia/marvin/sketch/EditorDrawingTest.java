/*
 * Exercises the atom, bond, chain, hashed and bold tools, each on a fresh canvas. The tests check
 * atom and bond counts, bond flags and types, bond lengths, implicit hydrogen counts and painted
 * pixels. New bonds are expected to come out 1.54 units long. A click on an existing atom or bond
 * is expected to change it rather than add to the molecule.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.Test;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The drawing tools, driven through the canvas with mouse events.
 */
public class EditorDrawingTest {

    @Test
    public void atomToolPutsAtomsAndReplacesElements() {
        CanvasDriver d = new CanvasDriver();
        d.editor.setSketchMode(new AtomSM(d.editor, new MolAtom(6)), false);
        d.click(0, 0);
        // Atom tool clicks on empty places add lone atoms and no bonds.
        d.click(3, 0);
        assertEquals(2, d.mol().getAtomCount());
        assertEquals(0, d.mol().getBondCount());
        d.editor.setSketchMode(new AtomSM(d.editor, new MolAtom(7)), false);
        // Clicking the existing atom with the nitrogen tool changes its element without adding an
        // atom.
        d.click(3, 0);
        assertEquals(2, d.mol().getAtomCount());
        assertEquals(7, d.atomAt(3, 0).getAtno());
        // Dragging from an atom with the atom tool adds a bonded nitrogen; the bond is 1.54 long
        // although the drag covered 1.5.
        d.dragFromTo(3, 0, 4.5, 0);
        assertEquals(3, d.mol().getAtomCount());
        assertEquals(1, d.mol().getBondCount());
        MolBond b = d.mol().getBond(0);
        assertEquals(7, b.getAtom1().getAtno());
        assertEquals(7, b.getAtom2().getAtno());
        assertEquals(1.54, b.getLength(), 1e-6);
        // new atoms get their implicit hydrogens: CH4 alone, H2N-NH2
        assertEquals(4, d.atomAt(0, 0).getImplicitHcount());
        assertEquals(2, b.getAtom1().getImplicitHcount());
        assertEquals(2, b.getAtom2().getImplicitHcount());
    }

    @Test
    public void canvasPaintsTheDocumentAndTheToolUnderThePointer() {
        CanvasDriver d = new CanvasDriver();
        d.drawBond();
        // The pointer sits at pixel (316, 384), inside the scanned box, so the tool under it may
        // add dark pixels too.
        d.move(-3, -3);
        BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        d.canvas.paint(g);
        g.dispose();
        int dark = 0;
        for (int x = 300; x < 500; x++) {
            for (int y = 200; y < 400; y++) {
                // With TYPE_INT_RGB the low byte is blue; the test counts pixels in the 200 by 200
                // box around the origin whose blue value is below 128.
                dark += (img.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
            }
        }
        assertTrue(dark > 20);
    }

    @Test
    public void bondToolClickDrawsABondAndDragFromAnAtomBranches() {
        CanvasDriver d = new CanvasDriver();
        d.editor.setSketchMode(new BondSM(d.editor, 1), false);
        d.click(0, 0);
        assertEquals(2, d.mol().getAtomCount());
        assertEquals(1, d.mol().getBondCount());
        MolBond b = d.mol().getBond(0);
        assertEquals(1.54, b.getAtom1().getLocation().distance(b.getAtom2().getLocation()), 1e-6);
        assertEquals(6, b.getAtom1().getAtno());
        assertEquals(2, d.mol().getDim()); // drawn coordinates are 2D, kept so when written or dragged
        d.editor.selectAtom(b.getAtom1());
        // The selection keeps the 2D dimension as well.
        assertEquals(2, d.editor.getMolSelection().getDim());
        MolAtom end = b.getAtom2();
        // Dragging from the end atom adds a third atom and a second bond rather than moving the
        // atom.
        d.dragFromTo(end.getX(), end.getY(), end.getX() + 1.5, end.getY() - 1.5);
        assertEquals(3, d.mol().getAtomCount());
        assertEquals(2, d.mol().getBondCount());
    }

    @Test
    public void eachBondTypeIsDrawnAndAClickOnABondChangesIt() {
        // Each value is handed to the bond tool as it is and must come back unchanged from
        // getFlags.
        int[] flags = {1, 2, 3, 4, 17, 33, 49, 194, 450, 5, 6, 7, 0, 9};
        for (int f : flags) {
            // A new canvas for each value, so bond 0 is the only bond.
            CanvasDriver d = new CanvasDriver();
            d.editor.setSketchMode(new BondSM(d.editor, f), false);
            d.click(0, 0);
            assertEquals("flags " + f, 1, d.mol().getBondCount());
            assertEquals("flags " + f, f, d.mol().getBond(0).getFlags());
        }
        CanvasDriver d = new CanvasDriver();
        MolBond b = d.drawBond();
        double mx = CanvasDriver.middle(b)[0];
        double my = CanvasDriver.middle(b)[1];
        // The bond tool from drawBond is still active, so a click on the bond's middle raises it
        // to a double bond and its first atom's implicit H count drops to 2.
        d.click(mx, my);
        assertEquals(2, b.getType());
        assertEquals(2, b.getAtom1().getImplicitHcount());
        // A second press and release at the same spot makes the bond triple, leaving its end atom
        // one implicit H.
        d.press(mx, my);
        d.release(mx, my);
        assertEquals(3, b.getType());
        assertEquals(1, b.getAtom2().getImplicitHcount());
        // Changing the bond order added no atom.
        assertEquals(2, d.mol().getAtomCount());
    }

    @Test
    public void chainToolDrawsAZigzagByDragging() {
        CanvasDriver d = new CanvasDriver();
        d.editor.setSketchMode(new ChainSM(d.editor, true), false);
        d.dragFromTo(0, 0, 6, 0);
        Molecule m = d.mol();
        // The number of atoms depends on how the drag is cut into zigzag segments, so only a
        // minimum is checked; one bond fewer than atoms fits an open chain.
        assertTrue(m.getAtomCount() >= 5);
        assertEquals(m.getAtomCount() - 1, m.getBondCount());
        for (MolBond b : m.getBondArray()) {
            assertEquals(1.54, b.getLength(), 0.01);
            assertEquals(6, b.getAtom1().getAtno());
        }
    }

    @Test
    public void hashedAndBoldToolsToggleTheClickedBond() {
        CanvasDriver d = new CanvasDriver();
        MolBond b = d.drawBond();
        double mx = CanvasDriver.middle(b)[0];
        double my = CanvasDriver.middle(b)[1];
        d.editor.setSketchMode(new HashedModeSM(d.editor), false);
        d.click(mx, my);
        assertTrue(b.isHashed());
        // A second click takes the hash off and leaves a plain single bond.
        d.click(mx, my);
        assertTrue(!b.isHashed());
        assertEquals(1, b.getType());
        d.editor.setSketchMode(new BoldModeSM(d.editor), false);
        d.click(mx, my);
        assertTrue(b.isBold());
    }
}
