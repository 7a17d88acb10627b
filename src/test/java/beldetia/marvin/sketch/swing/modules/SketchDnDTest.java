/*
 * Tests drops on the sketch canvas by handing hand-made drop events straight to the canvas's drop
 * target, and tests the text box clipboard actions from the canvas's action map. The Drop subclass
 * supplies a fixed transferable and records a refusal, so no real drag session is needed. Work on
 * Swing components runs through DialogDriver.edt. A drop that shows a modal message runs on a
 * thread of its own so the test can answer it.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MTextBox;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Drops on the sketch panel's canvas, through the drop target that the
 * panel's DnD installs (which hands them to SketchDnD), and the text box
 * clipboard keys. Needs a display (xvfb-run); the user's dot directory is
 * a temporary folder.
 */
public class SketchDnDTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    private SketchPanel panel;

    @Before
    public void setUp() throws Exception {
        // Skipped, not failed, when there is no display.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        DialogDriver.edt(new Runnable() {
            public void run() {
                panel = DialogDriver.newPanel();
                panel.getCanvas().setSize(400, 300);
            }
        });
    }

    /** A drop event as the drop target gets it; it records a refusal. */
    private static class Drop extends DropTargetDropEvent {
        /**
         * The data this drop carries, returned in place of what a real drag session would supply.
         */
        private final Transferable t;
        /**
         * Set by rejectDrop, which records the refusal instead of passing it to the drop target
         * context.
         */
        boolean rejected;

        Drop(DropTarget target, Transferable t, int x, int y) {
            // Both the source's actions and the drop action are copy.
            super(target.getDropTargetContext(), new Point(x, y), DnDConstants.ACTION_COPY,
                DnDConstants.ACTION_COPY);
            this.t = t;
        }

        public Transferable getTransferable() {
            return t;
        }

        public void rejectDrop() {
            rejected = true;
        }
    }

    private Drop drop(Transferable t, int x, int y) throws Exception {
        // The drop target installed on the canvas; the drop goes through it, not around it.
        final DropTarget target = panel.getCanvas().getDropTarget();
        final Drop e = new Drop(target, t, x, y);
        DialogDriver.edt(new Runnable() {
            public void run() {
                target.drop(e);
            }
        });
        return e;
    }

    @Test
    public void droppedFileListImportsTheMoleculeIntoThePanel() throws Exception {
        final File f = home.newFile("pyridine.mol");
        Writer w = new FileWriter(f);
        // The file holds pyridine, converted from SMILES and written out as a MOL file.
        w.write(MolExporter.exportToFormat(MolImporter.importMol("c1ccncc1"), "mol"));
        w.close();
        Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                List<File> l = Collections.singletonList(f);
                return l;
            }
        };
        assertFalse(drop(files, 200, 150).rejected);
        // The six ring atoms come in with the nitrogen at index 3, the fourth atom of c1ccncc1.
        assertEquals(6, panel.getMol().getAtomCount());
        assertEquals(7, panel.getMol().getAtom(3).getAtno());
        // A dropped file is also recorded as the recent file, and its folder, here the temporary
        // home, as the load directory.
        assertEquals(f.getPath(), panel.getUserSettings().get("recentFiles"));
        assertEquals(home.getRoot().getPath(), panel.getUserSettings().get("loadCwd"));
    }

    @Test
    public void droppedTextMoleculesArePlacedWhereTheyAreDropped() throws Exception {
        drop(new StringSelection("CCO"), 200, 150);
        assertEquals(3, panel.getMol().getAtomCount());
        Molecule benzene = MolImporter.importMol("c1ccccc1");
        // A 2D clean gives the ring coordinates, so the MRV text carries a laid-out molecule.
        benzene.clean(2, null);
        SketchMode tool = panel.getEditor().getSketchMode();
        // Dropped at pixel (60, 50), well away from the first molecule dropped near (200, 150).
        drop(new StringSelection(MolExporter.exportToFormat(benzene, "mrv")), 60, 50);
        // An empty task on the event thread lets work still queued after the drop run before the
        // tool is checked.
        DialogDriver.edt(new Runnable() {
            public void run() {
            }
        });
        assertSame("the tool chosen before the drop is back", tool, panel.getEditor().getSketchMode());
        Molecule m = panel.getMol();
        assertEquals(9, m.getAtomCount());
        Molecule added = new Molecule();
        // The first three atoms are the ethanol from the first drop; atoms 3 to 8 are the added
        // ring.
        for (int i = 3; i < 9; i++) {
            added.add(m.getAtom(i));
        }
        DPoint3 c = added.calcCenter();
        // calcGP converts the ring's model centre to canvas pixels in place, so the checks below
        // compare pixels with the drop point, within 5.
        panel.getCanvas().getPainter().calcGP(c);
        assertEquals(60, c.x, 5);
        assertEquals(50, c.y, 5);
    }

    @Test
    public void dropThatIsNoMoleculeIsRefusedAndTheSketchIsUnchanged() throws Exception {
        drop(new StringSelection("CCO"), 200, 150);
        String before = MolExporter.exportToFormat(panel.getMol(), "mrv");
        final DropTarget target = panel.getCanvas().getDropTarget();
        final Drop e = new Drop(target, new StringSelection("hello world"), 60, 50);
        // The refusal shows a modal dialog that would block the calling thread, so the drop runs
        // elsewhere while this thread waits for the dialog and closes it.
        Thread t = DialogDriver.start(new Runnable() {
            public void run() {
                target.drop(e);
            }
        });
        final JDialog message = DialogDriver.await(JDialog.class);
        assertEquals("Cannot drop", message.getTitle());
        DialogDriver.edt(new Runnable() {
            public void run() {
                message.dispose();
            }
        });
        // The drop's thread finishes once the dialog is gone; only then are the refusal and the
        // unchanged molecule checked.
        t.join();
        assertTrue(e.rejected);
        // Comparing the full MRV export before and after shows that nothing in the sketch changed.
        assertEquals(before, MolExporter.exportToFormat(panel.getMol(), "mrv"));
    }

    @Test
    public void textBoxCopyCutAndPaste() throws Exception {
        final SketchCanvas canvas = panel.getCanvas();
        MDocument doc = new MDocument(new Molecule());
        final MTextBox box = new MTextBox(new MPoint(0, 0, 0), new MPoint(4, -2, 0));
        box.addString("abc def");
        doc.addObject(box);
        panel.getEditor().setDocument(doc);
        // Making the box a selected object of the editor's document gives the text box actions a
        // box to work on.
        panel.getEditor().getSelectionDocument().addObject(box);
        panel.getEditor().updateFocus();
        // In "abc def", extending the selection to position 4 selects "def", as the copy check
        // shows.
        box.setCursorPos(4, true);
        key(canvas, "textboxcopy");
        assertEquals("def", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // Moving to 0 without selecting puts the cursor before "abc", so the paste gives "defabc
        // def".
        box.setCursorPos(0, false);
        key(canvas, "textboxpaste");
        assertEquals("defabc def", box.getText());
        // Positions 3 to 6 of "defabc def" hold "abc", which the cut moves to the clipboard,
        // leaving "def def".
        box.setCursorPos(3, false);
        box.setCursorPos(6, true);
        key(canvas, "textboxcut");
        assertEquals("abc", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        assertEquals("def def", box.getText());
    }

    /**
     * Runs the named action from the canvas's action map directly on the event thread, without a
     * key stroke.
     */
    private static void key(final SketchCanvas canvas, final String action) throws Exception {
        DialogDriver.edt(new Runnable() {
            public void run() {
                canvas.getActionMap().get(action).actionPerformed(new ActionEvent(canvas, 0, action));
            }
        });
    }
}
