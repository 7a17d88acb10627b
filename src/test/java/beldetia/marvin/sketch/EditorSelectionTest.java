/*
 * Tests the selection tools on the canvas: rectangle, lasso, fragment and shift selection. It also
 * tests dragging, rotating and scaling a selection, the eraser and the delete key. Most tests
 * start from twoBonds, two separate bonds drawn by single bond-tool clicks at (0, 0) and (6, 0),
 * and check which atoms are selected or where they end up. Raw MouseEvents are dispatched where a
 * click count or modifier is needed.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.event.InputEvent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Selecting, moving, rotating, scaling and erasing, through the canvas.
 */
public class EditorSelectionTest {

    /** Two separate bonds: one at the origin, one 6 A to the right. */
    private static CanvasDriver twoBonds() {
        CanvasDriver d = new CanvasDriver();
        d.editor.setSketchMode(new BondSM(d.editor, 1), false);
        d.click(0, 0);
        d.click(6, 0);
        assertEquals(4, d.mol().getAtomCount());
        return d;
    }

    private static int selected(CanvasDriver d) {
        // Counts the atoms in the editor's selection molecule, the measure most checks here use.
        return d.editor.getSelectionMolecule().getAtomCount();
    }

    @Test
    public void rectangleLassoAndFragmentSelection() {
        CanvasDriver d = twoBonds();
        d.editor.setSketchMode(new RectangleSelectSM(d.editor), false);
        d.dragFromTo(-1, -1, 2, 2);
        // The rectangle from (-1, -1) to (2, 2) holds only the origin bond's two atoms and that
        // bond.
        assertEquals(2, selected(d));
        assertEquals(1, d.editor.getSelectionMolecule().getBondCount());

        d.editor.setSketchMode(new LassoSelectSM(d.editor), false);
        // The lasso path runs round x 5..8 and y -1..2, enclosing only the right bond.
        d.move(5, -1);
        d.press(5, -1);
        d.drag(8, -1);
        d.drag(8, 2);
        d.drag(5, 2);
        d.release(5, 2);
        assertEquals(2, selected(d));
        assertTrue(d.atomAt(6, 0).isSelected());
        assertFalse(d.atomAt(0, 0).isSelected());

        d.editor.unselect();
        d.editor.setSketchMode(new RectangleSelectSM(d.editor), false);
        d.move(0, 0);
        d.press(0, 0);
        d.release(0, 0);
        // After a single click on the origin atom, this press carries click count 2. The double
        // click selects the whole fragment: both atoms of the origin bond and none of the right
        // bond.
        d.canvas.dispatchEvent(new java.awt.event.MouseEvent(d.canvas, java.awt.event.MouseEvent.MOUSE_PRESSED,
                99, InputEvent.BUTTON1_DOWN_MASK, 400, 300, 2, false, java.awt.event.MouseEvent.BUTTON1));
        d.release(0, 0);
        assertEquals(2, selected(d));
        assertFalse(d.atomAt(6, 0).isSelected());
    }

    @Test
    public void shiftAddsToTheSelectionAndDraggingMovesIt() {
        CanvasDriver d = twoBonds();
        d.editor.setSketchMode(new RectangleSelectSM(d.editor), false);
        d.dragFromTo(-1, -1, 2, 2);
        MolAtom far = d.atomAt(6, 0);
        d.move(6, 0);
        // Following move(6, 0), a press with SHIFT_DOWN_MASK adds the far atom to the two already
        // selected.
        d.canvas.dispatchEvent(new java.awt.event.MouseEvent(d.canvas, java.awt.event.MouseEvent.MOUSE_PRESSED,
                99, InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, 568, 300, 1, false,
                java.awt.event.MouseEvent.BUTTON1));
        d.release(6, 0);
        assertEquals(3, selected(d));
        assertTrue(far.isSelected());

        MolAtom origin = d.atomAt(0, 0);
        // Dragging a selected atom moves every selected atom by the same offset. Both the origin
        // atom and the far atom go to y -2, while the far atom's unselected partner at (7.33,
        // 0.77) stays put.
        d.dragFromTo(0, 0, 0, -2);
        assertEquals(-2, origin.getY(), 0.05);
        assertEquals(-2, far.getY(), 0.05);
        assertEquals(0, d.atomAt(7.33, 0.77).getY() - 0.77, 0.05);
        // Undo brings the origin atom back to (0, 0), with all four atoms present.
        d.editor.undo();
        assertEquals(4, d.mol().getAtomCount());
        assertTrue(d.atomAt(0, 0) != null);
    }

    @Test
    public void aClickedBondIsDraggedAtOnceAndADraggedUnselectedBondStaysUnselected() {
        CanvasDriver d = twoBonds();
        d.editor.setSketchMode(new RectangleSelectSM(d.editor), false);
        double[] m = CanvasDriver.middle(d.atomAt(6, 0).getBond(0));
        // Clicking the bond's midpoint selects the bond, and the drag that follows at once moves
        // it. Both its atoms end 2 higher, the far one at (6, 2).
        d.click(m[0], m[1]);
        d.press(m[0], m[1]); // no pointer move between the click and the drag
        d.drag(m[0], m[1] + 1);
        d.drag(m[0], m[1] + 2);
        d.release(m[0], m[1] + 2);
        assertEquals(2, selected(d));
        assertTrue(d.atomAt(6, 2).isSelected());

        // A click on empty space clears the selection.
        d.click(-5, -5);
        m = CanvasDriver.middle(d.atomAt(0, 0).getBond(0));
        // Dragging an unselected bond still moves it, so an atom is found at (0, -2), but every
        // atom stays unselected.
        d.dragFromTo(m[0], m[1], m[0], m[1] - 2);
        assertTrue(d.atomAt(0, -2) != null);
        for (MolAtom a : d.mol().getAtomArray()) {
            assertFalse(a.isSelected());
        }
    }

