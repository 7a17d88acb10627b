/*
 * Drives bond popups, the Structure menu, object ordering and the property dialogs of the sketcher
 * through a PanelDriver, and checks the model after each choice. Dialog-opening choices run on a
 * background thread, like startChoosing elsewhere, while their fields are filled and buttons
 * pressed on the event thread. press is shared with AtomActionsTest.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.modules.DialogDriver;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.sgroup.SuperatomSgroup;


import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The bond, structure and object actions and the property dialogs, chosen
 * from the popups and the menu bar of the sketcher. They need a display:
 * run under xvfb-run.
 */
public class BondAndObjectActionsTest {

    @Rule
    public PanelDriver d = new PanelDriver();

    @Test
    public void bondPopupAlignsBoldsAndFlagsTheBond() throws Exception {
        Molecule m = d.chain(0, 0, 1.33, 0.77, 2.66, 0);
        MolBond b = m.getBond(0);
        double length = b.getLength();
        d.choose(d.rightClick(b), "Align", "Horizontally");
        assertEquals(b.getAtom1().getY(), b.getAtom2().getY(), 1e-9);
        // Aligning must rotate the bond, not stretch it: the length measured before stays within
        // 1e-9.
        assertEquals(length, b.getLength(), 1e-9);
        d.choose(d.rightClick(b), "Align", "Vertically");
        assertEquals(b.getAtom1().getX(), b.getAtom2().getX(), 1e-9);
        d.choose(d.rightClick(b), "Bold");
        assertTrue(b.isBold());
        d.choose(d.rightClick(b), "Reacting Center", "Make or Break");
        // The "Make or Break" choice must leave 0x4000 in the reacting-centre bits.
        assertEquals(0x4000, b.getFlags() & MolBond.REACTING_CENTER_MASK);

        MolBond db = m.getBond(1);
        // Sets the low four flag bits of the second bond to 2, the state the Stereo Search choice
        // is then tested from; the choice must set bit 512.
        db.setFlags(2, 0xf);
        d.choose(d.rightClick(db), "Stereo Search");
        assertEquals(512, db.getFlags() & 512);
    }

    @Test
    public void ligandOrderOfABondAtAnRAtom() throws Exception {
        Molecule m = d.chain(-1.54, 0, 0, 0.9, 1.54, 0);
        MolAtom r = m.getAtom(1);
        // The middle atom becomes an R atom so its bonds carry ligand orders.
        r.setAtno(MolAtom.RGROUP);
        d.choose(d.rightClick(m.getBond(0)), "Ligand Order", "2");
        assertEquals(2, r.getLigandOrder(m.getAtom(0)));
        // Choosing order 2 for the ligand on bond 0 leaves order 1 to the other ligand, so the two
        // orders stay distinct.
        assertEquals(1, r.getLigandOrder(m.getAtom(2)));
    }

    @Test
    public void aromatizeWithTheChosenMethod() throws Exception {
        double[] xy = new double[12];
        for (int i = 0; i < 6; i++) {
            // Six points on a circle of radius 1.54, 60 degrees apart. Adjacent points of a
            // regular hexagon are one radius apart, so each ring bond is 1.54 long; for example i
            // = 1 gives (0.77, 1.334).
            xy[2 * i] = 1.54 * Math.cos(Math.PI * i / 3);
            xy[2 * i + 1] = 1.54 * Math.sin(Math.PI * i / 3);
        }
        Molecule m = d.chain(xy);
        // The chain gives five bonds; this one closes the ring from atom 5 back to atom 0.
        m.add(new MolBond(m.getAtom(5), m.getAtom(0), 1));
        for (int i = 0; i < 6; i += 2) {
            // Bonds 0, 2 and 4 get the value 2 in their low four flag bits, making alternating
            // bonds the input to aromatization.
            m.getBond(i).setFlags(2, 0xf);
        }
        m.valenceCheck();
        d.choose(d.menu("Structure"), "Aromatization Method", "Loose");
        // The Loose method is stored as 3 in the user settings. Aromatize must then give every
        // ring bond type 4.
        assertEquals(3, d.panel.getUserSettings().getAromatizeMethod());
        d.choose(d.menu("Structure"), "Aromatize");
        for (int i = 0; i < 6; i++) {
            assertEquals(4, d.mol().getBond(i).getType());
        }
    }

