/*
 * Builds a contracted cysteine group bonded to an acetyl carbon and drags a new bond from the
 * group's superatom with the bond tool. The drag runs on a background thread while the test drives
 * the attachment point chooser on the event thread. The test presses through the chooser's view
 * until a wanted atom is reported marked. It checks that an atom with no free point leaves the
 * default button disabled and that marking the sulfur approves point 3. After the dialog is
 * confirmed and the drag thread ends, the group is expanded to check that the new bond reached the
 * sulfur and that its leaving hydrogen went away.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.sketch.swing.modules.DialogDriver;
import beldetia.marvin.sketch.swing.modules.attachmentpointchooser.AttachmentPointChooserDialog;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.AminoAcidSgroup;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A bond drawn with the bond tool from a contracted cysteine takes the free
 * attachment point the user clicks in the chooser's view.
 */
public class AttachmentPointChoiceTest {

    /**
     * The driver builds its canvas and editor when the field is initialized, so the molecule below
     * is the editor's own and edits show on the canvas.
     */
    private final CanvasDriver driver = new CanvasDriver();
    private final Molecule mol = driver.mol();
    /**
     * Set by cysteineAfterAcetyl; read after the dialog closes to count the superatom's bonds and
     * to expand the group.
     */
    private AminoAcidSgroup cys;
    /**
     * Kept so the test can check that the drawn bond ended on this exact atom object after
     * expansion.
     */
    private MolAtom sulfur;

    /**
     * Adds an atom of atomic number z at (x, y), with a zero third coordinate, to the editor's
     * molecule.
     */
    private MolAtom atom(int z, double x, double y) {
        MolAtom a = new MolAtom(z, x, y, 0);
        mol.add(a);
        return a;
    }

    private MolBond bond(MolAtom a, MolAtom b, int order) {
        MolBond bd = new MolBond(a, b, order);
        mol.add(bd);
        return bd;
    }

    /**
     * Cysteine as a superatom: N (point 1, leaving H), C (point 2, leaving
     * OH) and S (point 3, leaving H); its N bonded to an acetyl carbon.
     */
    private MolAtom[] cysteineAfterAcetyl() {
        // The acetyl carbon stays outside the group; its bond to N uses point 1, so only points 2
        // and 3 stay free.
        MolAtom acetyl = atom(6, -1.3, 0);
        MolAtom n = atom(7, 0, 0);
        MolAtom ca = atom(6, 1.3, 0.75);
        MolAtom c = atom(6, 2.6, 0);
        MolAtom o = atom(8, 2.6, -1.5);
        MolAtom cb = atom(6, 1.3, 2.25);
        sulfur = atom(16, 2.6, 3.0);
        MolAtom hn = atom(1, 0, -1.5);
        MolAtom oh = atom(8, 3.9, 0.75);
        MolAtom hs = atom(1, 3.9, 2.25);
        bond(acetyl, n, 1);
        bond(n, ca, 1);
        bond(ca, c, 1);
        bond(c, o, 2);
        bond(ca, cb, 1);
        bond(cb, sulfur, 1);
        bond(n, hn, 1);
        bond(c, oh, 1);
        bond(sulfur, hs, 1);
        cys = new AminoAcidSgroup(mol);
        cys.setSubscript("Cys");
        // All nine atoms, including the leaving H and OH, are made members before any attachment
        // point is added.
        for (MolAtom a : new MolAtom[] {n, ca, c, o, cb, sulfur, hn, oh, hs}) {
            mol.setSgroupParent(a, cys, true);
        }
        // Each point pairs a member atom, an order and a leaving atom; the test later expects the
        // leaving atom of the taken point to be gone.
        cys.addAttachmentPoint(n, 1, hn);
        cys.addAttachmentPoint(c, 2, oh);
        cys.addAttachmentPoint(sulfur, 3, hs);
        // After contraction the group is drawn as one superatom, and the drag below starts at (0,
        // 0), where N was placed.
        cys.contract(0);
        // Index 1 is the sulfur's leaving hydrogen, checked at the end to be removed.
        return new MolAtom[] {acetyl, hs};
    }

