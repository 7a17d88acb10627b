/*
 * Opens the Substituent dialog from a panel holding an oxygen atom and a rectangle, and draws a
 * C≡N fragment in the sketcher inside that dialog. It presses Attach and checks that the fragment
 * joined the first panel to the right of the oxygen, that the rectangle stayed, and that one undo
 * removes the attachment. The action runs on its own thread, since it returns only when the dialog
 * closes, while the dialog is driven on the event thread.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.swing.modules.DialogDriver;
import beldetia.marvin.sketch.swing.modules.TemporaryHome;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MRectangle;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A substituent drawn in the second sketcher that the Substituent action
 * opens is attached beside the structure by its Attach button
 * (SubstituentMoleculeProvider).
 */
public class SubstituentTest {

    /** The second sketcher's exit saves the user's files: here into a temporary home. */
    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Before
    public void setUp() {
        DialogDriver.needsDisplay();
    }

    @Test
    public void substituentDrawnInTheSecondSketcherIsAttached() throws Exception {
        final SketchPanel panel = DialogDriver.newPanel();
        panel.getMol().add(new MolAtom(8, 0, 0, 0));
        MRectangle r = new MRectangle(new MPoint(5, 5, 0), new MPoint(6, 4, 0), null, null);
        panel.getEditor().getDocument().addObject(r);
        // Historizing here makes the oxygen-plus-rectangle state the point the final undo returns
        // to.
        panel.getEditor().historize();
        // perform does not return while the dialog is open, so it runs on a separate thread that
        // is joined once Attach has been pressed.
        Thread t = DialogDriver.start(new Runnable() {
            public void run() {
                DialogDriver.perform(panel, "substituent");
            }
        });
        final JDialog d = DialogDriver.await(JDialog.class);
        final SketchPanel second = DialogDriver.find(d.getContentPane(), SketchPanel.class).get(0);
        // The second sketcher's molecule is edited and the button clicked on the event dispatch
        // thread, where Swing components are meant to be touched.
        DialogDriver.edt(new Runnable() {
            public void run() {
                Molecule m = second.getMol();
                m.add(new MolAtom(6, 0, 0, 0));
                m.add(new MolAtom(7, 1.4, 0, 0));
                // Bond order 3: a triple bond from carbon to nitrogen.
                m.add(new MolBond(m.getAtom(0), m.getAtom(1), 3));
                for (JButton b : DialogDriver.find(d.getContentPane(), JButton.class)) {
                    if ("Attach".equals(b.getText())) {
                        b.doClick();
                    }
                }
            }
        });
        t.join();
        // The dialog must be disposed after Attach. The first panel must then hold the oxygen plus
        // the two new atoms and their single bond, with the oxygen unbonded and still first.
        assertFalse(d.isDisplayable());
        Molecule m = panel.getMol();
        assertEquals(3, m.getAtomCount());
        assertEquals(1, m.getBondCount());
        assertEquals(8, m.getAtom(0).getAtno());
        // "Beside" means to the right: the first attached atom has a larger x than the oxygen.
        assertTrue(m.getAtom(1).getX() > m.getAtom(0).getX());
        assertTrue("the drawing's objects stay", panel.getEditor().getDocument().contains(r));
        assertTrue("the attachment is undone", panel.getEditor().undo());
        assertEquals(1, panel.getMol().getAtomCount());
    }
}