    @Test
    public void groupsAreContractedExpandedUngroupedAndDeleted() throws Exception {
        Molecule m = d.chain(0, 0, 1.54, 0, 3.08, 0);
        SuperatomSgroup sg = group(m);
        d.choose(d.rightClick(m.getAtom(1)), "Contract Group");
        assertFalse(sg.isExpanded());
        d.choose(d.rightClick(sg.getSuperAtom()), "Expand Group");
        assertTrue(sg.isExpanded());
        // Ungroup is chosen from the menu with no selection made, and must leave the molecule with
        // no groups.
        d.choose(d.menu("Structure"), "Ungroup");
        assertEquals(0, d.mol().getSgroupCount());
        group(d.mol());
        d.choose(d.rightClick(d.mol().getAtom(2)), "Delete Group");
        // Deleting the regrouped pair removes both its atoms, leaving only atom 0.
        assertEquals(1, d.mol().getAtomCount());
    }

    private static SuperatomSgroup group(Molecule m) {
        SuperatomSgroup sg = new SuperatomSgroup(m);
        // Atoms 1 and 2 of the chain form the group, which starts expanded as the following
        // contract step expects.
        m.setSgroupParent(m.getAtom(1), sg, true);
        m.setSgroupParent(m.getAtom(2), sg, true);
        sg.setSubscript("Et");
        return sg;
    }

    @Test
    public void objectsGoToFrontAndBackAndAreRemoved() throws Exception {
        final MDocument doc = d.editor.getDocument();
        final MRectangle r1 = new MRectangle(new MPoint(-4, 3, 0), new MPoint(0, -1, 0), null, null);
        final MRectangle r2 = new MRectangle(new MPoint(2, 3, 0), new MPoint(6, -1, 0), null, null);
        // The rectangles are added on the event thread. The right clicks at (6, 1) and (-4, 1)
        // fall on the right edge of r2 and the left edge of r1.
        DialogDriver.edt(new Runnable() {
            public void run() {
                doc.addObject(r1);
                doc.addObject(r2);
            }
        });
        d.choose(d.rightClick(6, 1), "Send to Back");
        // Send to Back puts r2 at index 1 and Bring to Front at index 2. Removing r1 leaves 2
        // objects, so the document held three objects before the removal.
        assertSame(r2, doc.getObject(1));
        d.choose(d.rightClick(6, 1), "Bring to Front");
        assertSame(r2, doc.getObject(2));
        d.choose(d.rightClick(-4, 1), "Remove");
        assertEquals(2, doc.getObjectCount());
        assertFalse(doc.contains(r1));
    }

    @Test
    public void propertyDialogsEditTheAtomTheBondAndTheMolecule() throws Exception {
        Molecule m = d.chain(0, 0, 1.54, 0);
        Thread t = d.startChoosing(d.rightClick(m.getAtom(0)), "Properties...");
        final JDialog atomDialog = DialogDriver.await(JDialog.class);
        DialogDriver.edt(new Runnable() {
            public void run() {
                // The first text field takes the symbol and the second the charge: N with +1 must
                // give atomic number 7 and charge 1.
                DialogDriver.find(atomDialog, JTextField.class).get(0).setText("N");
                DialogDriver.find(atomDialog, JTextField.class).get(1).setText("1");
                press(atomDialog, "OK");
            }
        });
        t.join();
        MolAtom a = d.mol().getAtom(0);
        assertEquals(7, a.getAtno());
        assertEquals(1, a.getCharge());

        t = d.startChoosing(d.rightClick(d.mol().getBond(0)), "Properties...");
        final JDialog bondDialog = DialogDriver.await(JDialog.class);
        DialogDriver.edt(new Runnable() {
            public void run() {
                DialogDriver.find(bondDialog, JComboBox.class).get(0).setSelectedItem("Triple");
                press(bondDialog, "OK");
            }
        });
        t.join();
        assertEquals(3, d.mol().getBond(0).getType());

        // (5, -3) hits no atom or bond, so the popup there offers the molecule's properties.
        t = d.startChoosing(d.rightClick(5, -3), "Molecule Properties...");
        final JDialog molDialog = DialogDriver.await(JDialog.class);
        DialogDriver.edt(new Runnable() {
            public void run() {
                // Add creates the row that the cells at (0, 0) and (0, 1) then fill with a
                // property name and value.
                press(molDialog, "Add");
                JTable table = DialogDriver.find(molDialog, JTable.class).get(0);
                table.setValueAt("CAS", 0, 0);
                table.setValueAt("74-86-2", 0, 1);
                press(molDialog, "OK");
            }
        });
        t.join();
        assertEquals("74-86-2", d.mol().properties().getObject("CAS"));
    }

    static void press(JDialog dialog, String button) {
        // Every button with that text is clicked, not only the first one found.
        for (JButton b : DialogDriver.find(dialog, JButton.class)) {
            if (button.equals(b.getText())) {
                b.doClick();
            }
        }
    }
}