    /** Presses the view until the wanted atom of the shown residue is marked; returns where. */
    private static Point pressOn(final ViewPanel.ViewCanvas canvas, ViewPanel view, final int atom) throws Exception {
        // A one-element array lets the anonymous listener store the latest mark where the loop can
        // read it.
        final String[] mark = new String[1];
        PropertyChangeListener l = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                mark[0] = (String) e.getNewValue();
            }
        };
        view.addPropertyChangeListener("atomMarked", l);
        try {
            // Scans the canvas in a 3-pixel grid and presses at each spot; the first spot whose
            // mark names the wanted atom is returned.
            for (int x = 0; x < canvas.getWidth(); x += 3) {
                for (int y = 0; y < canvas.getHeight(); y += 3) {
                    press(canvas, x, y);
                    // A mark is compared as "0," plus the atom index, so atom 5 matches "0,5".
                    if (("0," + atom).equals(mark[0])) {
                        return new Point(x, y);
                    }
                }
            }
        } finally {
            // Removed in finally, so the next call does not start with a stale listener still
            // writing to an old array.
            view.removePropertyChangeListener(l);
        }
        // Reached only when no pressed spot marked the atom.
        throw new AssertionError("atom " + atom + " not shown");
    }

    private static void press(final ViewPanel.ViewCanvas canvas, final int x, final int y) throws Exception {
        // The press is dispatched on the event thread, where Swing expects its components to be
        // used.
        DialogDriver.edt(new Runnable() {
            public void run() {
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0,
                        InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    @Before
    public void setUp() {
        DialogDriver.needsDisplay();
    }

    @Test
    public void bondTakesTheChosenFreePoint() throws Exception {
        MolAtom[] a = cysteineAfterAcetyl();
        driver.editor.setSketchMode(new BondSM(driver.editor, 1), false);
        // The drag runs on its own thread because it does not return until the chooser closes;
        // this thread meanwhile finds and drives the dialog.
        Thread t = DialogDriver.start(new Runnable() {
            public void run() {
                // In model units the drag goes from (0, 0) to (0, -1.5), which is pixel (400, 300)
                // to (400, 342).
                driver.dragFromTo(0, 0, 0, -1.5);
            }
        });
        final AttachmentPointChooserDialog d = DialogDriver.await(AttachmentPointChooserDialog.class);
        ViewPanel view = DialogDriver.find(d.getContentPane(), ViewPanel.class).get(0);
        ViewPanel.ViewCanvas canvas = view.getCanvas(0);
        // the view shows N CA C O CB S H(N): the free points' leaving groups are left out
        pressOn(canvas, view, 1);
        // CA carries no attachment point, so marking it gives nothing to approve.
        assertFalse(d.getRootPane().getDefaultButton().isEnabled());
        // Index 5 is S, the atom of free point 3.
        pressOn(canvas, view, 5);
        assertTrue(d.getUserResponse().isApproved());
        assertEquals(3, d.getUserResponse().getSelectedAttachPointOrder());
        // The click is sent on the event thread; closing the dialog lets the drag thread finish.
        DialogDriver.edt(new Runnable() {
            public void run() {
                d.getRootPane().getDefaultButton().doClick();
            }
        });
        // Joining ensures the bond has been added before the molecule is checked.
        t.join();
        // The superatom has its acetyl bond plus the new one; index 1 is taken as the new bond.
        assertEquals(2, cys.getSuperAtom().getBondCount());
        // The far atom of the new bond is held so it can be found again after expansion.
        MolAtom methyl = cys.getSuperAtom().getBond(1).getOtherAtom(cys.getSuperAtom());
        cys.expand(0);
        // After expansion that atom's first bond ends on the sulfur, so point 3 was the one used.
        assertTrue(methyl.getBond(0).getOtherAtom(methyl) == sulfur);
        assertFalse(mol.contains(a[1]));
        // S keeps two bonds: to CB and to the new atom, with its hydrogen removed.
        assertEquals(2, sulfur.getBondCount());
    }
}