    @Test
    public void selectionRotatesAboutItsCentreIn2DAndIn3D() {
        CanvasDriver d = twoBonds();
        d.editor.setSketchMode(new RectangleSelectSM(d.editor), false);
        d.dragFromTo(-1, -1, 2, 2);
        MolBond b = d.mol().getBond(0);
        // Length and midpoint are recorded before the drag, because a rotation about the midpoint
        // must keep both.
        double length = b.getLength();
        double[] c = CanvasDriver.middle(b);
        MolAtom a2 = b.getAtom2();
        double x0 = a2.getX();
        double y0 = a2.getY();
        d.editor.e = true;
        d.dragFromTo(x0, y0, 0, 2);
        assertEquals(length, b.getLength(), 1e-6);
        assertEquals(c[0], CanvasDriver.middle(b)[0], 1e-6);
        double angle = Math.atan2(b.getAtom2().getY() - b.getAtom1().getY(),
                b.getAtom2().getX() - b.getAtom1().getX());
        // turn is the angle the pointer sweeps about the midpoint, from atom2's start to (0, 2).
        // The bond starts at PI / 6, from (0, 0) to about (1.33, 0.77), so it should end at PI / 6
        // + turn.
        double turn = Math.atan2(2 - c[1], -c[0]) - Math.atan2(y0 - c[1], x0 - c[0]);
        assertEquals(Math.PI / 6 + turn, angle, 0.05);
        assertTrue(a2.isSelected());
        d.editor.e = false;
        d.editor.d = true;
        // After the flags are switched, this drag of atom2 must keep the length but split the two
        // atoms by more than 0.1 in z, a turn out of the drawing plane.
        d.dragFromTo(a2.getX(), a2.getY(), a2.getX() + 1, a2.getY());
        assertEquals(length, b.getLength(), 1e-6);
        assertTrue(Math.abs(b.getAtom1().getZ() - b.getAtom2().getZ()) > 0.1);
    }

    @Test
    public void eraserRemovesAtomsBondsAndARectangle() {
        CanvasDriver d = twoBonds();
        d.editor.setSketchMode(new RubberSM(d.editor), false);
        MolBond right = d.mol().getBond(1);
        double[] m = CanvasDriver.middle(right);
        // Erasing the right bond also removes its two atoms, leaving only the origin bond.
        d.click(m[0], m[1]);
        assertEquals(2, d.mol().getAtomCount());
        assertEquals(1, d.mol().getBondCount());
        // Erasing the origin atom takes its bond with it, leaving its lone partner.
        d.click(0, 0);
        assertEquals(1, d.mol().getAtomCount());
        assertEquals(0, d.mol().getBondCount());
        d.editor.undo();
        assertEquals(2, d.mol().getAtomCount());
        // An eraser drag from (-1, -1) to (3, 3) removes every atom inside it, here the two
        // restored by undo.
        d.dragFromTo(-1, -1, 3, 3);
        assertEquals(0, d.mol().getAtomCount());
    }

    @Test
    public void deletingAnAtomOrABondCountsTheHydrogensOfTheAtomsLeft() {
        CanvasDriver d = new CanvasDriver();
        MolBond b = d.drawBond();
        MolAtom first = b.getAtom1();
        double x = b.getAtom2().getX();
        double y = b.getAtom2().getY();
        // The drag from the bond's end adds a third atom, so end has two bonds and two implicit
        // hydrogens.
        d.dragFromTo(x, y, x + 1.5, y - 0.5);
        MolAtom end = d.atomAt(x, y);
        assertEquals(2, end.getImplicitHcount());
        KeyboardInput keys = new KeyboardInput(d.editor);
        d.move(first.getX(), first.getY());
        // 0x7f is the delete character; it removes the atom under the pointer, and end, left with
        // one bond, counts three hydrogens.
        keys.add((char) 0x7f);
        assertEquals(2, d.mol().getAtomCount());
        assertEquals(3, end.getImplicitHcount());
        double[] m = CanvasDriver.middle(d.mol().getBond(0));
        d.move(m[0], m[1]);
        // With the pointer on the bond's midpoint, the same key removes the bond, leaving end bare
        // with four hydrogens.
        keys.add((char) 0x7f);
        assertEquals(0, d.mol().getBondCount());
        assertEquals(4, end.getImplicitHcount());
    }

    @Test
    public void cornerHandleScalesTheSelection() {
        CanvasDriver d = new CanvasDriver(new SketchPanel(null, new UserSettings()));
        MolBond b = d.drawBond();
        d.editor.setSketchMode(new RectangleSelectSM(d.editor), false);
        d.dragFromTo(-1, -1, 2, 2);
        // Handle 2 is the one dragged; handle 0 is kept as the anchor that the scaling must leave
        // in place.
        DPoint3 h = d.editor.getScreenSelectionHPoints()[2];
        DPoint3 anchor = d.editor.getScreenSelectionHPoints()[0];
        d.move(h.x, h.y);
        // Hovering over the handle alone switches the mode to StructureScaleSM, before any press.
        assertTrue(d.editor.getSketchMode() instanceof StructureScaleSM);
        d.press(h.x, h.y);
        d.drag(h.x + 0.7, h.y - 0.4);
        d.drag(h.x + 1.4, h.y - 0.8);
        d.release(h.x + 1.4, h.y - 0.8);
        // Dragging the handle outward stretches the bond past 2.5.
        assertTrue(b.getLength() > 2.5);
        assertEquals(0, anchor.distance(d.editor.getScreenSelectionHPoints()[0]), 1e-6);
    }
}
