/*
 * Tests the group creation dialog: the type combo, the single value field, OK, and which types it
 * offers for a given selection. Each test builds a chain of carbons and selects some of its atoms.
 * It then opens the dialog through a listener that stores the shown window in a field and disposes
 * of the window when it closes. Last it checks the S-groups, R-group or contracted atoms left in
 * the molecule. Two tests instead build a full panel and go through its group action or the group
 * tool. There the dialog blocks, so the action runs on a separate thread while this one waits for
 * the window.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.DialogListener;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupAtom;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The group dialog as SelectUtil opens it at the end of a group selection,
 * driven through its own combo, field and buttons.
 */
public class GroupCreationDialogTest {

    /**
     * Created once per test, since JUnit makes a new instance for each test method. Its molecule
     * gathers every chain a test adds.
     */
    private final MolEditor editor = new MolEditor(null);
    /**
     * The last dialog that the listener saw showing. open() and setSgroup() both leave it here.
     */
    private JDialog shown;

    @Before
    public void setUp() {
        DialogDriver.needsDisplay();
    }

    /** A chain of n carbons; the atoms from..to-1 are selected. */
    private Molecule chain(int n, int from, int to) {
        // Appends to the editor's current molecule, so the test that loops resets the document
        // each time.
        Molecule m = editor.getMol();
        addChain(m, n);
        for (int i = from; i < to; i++) {
            editor.selectAtom(m.getAtom(i));
        }
        return m;
    }

    private static void addChain(Molecule m, int n) {
        for (int i = 0; i < n; i++) {
            // A zigzag with x steps of 1.3 and y alternating 0 and 0.75. For example, atom 3 sits
            // at (3.9, 0.75).
            m.add(new MolAtom(6, 1.3 * i, (i % 2) * 0.75, 0));
            if (i > 0) {
                m.add(new MolBond(m.getAtom(i - 1), m.getAtom(i), 1));
            }
        }
    }

    private GroupCreationDialogImpl dialog(List disabled) {
        GroupCreationDialogImpl d = new GroupCreationDialogImpl(new JPanel(), editor, disabled);
        d.addDialogListener(new DialogListener() {
            public void dialogShowing(JDialog dialog) {
                shown = dialog;
            }

            // Disposes of the dialog when it closes, so none is left open after OK.
            public void dialogClosing(JDialog dialog) {
                dialog.dispose();
            }
        });
        d.validateOnCreation(true);
        return d;
    }

    private JDialog open(List disabled) {
        GroupCreationDialogImpl d = dialog(disabled);
        d.setMode("selection");
        d.showDialog();
        // The tests go on to drive this dialog on the same thread, so showDialog returns with it
        // still open.
        return shown;
    }

    /**
     * The type combo is the first combo in the content pane.
     */
    private static JComboBox typeCombo(JDialog d) {
        return DialogDriver.find(d.getContentPane(), JComboBox.class).get(0);
    }

