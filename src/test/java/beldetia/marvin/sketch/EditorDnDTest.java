package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * A drag that drag and drop takes over: the commands SketchDnD sends the
 * canvas's editor when the drag is recognized, over the canvas and at the
 * drop or the end.
 */
public class EditorDnDTest {

    /** Two bonds: one at the origin, one 6 A to the right. */
    private static CanvasDriver twoBonds() {
        CanvasDriver d = new CanvasDriver();
        d.editor.setSketchMode(new BondSM(d.editor, 1), false);
        d.click(0, 0);
        d.click(6, 0);
        d.editor.setSketchMode(new RectangleSelectSM(d.editor), false);
        return d;
    }

    private static void at(CanvasDriver d, double x, double y) {
        // Same model-to-pixel mapping as CanvasDriver.
        d.canvas.setScreenPointerPos((int) Math.round(400 + 28 * x), (int) Math.round(300 - 28 * y));
    }

    /** The drag recognized: the editor is pressed again where the drag began. */
    private static void takeOver(CanvasDriver d, double x, double y) {
        at(d, x, y);
        d.editor.command(4, 0);
    }

    private static void dragOver(CanvasDriver d, double x, double y) {
        at(d, x, y);
        d.editor.command(2, 0);
    }

    /** Dropped on the same canvas, then the drag source hears of it. */
    private static void dropHere(CanvasDriver d, double x, double y) {
        at(d, x, y);
        d.editor.command(4, 0);
        d.editor.command(3, 0);
        d.editor.edit(10, true);
        d.editor.edit(11);
    }

    @Test
    public void takenOverDragMovesTheSelectionAndARefusedDropPutsItBack() {
        CanvasDriver d = twoBonds();
        // The rectangle covers both bonds, so the whole drawing is selected.
        d.dragFromTo(-1, -1, 8, 2);
        MolAtom a = d.atomAt(0, 0);
        assertNull(d.canvas.callback("canbeDnDdrag", null));
        d.move(0, 0);
        d.press(0, 0);
        d.drag(0.3, 0);
        // A press and a short drag of 0.3 units, about 8 px, on the selection make it draggable by
        // drag and drop.
        assertNotNull(d.canvas.callback("canbeDnDdrag", null));
        takeOver(d, 0, 0);
        dragOver(d, 1, -1);
        dragOver(d, 2, -2);
        dropHere(d, 2, -2);
        assertEquals(2, a.getX(), 1e-6);
        assertEquals(-2, a.getY(), 1e-6);
        // A drop on the same canvas moves the atoms rather than copying them.
        assertEquals(4, d.mol().getAtomCount());
        d.editor.undo();
        assertNotNull(d.atomAt(0, 0));

        d.dragFromTo(-1, -1, 8, 2);
        d.move(0, 0);
        d.press(0, 0);
        d.drag(0.3, 0);
        takeOver(d, 0, 0);
        dragOver(d, 3, 3);
        // A refused drop: the selection goes back to where it was and the drag state is cleared.
        d.editor.edit(10, false);
        assertNotNull(d.atomAt(0, 0));
        assertNotNull(d.atomAt(6, 0));
        assertNull(d.canvas.callback("canbeDnDdrag", null));
    }

    @Test
    public void takenOverShiftSelectionKeepsAdding() {
        CanvasDriver d = twoBonds();
        d.click(0, 0);
        // A plain click selects the single atom.
        assertEquals(1, d.editor.getSelectionMolecule().getAtomCount());
        int shift = InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;
        // Shift press at model (5, -1), i.e. pixel (540, 328), starting a rectangle that adds to
        // the selection.
        d.canvas.dispatchEvent(new MouseEvent(d.canvas, MouseEvent.MOUSE_PRESSED, 1, shift,
                400 + 28 * 5, 300 + 28, 1, false, MouseEvent.BUTTON1));
        d.canvas.dispatchEvent(new MouseEvent(d.canvas, MouseEvent.MOUSE_DRAGGED, 2, shift,
                400 + 28 * 5 + 10, 300 + 20, 0, false, MouseEvent.BUTTON1));
        takeOver(d, 5, -1);
        dragOver(d, 8, 2);
        dropHere(d, 8, 2);
        // The first atom plus the two atoms of the second bond.
        assertEquals(3, d.editor.getSelectionMolecule().getAtomCount());
    }
}
