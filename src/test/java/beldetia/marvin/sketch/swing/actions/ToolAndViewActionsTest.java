/*
 * Tests that drive the sketcher through the PanelDriver rule. Each test picks a tool or option by
 * name from the frame's menus, then clicks or drags on the canvas in model units, and checks the
 * editor's molecule, its document or the panel's settings. Each test gets its own panel and frame:
 * JUnit makes a new rule per test, and its before() builds them. The driver's before() first calls
 * needsDisplay, so without a display every test here is skipped.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.DialogDriver;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.graphics.MRectangle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The drawing tools chosen from the Tools menu, the display options of the
 * View menu and File / Append. They need a display: run under xvfb-run.
 */
public class ToolAndViewActionsTest {

    /**
     * Gives the append test a file to copy the template into; no other test uses it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public PanelDriver d = new PanelDriver();

    @Test
    public void selectionPopupRotatesTheSelectionUntilAClick() throws Exception {
        // The ring is placed where the next click lands, so the rectangle from (-3, -3) to (3, 3)
        // takes in all six atoms.
        d.choose(d.menu("Tools"), "Rings", "Cyclohexane");
        d.click(0, 0);
        d.choose(d.menu("Tools"), "Rectangle Selection");
        d.drag(-3, -3, 3, 3);
        // The right-click at (5, 0) is outside the ring; its popup holds the Transform submenu
        // that starts rotation mode.
        d.choose(d.rightClick(5, 0), "Transform", "Rotate in 2D");
        MolAtom a = d.mol().getAtom(0);
        // Atom 0's polar angle about the origin, read before the drag.
        double angle = Math.atan2(a.getY(), a.getX());
        // Dragging from (5, 0) to (0, 5) sweeps a quarter turn counter-clockwise about the origin.
        // The check compares cosines within 0.05: an atom at angle 0 must end with a cosine near
        // cos(π/2) = 0. Only the cosine is checked, so the sign of the sine is not.
        d.drag(5, 0, 0, 5);
        assertEquals(Math.cos(angle + Math.PI / 2), Math.cos(Math.atan2(a.getY(), a.getX())), 0.05);
        assertEquals(6, d.editor.getSelectionMolecule().getAtomCount());
        // A plain click away from the ring ends the rotation and drops the selection.
        d.click(5, 5);
        assertEquals(0, d.editor.getSelectionMolecule().getAtomCount());
        assertTrue(!a.isSelected());
    }

    @Test
    public void shiftDownArrowMovesThePartialSelectionDownByAnAngstrom() throws Exception {
        d.choose(d.menu("Tools"), "Rings", "Cyclohexane");
        d.click(0, 0);
        // A second ring at (8, 0) lies outside the rectangle, so only the first ring is selected.
        d.click(8, 0);
        d.choose(d.menu("Tools"), "Rectangle Selection");
        d.drag(-3, -3, 3, 3);
        MolAtom a = d.mol().getAtom(0);
        double x = a.getX();
        double y = a.getY();
        DialogDriver.edt(new Runnable() {
            public void run() {
                // Runs the canvas's bound action directly, with a null event, instead of sending a
                // key press.
                d.canvas.getActionMap().get("shiftdownarrow").actionPerformed(null);
            }
        });
        assertEquals(x, a.getX(), 1e-6);
        // Only y moves. It must fall by 0.99 ± 0.02, so any drop from 0.97 to 1.01 units passes.
        assertEquals(y - 0.99, a.getY(), 0.02);
    }

    @Test
    public void ringChargeRadicalAndLonePairToolsChangeTheClickedAtom() throws Exception {
        d.choose(d.menu("Tools"), "Rings", "Cyclohexane");
        d.click(0, 0);
        assertEquals(6, d.mol().getAtomCount());
        assertEquals(6, d.mol().getBondCount());
        d.choose(d.menu("Tools"), "Rings", "Pyrrole");
        d.click(8, 0);
        // The pyrrole adds five atoms to the six of the cyclohexane, and the first new atom, index
        // 6, is the nitrogen.
        assertEquals(11, d.mol().getAtomCount());
        assertEquals(7, d.mol().getAtom(6).getAtno());

        // Only the coordinates of a are used. The later checks read the atoms again from d.mol().
        MolAtom a = d.mol().getAtom(0);
        d.choose(d.menu("Tools"), "Decrease Charge");
        d.click(a);
        assertEquals(-1, d.mol().getAtom(0).getCharge());
        d.choose(d.menu("Tools"), "Radical", "Radical On/Off");
        d.click(d.mol().getAtom(1));
        assertEquals(1, d.mol().getAtom(1).getRadical());
        d.choose(d.menu("Tools"), "Radical", "Divalent");
        d.click(d.mol().getAtom(2));
        assertEquals(2, d.mol().getAtom(2).getRadicalCount());
        d.choose(d.menu("Tools"), "Lone Pairs", "2 Lone Pairs");
        d.click(d.mol().getAtom(3));
        assertEquals(2, d.mol().getAtom(3).getElectronProp());
    }

    @Test
    public void lonePairToolsSetTheCountDrawnAndAddToTheCountShown() throws Exception {
        Molecule water = new Molecule();
        water.add(new MolAtom(8, 0, 0, 0));
        MolAtom o = d.show(water).getAtom(0);
        // An oxygen with no bonds already counts two lone pairs before any tool is used.
        assertEquals(2, MolPainter.getLonePairCount(o));
        d.choose(d.menu("Tools"), "Lone Pairs", "Add Lone Pair");
        d.click(o);
        assertEquals(3, MolPainter.getLonePairCount(d.mol().getAtom(0)));
        d.choose(d.menu("Tools"), "Lone Pairs", "0 Lone Pairs");
        d.click(o);
        assertEquals(0, MolPainter.getLonePairCount(d.mol().getAtom(0)));
        // A single undo takes back the 0 Lone Pairs click, so the count goes back to 3, not to 2.
        d.editor.undo();
        assertEquals(3, MolPainter.getLonePairCount(d.mol().getAtom(0)));
    }

    /** Types the characters on the canvas on the event thread. */
    private void type(final String chars) throws Exception {
        // DialogDriver.type runs each character's action from the canvas's focused key bindings,
        // so it runs on the event thread like the clicks do.
        DialogDriver.edt(new Runnable() {
            public void run() {
                DialogDriver.type(d.canvas, chars);
            }
        });
    }

