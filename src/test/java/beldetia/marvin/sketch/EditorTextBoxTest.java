/*
 * Tests typing into a text box focused with the selection tool, through KeyboardInput, and setting
 * its font with TextBoxEditor. The first test walks a cursor through the text with keys, row moves
 * and a selection, checking the text after each step. The second checks that clicking an atom
 * inside a focused box leaves undo working for a later atom placement.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.sketch.swing.TextBoxEditor;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MTextBox;

import java.awt.Font;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Editing a text box: a click with the selection tool focuses it, typed
 * keys edit its text, the text-box editor its font.
 */
public class EditorTextBoxTest {

    @Test
    public void aClickedTextBoxTakesTheTypedText() {
        CanvasDriver d = new CanvasDriver();
        MDocument doc = new MDocument(new Molecule());
        MTextBox box = new MTextBox(new MPoint(0, 0, 0), new MPoint(4, -2, 0));
        doc.addObject(box);
        d.editor.setDocument(doc);
        d.editor.setSketchMode(new RectangleSelectSM(d.editor), false);
        // The point (2, -1) lies inside the box from (0, 0) to (4, -2), so the click focuses it.
        d.click(2, -1);
        assertSame(box, d.editor.getFocusedMTextBox());

        KeyboardInput in = new KeyboardInput(d.editor);
        for (char c : "Hello".toCharArray()) {
            in.add(c);
        }
        assertTrue(in.enter());
        in.add('W');
        assertEquals("Hello\nW", box.getText());
        // Moving up from just after the W, at column 1, lands just after the H. The extending move
        // to the row end then selects ello, the text the clipboard holds afterwards.
        in.cursorUp(false);
        in.cursorToRowEnd(true);
        assertTrue(in.insertChar(true));
        assertEquals("ello", in.getTemporaryTextClipboardContents());
        // By the time i is typed the selected ello is gone, so the first row reads Hi.
        in.add('i');
        assertEquals("Hi\nW", box.getText());
        in.add('\b');
        in.cursorHome(false);
        // Backspace removed the i and cursorHome went to the row start, so this delete takes the H
        // and leaves an empty first row.
        assertTrue(in.deleteChar(false));
        assertEquals("\nW", box.getText());

        TextBoxEditor tbe = new TextBoxEditor();
        tbe.setMObject(box);
        // setMObject binds the editor to this box, so the bold flag changes the box's own font.
        tbe.setBoldFont(true);
        assertTrue((box.getFont().getStyle() & Font.BOLD) != 0);
        assertTrue(tbe.isBoldFont());
    }

    @Test
    public void placingTheTextCursorOverAnAtomKeepsUndoWorking() {
        CanvasDriver d = new CanvasDriver();
        Molecule m = new Molecule();
        m.add(new MolAtom(6, 0.5, -1, 0));
        MDocument doc = new MDocument(m);
        doc.addObject(new MTextBox(new MPoint(0, 0, 0), new MPoint(4, -2, 0)));
        d.editor.setDocument(doc);
        d.editor.setSketchMode(new RectangleSelectSM(d.editor), false);
        // Clicking (3, -1), inside the box, focuses it before the atom click.
        d.click(3, -1);
        d.click(0.5, -1); // on the atom inside the focused box: places the text cursor
        d.editor.setSketchMode(new AtomSM(d.editor, new MolAtom(7)), false);
        d.click(6, 3);
        assertEquals(2, d.mol().getAtomCount());
        // Undo removes the nitrogen just placed and returns true.
        assertTrue(d.editor.undo());
        assertEquals(1, d.mol().getAtomCount());
    }
}
