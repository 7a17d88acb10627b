/*
 * Tests the group tool. It is begun with beginGroupSelection, and a rectangle drag over the canvas
 * then selects atoms and opens the group dialog. Pressing the dialog's OK adds an S-group of the
 * selected atoms. The panel overrides showWindow so the dialog is kept in an array instead of
 * shown, which lets the test press its OK button directly.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.DialogDriver;
import beldetia.struc.MolBond;

import javax.swing.JDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The group tool: a rectangle selection through the canvas that ends in the
 * group creation dialog, whose OK makes the group.
 */
public class EditorGroupToolTest {

    @Test
    public void aGroupSelectionOpensTheGroupDialogForTheSelectedAtoms() {
        final JDialog[] shown = new JDialog[1];
        SketchPanel panel = new SketchPanel(null, new UserSettings()) {
            private static final long serialVersionUID = 1L;

            public void showWindow(JDialog dialog) {
                shown[0] = dialog;
            }
        };
        CanvasDriver d = new CanvasDriver(panel);
        MolBond b = d.drawBond();
        // Clicking each end of the drawn bond adds a bond there, giving four atoms in all.
        d.click(b.getAtom2().getX(), b.getAtom2().getY());
        d.click(b.getAtom1().getX(), b.getAtom1().getY());
        assertEquals(4, d.mol().getAtomCount());

        d.editor.beginGroupSelection(19);
        d.dragFromTo(-0.5, -0.5, 2, 1.5);
        // The dragged rectangle selects two of the four atoms, and those two become the group's
        // atoms.
        assertNotNull(shown[0]);
        assertEquals(2, d.editor.getSelectionMolecule().getAtomCount());
        DialogDriver.button(shown[0].getContentPane(), "OK").doClick();
        assertEquals(1, d.mol().getSgroupCount());
        assertEquals(2, d.mol().getSgroup(0).getType());
        assertEquals(2, d.mol().getSgroup(0).getAtomCount());
    }
}