    @Test
    public void typedLettersAreForgottenOnceTheirToolPlacedItsAtomOrAnotherToolIsChosen() throws Exception {
        type("N");
        d.click(0, 0);
        type("O");
        d.click(3, 0);
        assertEquals(8, d.mol().getAtom(1).getAtno());
        type("S");
        // Choosing another tool drops the pending S. The later lowercase n then makes atom 2 a
        // nitrogen (7), not a sulfur.
        d.choose(d.menu("Tools"), "Bond", "Single Bond");
        type("n");
        d.click(6, 0);
        assertEquals(7, d.mol().getAtom(2).getAtno());
    }

    @Test
    public void bondChainHashedBoldAndEraserTools() throws Exception {
        Molecule m = d.chain(0, 0, 1.54, 0);
        d.choose(d.menu("Tools"), "Bond", "Double Bond");
        // (0.77, 0) is the midpoint of the one bond, whose atoms are 1.54 apart.
        d.click(0.77, 0);
        assertEquals(2, d.mol().getBond(0).getType());
        d.choose(d.menu("Tools"), "Hashed Bond");
        d.click(0.77, 0);
        assertTrue(d.mol().getBond(0).isHashed());
        d.choose(d.menu("Tools"), "Chain");
        d.drag(-2, -3, 4, -3);
        int atoms = d.mol().getAtomCount();
        // The chain drag only has to add atoms. More than 4 means at least three added to the two
        // starting atoms.
        assertTrue(atoms > 4);
        d.choose(d.menu("Tools"), "Bold Bond");
        MolBond b = d.mol().getBond(d.mol().getBondCount() - 1);
        // The click lands on the midpoint of the last bond the chain tool added.
        d.click((b.getAtom1().getX() + b.getAtom2().getX()) / 2, (b.getAtom1().getY() + b.getAtom2().getY()) / 2);
        assertTrue(d.mol().getBond(d.mol().getBondCount() - 1).isBold());
        d.choose(d.menu("Tools"), "Eraser");
        d.click(d.mol().getAtom(0));
        assertEquals(atoms - 1, d.mol().getAtomCount());
    }

