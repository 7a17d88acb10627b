/*
 * Checks that a data group shown as a detached label at (2, 1) opens its URL only on a Ctrl-click.
 * It also checks that the eraser removes that data group but keeps its atom. pressOnLabel moves,
 * presses and releases at one pixel over the label while standard error is captured, so the test
 * can search the returned text for the printed URL.
 */
package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.DataSgroup;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A Ctrl-click on the label of a data group holding a URL opens it (the
 * tests open no browser: NetUtil prints the URL).
 */
public class DataLinkClickTest {

    private static String pressOnLabel(CanvasDriver d, int mods) {
        // The old stream is kept and put back in finally, so a failing dispatch does not leave the
        // capture in place.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out));
        try {
            // the label's baseline starts at (2, 1): press just right of it and above
            int x = 400 + (int) Math.round(28 * 2.2);
            int y = 300 - (int) Math.round(28 * 1.1);
            d.canvas.dispatchEvent(new MouseEvent(d.canvas, MouseEvent.MOUSE_MOVED, 1, 0, x, y, 0, false, MouseEvent.NOBUTTON));
            // Only the press carries the caller's modifiers; the move and release have none.
            d.canvas.dispatchEvent(new MouseEvent(d.canvas, MouseEvent.MOUSE_PRESSED, 2, mods, x, y, 1, false, MouseEvent.BUTTON1));
            d.canvas.dispatchEvent(new MouseEvent(d.canvas, MouseEvent.MOUSE_RELEASED, 3, 0, x, y, 1, false, MouseEvent.BUTTON1));
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    /** An atom with a link shown at (2, 1). */
    private static Molecule linked(CanvasDriver d) {
        Molecule m = d.mol();
        m.add(new MolAtom(6, 0, 0, 0));
        DataSgroup ds = new DataSgroup(m);
        m.setSgroupParent(m.getAtom(0), ds, true);
        ds.setData("https://example.org/ethane");
        ds.setFieldType(4);
        ds.setDataDetached(true);
        ds.setAbsolutePlacement(true);
        ds.setAbsoluteXY(new DPoint3(2, 1, 0));
        return m;
    }

    @Test
    public void ctrlClickOnALinkLabelOpensIt() {
        CanvasDriver d = new CanvasDriver();
        Molecule m = linked(d);
        // The nitrogen atom tool is active while the label is pressed; the atom count checked
        // below shows the presses added no atom.
        d.editor.setSketchMode(new AtomSM(d.editor, new MolAtom(7)), false);

        // A plain press must not open the link.
        assertFalse(pressOnLabel(d, InputEvent.BUTTON1_DOWN_MASK).contains("example.org"));
        assertTrue(pressOnLabel(d, InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)
                .contains("https://example.org/ethane"));
        assertEquals(1, m.getAtomCount());
    }

    @Test
    public void erasingADataLabelRemovesTheDataNotItsAtom() {
        CanvasDriver d = new CanvasDriver();
        Molecule m = linked(d);
        d.editor.setSketchMode(new RubberSM(d.editor), false);
        pressOnLabel(d, InputEvent.BUTTON1_DOWN_MASK);
        assertEquals(1, m.getAtomCount());
        // The data group is gone while the carbon atom stays.
        assertEquals(0, m.getSgroupCount());
    }
}