    private static List<Object> items(JComboBox c) {
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; i < c.getItemCount(); i++) {
            l.add(c.getItemAt(i));
        }
        return l;
    }

    /** Writes into the value field as a user does: the key release updates OK. */
    private static void type(JDialog d, String text) {
        JTextField f = DialogDriver.find(d.getContentPane(), JTextField.class).get(0);
        f.setText(text);
        // setText alone fires no key events. Each key listener gets a synthetic release, so the
        // code that checks the field on key release, and enables OK, runs.
        for (KeyListener l : f.getKeyListeners()) {
            l.keyReleased(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
        }
    }

    private static JButton ok(JDialog d) {
        return DialogDriver.button(d.getContentPane(), "OK");
    }

    @Test
    public void createsEachOfferedType() {
        // Each row is the combo's name, the expected S-group type and the expected subtype. For
        // example, "Copolymer, block" must give type 5, subtype 3.
        String[][] expected = {
            {"Any polymer", "11", "0"}, {"Component", "13", "0"}, {"Copolymer", "5", "0"},
            {"Copolymer, alternating", "5", "1"}, {"Copolymer, block", "5", "3"}, {"Copolymer, random", "5", "2"},
            {"Crosslink", "6", "0"}, {"Generic", "12", "0"}, {"Graft", "15", "0"}, {"Mer", "4", "0"},
            {"Modification", "7", "0"}, {"Monomer", "3", "0"}, {"Multiple group", "1", "0"},
            {"Mixture, ordered", "9", "0"}, {"Repeating unit with repetition ranges", "2", "0"},
            {"Repeating unit (SRU)", "2", "0"}, {"Superatom (abbreviation)", "0", "0"},
            {"Mixture, unordered", "8", "0"},
        };
        for (String[] e : expected) {
            editor.setDocument(new MDocument(new Molecule()));
            Molecule m = chain(3, 0, 3);
            JDialog d = open(Collections.EMPTY_LIST);
            typeCombo(d).setSelectedItem(e[0]);
            // Fails if the name is not offered, because a non-editable combo ignores an item not
            // in its list.
            assertEquals(e[0], typeCombo(d).getSelectedItem());
            ok(d).doClick();
            assertEquals(e[0], 1, m.getSgroupCount());
            Sgroup sg = m.getSgroup(0);
            assertEquals(e[0], Integer.parseInt(e[1]), sg.getType());
            assertEquals(e[0], Integer.parseInt(e[2]), sg.getSubType());
            assertEquals(e[0], 3, sg.getAtomCount());
        }
    }

    @Test
    public void superatomIsShownContractedUnderItsName() {
        Molecule m = chain(5, 1, 4);
        JDialog d = open(Collections.EMPTY_LIST);
        typeCombo(d).setSelectedItem("Superatom (abbreviation)");
        type(d, "Pr");
        ok(d).doClick();
        // Atoms 1 to 3 collapse into one atom: 5 - 3 + 1 = 3. The new atom sits at index 1, bonded
        // to the former atoms 0 and 4.
        assertEquals(3, m.getAtomCount());
        assertTrue(m.getAtom(1) instanceof SgroupAtom);
        assertEquals("Pr", ((SgroupAtom) m.getAtom(1)).getSgroup().getSubscript());
        assertEquals(2, m.getAtom(1).getBondCount());
    }

    @Test
    public void rgroupMovesTheSelectionIntoADefinition() {
        Molecule m = chain(4, 2, 4);
        JDialog d = open(Collections.EMPTY_LIST);
        typeCombo(d).setSelectedItem("R-group");
        type(d, "R2");
        ok(d).doClick();
        RgMolecule rg = (RgMolecule) editor.getMol();
        // Atoms 2 and 3 move into the definition. Atoms 0 and 1 stay in the root, which is still
        // the same molecule object.
        assertEquals(2, rg.getRoot().getAtomCount());
        assertEquals(1, rg.getRgroupCount());
        assertEquals(2, rg.getRgroupId(0));
        assertEquals(2, rg.getRgroupMember(0, 0).getAtomCount());
        assertEquals(1, rg.getRgroupMember(0, 0).getBondCount());
        assertEquals(m, rg.getRoot());
    }

    @Test
    public void disabledTypesAreNotOffered() throws Exception {
        final SketchPanel panel = DialogDriver.newPanel();
        // Turns off the superatom and SRU types by these names. The user setting is set to "false"
        // before the dialog opens.
        panel.setParameter("disabledGroupTypesOnUI", "superatomGroup sruGroup");
        panel.getUserSettings().put("validateSgroupsAtCreation", "false");
        addChain(panel.getMol(), 3);
        for (int i = 0; i < 3; i++) {
            panel.getEditor().selectAtom(panel.getMol().getAtom(i));
        }
        // The action opens a modal dialog, so it runs on a separate thread and the test waits for
        // the window.
        Thread t = DialogDriver.start(new Runnable() {
            public void run() {
                DialogDriver.perform(panel, "group");
            }
        });
        final JDialog d = DialogDriver.await(JDialog.class);
        List<Object> offered = items(typeCombo(d));
        assertFalse(offered.contains("Superatom (abbreviation)"));
        assertFalse(offered.contains("Repeating unit (SRU)"));
        assertTrue(offered.contains("Multiple group"));
        // The first offered type is the default one.
        assertEquals(offered.get(0), typeCombo(d).getSelectedItem());
        DialogDriver.edt(new Runnable() {
            public void run() {
                ok(d).doClick();
            }
        });
        t.join();
        // Type 11 is "Any polymer" in the table above, so the default was that type.
        assertEquals(11, panel.getMol().getSgroup(0).getType());
    }

    @Test
    public void invalidRepeatCountIsRefused() {
        Molecule m = chain(3, 0, 3);
        JDialog d = open(Collections.EMPTY_LIST);
        typeCombo(d).setSelectedItem("Multiple group");
        // Zero, a negative count and text that is not a number must each leave OK disabled.
        // Pressing Enter in the field must also create nothing.
        for (String count : new String[] {"0", "-2", "x"}) {
            type(d, count);
            assertFalse(count, ok(d).isEnabled());
            DialogDriver.find(d.getContentPane(), JTextField.class).get(0).postActionEvent();
            assertEquals(count, 0, m.getSgroupCount());
        }
        type(d, "4");
        ok(d).doClick();
        assertEquals("4", m.getSgroup(0).getSubscript());
    }

    @Test
    public void fragmentTypesAreNotOfferedOnPartOfAChain() {
        Molecule m = chain(5, 1, 4);
        JDialog d = open(Collections.EMPTY_LIST);
        Object before = typeCombo(d).getSelectedItem();
        typeCombo(d).setSelectedItem("Component");
        // Component is not offered for the middle three atoms of the chain, so the selection stays
        // as it was.
        assertEquals(before, typeCombo(d).getSelectedItem());
        typeCombo(d).setSelectedItem("Repeating unit (SRU)");
        ok(d).doClick();
        RepeatingUnitSgroup sru = (RepeatingUnitSgroup) m.getSgroup(0);
        // The new repeating unit gets "n" as its subscript, with two brackets.
        assertEquals("n", sru.getSubscript());
        assertEquals(2, sru.getConnectivity());
        assertEquals(2, sru.getBracketCount());
    }

    @Test
    public void editsAGroup() {
        Molecule m = chain(5, 1, 4);
        JDialog d = open(Collections.EMPTY_LIST);
        typeCombo(d).setSelectedItem("Multiple group");
        type(d, "2");
        ok(d).doClick();
        Sgroup sg = m.getSgroup(0);

        GroupCreationDialogImpl edit = dialog(Collections.EMPTY_LIST);
        // Setting the group opens a new dialog. The listener puts it in shown, already set to the
        // group's type.
        edit.setSgroup(sg);
        assertEquals("Multiple group", typeCombo(shown).getSelectedItem());
        type(shown, "5");
        ok(shown).doClick();
        // Editing changes the group in place: there is still exactly one.
        assertEquals(1, m.getSgroupCount());
        assertEquals(5, ((MultipleSgroup) m.getSgroup(0)).getRepeatCount());

        edit = dialog(Collections.EMPTY_LIST);
        edit.setSgroup(m.getSgroup(0));
        typeCombo(shown).setSelectedItem("Copolymer, random");
        ok(shown).doClick();
        assertEquals(1, m.getSgroupCount());
        assertEquals(5, m.getSgroup(0).getType());
        assertEquals(2, m.getSgroup(0).getSubType());
        assertEquals(3, m.getSgroup(0).getAtomCount());
        // After the change to a copolymer, the group keeps its three atoms and has no subscript.
        assertNull(m.getSgroup(0).getSubscript());

        // the copolymer has no value: its field is hidden when it is edited
        dialog(Collections.EMPTY_LIST).setSgroup(m.getSgroup(0));
        assertFalse(DialogDriver.find(shown.getContentPane(), JTextField.class).get(0).isVisible());
    }

    @Test
    public void groupToolOpensTheDialogAtTheEndOfTheSelection() throws Exception {
        final SketchPanel panel = DialogDriver.newPanel();
        Molecule m = panel.getMol();
        addChain(m, 5);
        final SketchCanvas canvas = panel.getCanvas();
        // The view maps (x, y) to pixels (400 + 28x, 300 - 28y). Atom 1 at (1.3, 0.75) lands at
        // (436, 279) and atom 3 at (509, 279). The rectangle from (428, 314) to (520, 266) holds
        // atoms 1 to 3. Atom 0 at x = 400 and atom 4 at x ≈ 546 fall outside.
        DialogDriver.placeView(canvas);
        DialogDriver.perform(panel, "group");
        // Releasing the drag opens the modal dialog and blocks, so the mouse events go to the
        // event thread from a separate thread.
        Thread t = DialogDriver.start(new Runnable() {
            public void run() {
                // a rectangle around atoms 1-3 (x 1.3 to 3.9) in screen pixels
                mouse(canvas, MouseEvent.MOUSE_MOVED, 428, 314, 0);
                mouse(canvas, MouseEvent.MOUSE_PRESSED, 428, 314, InputEvent.BUTTON1_DOWN_MASK);
                // Drags at x = 450, 485 and 520, ending where the release happens.
                for (int x = 450; x <= 520; x += 35) {
                    mouse(canvas, MouseEvent.MOUSE_DRAGGED, x, 266, InputEvent.BUTTON1_DOWN_MASK);
                }
                mouse(canvas, MouseEvent.MOUSE_RELEASED, 520, 266, 0);
            }
        });
        final JDialog d = DialogDriver.await(JDialog.class);
        assertEquals("Create Group", d.getTitle());
        // The dialog is changed and confirmed on the event thread, while the starting thread is
        // still blocked.
        DialogDriver.edt(new Runnable() {
            public void run() {
                typeCombo(d).setSelectedItem("Multiple group");
                type(d, "2");
                ok(d).doClick();
            }
        });
        t.join();
        assertEquals(1, m.getSgroupCount());
        assertEquals(1, m.getSgroup(0).getType());
        assertEquals("2", m.getSgroup(0).getSubscript());
        assertEquals(3, m.getSgroup(0).getAtomCount());
        // Checks the two end atoms of the three that the rectangle held.
        assertTrue(m.getSgroup(0).hasAtom(m.getAtom(1)) && m.getSgroup(0).hasAtom(m.getAtom(3)));
    }

    private static void mouse(SketchCanvas c, int id, int x, int y, int mods) {
        // Moves and drags get a click count of 0, presses and releases 1. Only moves carry
        // NOBUTTON; every other event names the left button.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y,
                id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? 0 : 1, false,
                id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
    }
}