    @Test
    public void arrowGraphicsAndElectronFlowTools() throws Exception {
        d.chain(0, 0, 1.54, 0, 3.08, 0);
        d.choose(d.menu("Tools"), "Graphics", "Rectangle");
        d.drag(-6, 6, -3, 3);
        // Object 1 is taken as the first object drawn after the molecule.
        assertTrue(d.editor.getDocument().getObject(1) instanceof MRectangle);
        d.choose(d.menu("Tools"), "Arrows", "Electron Flow (2 Electrons)");
        // The flow arrow runs from the middle of bond 0 to the last atom, and becomes object 2.
        d.drag(0.77, 0, 3.08, 0);
        assertEquals(2, ((MPolyline) d.editor.getDocument().getObject(2)).getElectrons());
        d.choose(d.menu("Tools"), "Arrows", "Reaction Arrow");
        d.drag(-2, -4, 2, -4);
        boolean arrow = false;
        // The reaction arrow's index is not fixed, so every object is searched for one.
        for (int i = 0; i < d.editor.getDocument().getObjectCount(); i++) {
            arrow |= d.editor.getDocument().getObject(i) instanceof MRArrow;
        }
        assertTrue(arrow);
    }

    @Test
    public void viewMenuSetsTheDisplayOptions() throws Exception {
        SketchPanel p = d.panel;
        d.choose(d.menu("View"), "Colors", "CPK");
        assertEquals("cpk", p.getColorScheme());
        d.choose(d.menu("View"), "Implicit Hydrogens", "Off");
        assertEquals("off", p.getImplicitH());
        d.choose(d.menu("View"), "Quality", "Low");
        assertEquals(0, p.getDispQuality());
        d.choose(d.menu("View"), "Atom Numbers", "IUPAC");
        assertEquals(2, p.getAtomNumberingType());
        d.choose(d.menu("View"), "Chirality", "All");
        assertEquals(2, p.getChiralitySupport());
        d.choose(d.menu("View"), "Peptides", "3-Letter Codes");
        assertEquals("3-letter", p.getPeptideDisplayType());
        boolean wedgeH = p.getCleanHOption();
        d.choose(d.menu("View"), "Wedge Bonds to Hydrogens in Clean");
        // This item toggles the flag, so the check is only that it changed.
        assertNotEquals(wedgeH, p.getCleanHOption());

        String[] toggles = {"Atom Numbers", "Atom Mapping", "Atom Properties", "Absolute Labels", "E/Z Labels",
            "Graph Invariants", "Lone Pairs", "R-Group Definitions", "Ligand Order Errors", "Valence Property",
            "Bond Lengths"};
        // After each Show item, at least one of the eleven visibility flags must differ from
        // before. The item's name is the failure message.
        for (String name : toggles) {
            String before = shown(p);
            d.choose(d.menu("View"), "Show", name);
            assertNotEquals(name, before, shown(p));
        }
    }

    private static String shown(SketchPanel p) {
        // The leading "" makes + join the booleans as text, e.g. "truefalse...", so one string
        // comparison covers all eleven flags.
        return "" + p.isAtomNumbersVisible() + p.isAtomMappingVisible() + p.isAtomPropertiesVisible()
            + p.isAbsLabelVisible() + p.isEzVisible() + p.isGrinvVisible() + p.getLonePairsVisible()
            + p.isRgroupsVisible() + p.isLigandErrorVisible() + p.isValencePropertyVisible()
            + p.isBondLengthVisible();
    }

    @Test
    public void appendPlacesTheMoleculeOfAFile() throws Exception {
        d.chain(0, 0, 1.54, 0);
        final File f = folder.newFile("naphthalene.mol");
        // The template resource is looked up relative to this class's package and copied byte by
        // byte into a file with a .mol name.
        InputStream in = getClass().getResourceAsStream("template/Naphthalene.t");
        OutputStream out = new FileOutputStream(f);
        for (int c = in.read(); c >= 0; c = in.read()) {
            out.write(c);
        }
        out.close();
        in.close();
        // Append opens a modal dialog that blocks its caller, so the item runs on a separate
        // thread while this thread drives the file chooser.
        Thread t = d.startChoosing(d.menu("File"), "Append...");
        final JDialog dialog = DialogDriver.await(JDialog.class);
        DialogDriver.edt(new Runnable() {
            public void run() {
                JFileChooser chooser = DialogDriver.find(dialog, JFileChooser.class).get(0);
                chooser.setSelectedFile(f);
                chooser.approveSelection();
            }
        });
        // join() returns once the dialog has closed and the click handler has ended.
        t.join();
        d.click(8, 5);
        // 2 atoms of the chain + 10 of naphthalene = 12, placed by the click at (8, 5).
        assertEquals(12, d.mol().getAtomCount());
    }
}
