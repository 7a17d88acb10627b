/*
 * Drives the dialog that the "attachData" action of a sketch panel opens. Each test builds a
 * three-atom chain in the editor's own molecule, sets the pointed object, performs the action and
 * waits for the dialog. It then works the combos and value table and clicks the default button.
 * The single data group left on the molecule is read back and checked. The dialog field is shared
 * by open, the accessors and dispose, so open must run before combo, values or ok. Painting the
 * molecule before and after the click shows that the new group changes the drawn pixels.
 */
package beldetia.marvin.sketch.swing.modules.attachdatadialog;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.AtomPO;
import beldetia.marvin.sketch.BondPO;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.SgroupPO;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.DialogDriver;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.DataSgroup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The attach data dialog opened by the Attach Data action of a sketch panel,
 * driven through its combos, value table and OK button, with the data group
 * checked on the molecule.
 */
public class AttachDataDialogTest {

    private SketchPanel panel;
    private MolEditor editor;
    private AttachDataDialogImpl dialog;

    @Before
    public void setUp() {
        DialogDriver.needsDisplay();
        panel = DialogDriver.newPanel();
        editor = panel.getEditor();
    }

    @After
    public void dispose() {
        // A test that fails before open leaves the field null, so there is nothing to close.
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /** Ethanol. */
    private Molecule ethanol() {
        // Atoms go into the editor's molecule rather than a new one, so the dialog and the
        // assertions see the same objects. Atom 2 is the oxygen (atomic number 8), and bond 1
        // joins atoms 1 and 2.
        Molecule m = editor.getMol();
        m.add(new MolAtom(6, 0, 0, 0));
        m.add(new MolAtom(6, 1.3, 0.75, 0));
        m.add(new MolAtom(8, 2.6, 0, 0));
        m.add(new MolBond(m.getAtom(0), m.getAtom(1), 1));
        m.add(new MolBond(m.getAtom(1), m.getAtom(2), 1));
        return m;
    }

    /** Opens the dialog with the Attach Data action, the pointer on the atom or bond (or nothing). */
    private AttachDataDialogImpl open(Object pointed) throws InterruptedException {
        // An atom, bond or data group is wrapped in its matching pointed-object type. Anything
        // else, including null, leaves nothing pointed, and the tests expect the Fragment context
        // in that case.
        editor.setPointedObject(pointed instanceof MolAtom ? new AtomPO((MolAtom) pointed)
            : pointed instanceof MolBond ? new BondPO((MolBond) pointed)
            : pointed instanceof DataSgroup ? new SgroupPO((DataSgroup) pointed) : null);
        DialogDriver.perform(panel, "attachData");
        // Kept in the field so the accessors and the after-test dispose work on this dialog.
        dialog = DialogDriver.await(AttachDataDialogImpl.class);
        return dialog;
    }

    /** The context, name, query operator and units combos, in this order. */
    private JComboBox combo(int i) {
        // The index relies on the order in which the combos are found in the content pane: 0
        // context, 1 name, 2 query operator, 3 units.
        return DialogDriver.find(dialog.getContentPane(), JComboBox.class).get(i);
    }

    private JTable values() {
        return DialogDriver.find(dialog.getContentPane(), JTable.class).get(0);
    }

    private JButton ok() {
        // The OK button is reached as the root pane's default button, so no lookup by label is
        // needed.
        return dialog.getRootPane().getDefaultButton();
    }

    private static DataSgroup data(Molecule m) {
        // Asserting exactly one group before the cast makes a missing or duplicated group fail the
        // test rather than pass unnoticed.
        assertEquals(1, m.getSgroupCount());
        return (DataSgroup) m.getSgroup(0);
    }

    @Test
    public void attachesAValueWithUnitsToAnAtomAndDrawsIt() throws Exception {
        Molecule m = ethanol();
        open(m.getAtom(2));
        assertEquals("Atom", combo(0).getSelectedItem());
        combo(1).setSelectedItem("Chemical shift");
        // With a name chosen but no value typed yet, OK must stay disabled.
        assertFalse(ok().isEnabled());
        values().setValueAt("3.7", 0, 0);
        values().setRowSelectionInterval(1, 1);
        combo(3).setSelectedItem("ppm");
        assertTrue(ok().isEnabled());
        BufferedImage before = paint(m);
        ok().doClick();
        DataSgroup ds = data(m);
        assertEquals("Chemical shift", ds.getFieldName());
        assertEquals("3.7", ds.getData());
        assertEquals("ppm", ds.getUnits());
        assertEquals("Atom", ds.getContext());
        assertEquals(1, ds.getAtomCount());
        assertTrue(ds.hasAtom(m.getAtom(2)));
        // The picture must change once the group exists; sameImage stops at the first differing
        // pixel.
        assertFalse(sameImage(before, paint(m)));
    }

    @Test
    public void attachesAChosenValueToABond() throws Exception {
        Molecule m = ethanol();
        open(m.getBond(1));
        assertEquals("Single Bond", combo(0).getSelectedItem());
        combo(1).setSelectedItem("Rotatable");
        // Rotatable offers no free-text cell; selecting row 1 must give the value "no".
        assertFalse(values().isCellEditable(0, 0));
        values().setRowSelectionInterval(1, 1);
        ok().doClick();
        DataSgroup ds = data(m);
        assertEquals("no", ds.getData());
        // A bond context attaches both end atoms, here atoms 1 and 2.
        assertEquals(2, ds.getAtomCount());
        assertTrue(ds.hasAtom(m.getAtom(1)) && ds.hasAtom(m.getAtom(2)));
    }

    @Test
    public void attachesSeveralValuesToTheMolecule() throws Exception {
        Molecule m = ethanol();
        open(null);
        assertEquals("Fragment", combo(0).getSelectedItem());
        combo(1).setSelectedItem("Hazards");
        values().setRowSelectionInterval(0, 0);
        // Selecting rows 0 and 2 gives two values, which are stored joined by a newline.
        values().addRowSelectionInterval(2, 2);
        ok().doClick();
        DataSgroup ds = data(m);
        assertEquals("flammable\ncorrosive", ds.getData());
        // With nothing pointed, the group covers all three atoms.
        assertEquals(3, ds.getAtomCount());
        assertEquals("Fragment", ds.getContext());
        // The dialog is closed before reopening it with the group itself pointed, so the stored
        // values must come back as the row selection {0, 2}.
        dialog.dispose();
        open(ds);
        assertArrayEquals(new int[] {0, 2}, values().getSelectedRows());
    }

    @Test
    public void aLinkValueIsAUrlField() throws Exception {
        Molecule m = ethanol();
        open(null);
        combo(1).setSelectedItem("Link");
        values().setValueAt("https://example.org/ethanol", 0, 0);
        values().setRowSelectionInterval(1, 1);
        ok().doClick();
        // The field type stored for Link is expected to be 4.
        assertEquals(4, data(m).getFieldType());
    }

    /**
     * A fixed 300 by 200 white canvas at scale 40, with bounds taken from the molecule on each
     * call, so two paintings can only differ through the molecule's content.
     */
    private static BufferedImage paint(Molecule m) {
        MolPainter p = new MolPainter(new MolPainterCommon());
        p.setBoundsFor(m, false, false);
        p.setScale(40);
        p.center(new Dimension(300, 200));
        BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 300, 200);
        p.paintMolecule(g, m, false);
        g.dispose();
        return img;
    }

    /**
     * Assumes both images are the same size, which holds because paint always makes 300 by 200
     * images.
     */
    private static boolean sameImage(BufferedImage a, BufferedImage b) {
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }
}
