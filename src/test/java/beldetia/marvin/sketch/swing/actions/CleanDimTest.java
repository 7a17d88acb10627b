/*
 * Checks the status bar's 2D/3D button. A cyclohexane cleaned into 3D must have bond lengths near
 * 1.54 and a puckered ring, and one undo must restore its exact flat coordinates. A wedged
 * 2-butanol must keep its configuration when the wedge-H option moves the wedge onto the hydrogen
 * over a round trip. A mirrored 3D structure brought back to 2D must take the mirror
 * configuration. clickDimButton sends a synthetic mouse press and release on the event thread.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.DimButton;
import beldetia.marvin.sketch.swing.modules.DialogDriver;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoConstants;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The status bar's 2D/3D button cleans the sketch in the other dimension, and
 * the View menu's wedge-H option acts in the 2D clean. They need a display:
 * run under xvfb-run.
 */
public class CleanDimTest {

    @Rule
    public PanelDriver d = new PanelDriver();

    /** Clicks the status bar's 2D/3D button. */
    private void clickDimButton() throws Exception {
        final DimButton b = DialogDriver.find(d.frame, DimButton.class).get(0);
        DialogDriver.edt(new Runnable() {
            public void run() {
                // A press and then a release with the first mouse button at (5, 5) inside the
                // button are sent straight to the button.
                b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 1, InputEvent.BUTTON1_DOWN_MASK, 5, 5,
                    1, false, MouseEvent.BUTTON1));
                b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 2, 0, 5, 5, 1, false,
                    MouseEvent.BUTTON1));
            }
        });
    }

    @Test
    public void dimButtonCleansIn3DAndUndoRestoresTheDrawing() throws Exception {
        d.choose(d.menu("Tools"), "Rings", "Cyclohexane");
        d.click(0, 0);
        Molecule m = d.mol();
        // The 2D coordinates are saved as x, y pairs by atom index, for comparison after the undo.
        double[] xy = new double[2 * m.getAtomCount()];
        for (int i = 0; i < m.getAtomCount(); i++) {
            xy[2 * i] = m.getAtom(i).getX();
            xy[2 * i + 1] = m.getAtom(i).getY();
        }
        clickDimButton();
        m = d.mol();
        assertEquals(3, m.getDim());
        double zRange = 0;
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond b = m.getBond(i);
            assertEquals(1.54, b.getLength(), 0.05);
            zRange = Math.max(zRange, Math.abs(b.getAtom1().getZ() - b.getAtom2().getZ()));
        }
        // Bond lengths alone do not show the clean went 3D. The largest z difference along any
        // bond must exceed 0.2, so the ring is not flat.
        assertTrue("a puckered ring", zRange > 0.2);
        d.choose(d.menu("Edit"), "Undo");
        m = d.mol();
        assertEquals(2, m.getDim());
        for (int i = 0; i < m.getAtomCount(); i++) {
            // Undo must bring back the exact earlier coordinates, within 1e-9, with z at 0.
            assertEquals(xy[2 * i], m.getAtom(i).getX(), 1e-9);
            assertEquals(xy[2 * i + 1], m.getAtom(i).getY(), 1e-9);
            assertEquals(0, m.getAtom(i).getZ(), 1e-9);
        }
    }

    /** Builds 2-butanol with an explicit H on the centre (atom 1) and a wedge from it to the O. */
    private Molecule butanol() throws Exception {
        Molecule m = new Molecule();
        // Six atoms as x, y pairs: atoms 0, 1, 3 and 4 are carbons, atom 2 the oxygen and atom 5
        // the hydrogen at (-1.1, 0.9).
        double[] xy = {-1.33, -0.77, 0, 0, 0, 1.54, 1.33, -0.77, 2.66, 0, -1.1, 0.9};
        int[] atno = {6, 6, 8, 6, 6, 1};
        for (int i = 0; i < atno.length; i++) {
            m.add(new MolAtom(atno[i], xy[2 * i], xy[2 * i + 1], 0));
        }
        // Bond pairs: 0-1, 1-2, 1-3, 3-4 and 1-5. Bond 1 is therefore the centre-to-oxygen bond
        // that gets the UP wedge below.
        int[] bonds = {0, 1, 1, 2, 1, 3, 3, 4, 1, 5};
        for (int k = 0; k < bonds.length; k += 2) {
            m.add(new MolBond(m.getAtom(bonds[k]), m.getAtom(bonds[k + 1]), 1));
        }
        m.getBond(1).setFlags(MolBond.UP, MolBond.STEREO1_MASK);
        m.setDim(2);
        return d.show(m);
    }

    @Test
    public void wedgeHOptionMovesTheWedgeOntoTheHydrogenKeepingRS() throws Exception {
        Molecule m = butanol();
        int rs = m.getChirality(1);
        assertTrue(rs == StereoConstants.CHIRALITY_R || rs == StereoConstants.CHIRALITY_S);
        d.choose(d.menu("View"), "Wedge Bonds to Hydrogens in Clean");
        // Two clicks make a round trip, to 3D and back to 2D, so the 2D clean with the wedge-H
        // option runs on the way back.
        clickDimButton();
        clickDimButton();
        m = d.mol();
        MolBond o = m.getAtom(1).getBondTo(m.getAtom(2));
        MolBond h = m.getAtom(1).getBondTo(m.getAtom(5));
        assertEquals(0, o.getFlags() & MolBond.STEREO1_MASK);
        assertTrue((h.getFlags() & MolBond.STEREO1_MASK) != 0);
        // The wedge must now start at the centre, atom 1, and end on the hydrogen, with the oxygen
        // bond plain and the chirality unchanged.
        assertEquals(m.getAtom(1), h.getAtom1());
        assertEquals(rs, m.getChirality(1));
    }

    @Test
    public void backTo2DAWedgedCentreTakesTheConfigurationOf3DCoordinates() throws Exception {
        Molecule m = butanol();
        int rs = m.getChirality(1);
        clickDimButton();
        // Negating every z mirrors the structure, so the centre's configuration computed from 3D
        // flips.
        for (int i = 0; i < m.getAtomCount(); i++) { // the mirror image
            MolAtom a = m.getAtom(i);
            a.setXYZ(a.getX(), a.getY(), -a.getZ());
        }
        assertNotEquals(rs, m.getChirality(1));
        clickDimButton();
        assertEquals(2, m.getDim());
        assertNotEquals(rs, m.getChirality(1));
        // Back in 2D the centre must have the opposite label: R before gives S now, and S gives R.
        assertEquals(m.getChirality(1) == StereoConstants.CHIRALITY_R ? StereoConstants.CHIRALITY_S : StereoConstants.CHIRALITY_R, rs);
    }
}
