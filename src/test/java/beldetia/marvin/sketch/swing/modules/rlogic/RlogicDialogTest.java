package beldetia.marvin.sketch.swing.modules.rlogic;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.DialogDriver;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The R-logic dialog opened by the R-Logic action (RlogicDialogBuilder),
 * driven through its table and OK button.
 */
public class RlogicDialogTest {

    @Before
    public void setUp() {
        DialogDriver.needsDisplay();
    }

    private static Molecule member(int z) {
        Molecule m = new Molecule();
        m.add(new MolAtom(z));
        return m;
    }

    @Test
    public void setsOccurrenceRestHAndIfThen() throws Exception {
        // Carbon root, R1 with chlorine and R2 with bromine: table rows 0 and 1.
        final RgMolecule rg = new RgMolecule();
        rg.getRoot().add(new MolAtom(6));
        rg.addRgroup(1, member(17));
        rg.addRgroup(2, member(35));
        final SketchPanel panel = DialogDriver.newPanel();
        panel.setMol(rg, false);
        // The action shows a modal dialog, so it runs on another thread.
        Thread t = DialogDriver.start(new Runnable() {
            public void run() {
                DialogDriver.perform(panel, "rlogic");
            }
        });
        JDialog d = DialogDriver.await(JDialog.class);
        final JTable table = DialogDriver.find(d.getContentPane(), JTable.class).get(0);
        final JButton ok = d.getRootPane().getDefaultButton();
        // Table edits run on the event thread.
        DialogDriver.edt(new Runnable() {
            public void run() {
                table.setValueAt("2-", 0, 1);
            }
        });
        // An unfinished range such as "2-" disables OK.
        assertFalse(ok.isEnabled());
        DialogDriver.edt(new Runnable() {
            public void run() {
                table.setValueAt("1-3, >5", 0, 1);
                table.setValueAt(Boolean.TRUE, 0, 2);
                table.setValueAt("R2", 0, 3);
                ok.doClick();
            }
        });
        // Returns once the closed dialog has let the action finish.
        t.join();
        // Spaces are dropped from the range.
        assertEquals("1-3,>5", rg.getRLogicRange(0));
        assertTrue(rg.isRLogicRestH(0));
        assertEquals(2, rg.getRLogicIfThen(0));
        // R2 was not edited and keeps the defaults.
        assertEquals(">0", rg.getRLogicRange(1));
        assertFalse(rg.isRLogicRestH(1));
        assertEquals(0, rg.getRLogicIfThen(1));
    }
}
