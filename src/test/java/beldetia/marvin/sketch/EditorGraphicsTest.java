/*
 * Tests that the editor's graphics tools turn canvas gestures into document objects, and that the
 * rectangle-select tool reshapes or moves a rectangle. Each test builds a fresh CanvasDriver and
 * picks a tool with setSketchMode. For the drawing tools the tool comes from createSM, given a
 * template object. The test then replays clicks, drags and raw mouse events and checks the
 * document's objects. Objects are read back by index, so each assertion depends on how many
 * objects the earlier steps have added.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.graphics.MRoundedRectangle;
import beldetia.struc.graphics.MTextBox;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Drawing graphics objects with their tools, and reshaping them, through the
 * canvas.
 */
public class EditorGraphicsTest {

    @Test
    public void theToolsDrawRectanglesBracketsTextBoxesAndPolylines() {
        CanvasDriver d = new CanvasDriver();
        MDocument doc = d.editor.getDocument();
        d.editor.setSketchMode(d.editor.createSM(new MRectangle(new MPoint(0, 0, 0), new MPoint(0, 0, 0),
                Color.blue, null)), false);
        d.dragFromTo(-4, 3, -1, 1);
        // The first drawn object lands at index 1, so index 0 is already taken in the new
        // document; the later indices 2 to 6 follow on from this.
        MRectangle r = (MRectangle) doc.getObject(1);
        assertEquals(Color.blue, r.getColor());
        assertEquals(-1, r.getPoint(2).getLocation().x, 0.05);
        assertEquals(3, r.getPoint(1).getLocation().y, 0.05);
        d.click(-6, 3);
        // A plain click with the rectangle tool adds nothing: the count stays at the rectangle
        // plus the object before it.
        assertEquals(2, doc.getObjectCount());

        d.editor.setSketchMode(d.editor.createSM(new MRoundedRectangle()), false);
        d.dragFromTo(0, 3, 2, 1);
        d.editor.setSketchMode(d.editor.createSM(new MBracket()), false);
        d.dragFromTo(3, 3, 5, 1);
        assertTrue(doc.getObject(2) instanceof MRoundedRectangle && doc.getObject(3) instanceof MBracket);

        MTextBox template = new MTextBox(new MPoint(0, 0, 0), new MPoint(0, 0, 0));
        template.setFont(new Font("Serif", Font.BOLD, 14));
        d.editor.setSketchMode(d.editor.createSM(template), false);
        d.click(0, -2);
        MTextBox box = (MTextBox) doc.getObject(4);
        // Placing a text box also focuses it, and the template's 14-point font carries over to the
        // new box.
        assertSame(box, d.editor.getFocusedMTextBox());
        assertEquals(14, box.getFont().getSize());
        new KeyboardInput(d.editor).add('A');
        assertEquals("A", box.getText());

        d.editor.setSketchMode(d.editor.createSM(new MPolyline(new MPoint[0])), false);
        d.dragFromTo(-4, -4, -2, -4);
        // A drag with the polyline tool gives a two-point line, from the press to the release.
        assertEquals(2, ((MPolyline) doc.getObject(5)).getPointCount());
        d.click(0, -4);
        d.move(2, -5);
        d.click(2, -5);
        d.move(4, -4);
        d.click(4, -4);
        // The raw press carries click count 2, a double click, which ends the clicked line: the
        // second polyline holds just the three clicked points (0, -4), (2, -5) and (4, -4).
        d.canvas.dispatchEvent(new java.awt.event.MouseEvent(d.canvas, java.awt.event.MouseEvent.MOUSE_PRESSED,
                99, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 400 + 4 * 28, 300 + 4 * 28, 2, false,
                java.awt.event.MouseEvent.BUTTON1));
        d.release(4, -4);
        MPolyline line = (MPolyline) doc.getObject(6);
        assertEquals(3, line.getPointCount());
        assertEquals(-5, line.getPoint(1).getLocation().y, 0.05);
        d.editor.undo();
        // Undo takes away only the last polyline, leaving objects 0 to 5.
        assertEquals(6, d.editor.getDocument().getObjectCount());
    }

    @Test
    public void draggingCornersReshapesARectangle() {
        CanvasDriver d = new CanvasDriver();
        MRectangle r = new MRectangle(new MPoint(0, 2, 0), new MPoint(4, 0, 0), null, null);
        d.editor.getDocument().addObject(r);
        d.editor.setSketchMode(new RectangleSelectSM(d.editor), false);
        // Dragging corner (4, 0) moves points 2 and 3 to the new x 5 and y -1, while point 0 stays
        // at x 0.
        d.dragFromTo(4, 0, 5, -1);
        assertEquals(5, r.getPoint(2).getLocation().x, 0.05);
        assertEquals(-1, r.getPoint(3).getLocation().y, 0.05);
        assertEquals(0, r.getPoint(0).getLocation().x, 0.05);
        d.dragFromTo(0, 2, -1, 3);
        assertEquals(-1, r.getPoint(0).getLocation().x, 0.05);
        assertEquals(5, r.getPoint(2).getLocation().x, 0.05);
        // After the two corner drags the rectangle spans x -1..5 and y -1..3, so (2, 1) is inside
        // it rather than on a corner. The drag moves the whole rectangle by +1 in x, taking point
        // 0 to 0 and point 2 to 6.
        d.dragFromTo(2, 1, 3, 1);
        assertEquals(0, r.getPoint(0).getLocation().x, 0.05);
        assertEquals(6, r.getPoint(2).getLocation().x, 0.05);
    }
}
