/*
 * Draws reaction arrows and electron flow arrows through the canvas. It checks their kinds, their
 * anchoring to atoms and bonds, how they paint, what the eraser and undo do, and how they come
 * back after an mrv export and reimport. roundTrip writes the document to mrv text and reads it
 * back. paint renders the whole canvas into an 800 by 600 image, and brightness averages one
 * pixel's three channels, from 0 for black to 255 for white. Arrows are read from document index 1
 * onward.
 */
package beldetia.marvin.sketch;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.graphics.MEFlowBasePoint;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Reaction arrow kinds and electron flow arrows, drawn through the canvas.
 */
public class EditorArrowsTest {

    private static MDocument roundTrip(MDocument doc) throws Exception {
        // The mrv text is encoded as UTF-8 bytes before the importer reads it.
        return MolImporter.importDoc(MolExporter.exportToFormat(doc, "mrv").getBytes("UTF-8"));
    }

    private static BufferedImage paint(CanvasDriver d) {
        BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        d.canvas.paint(g);
        g.dispose();
        return img;
    }

    private static int brightness(BufferedImage img, int x, int y) {
        Color c = new Color(img.getRGB(x, y));
        return (c.getRed() + c.getGreen() + c.getBlue()) / 3;
    }

    @Test
    public void anEquilibriumArrowIsTwoLinesAndKeepsItsKindInMrv() throws Exception {
        CanvasDriver d = new CanvasDriver();
        // Sketch modes are loaded by class name; the nested arrow modes are named with a dollar
        // sign.
        d.editor.setSketchMode(d.editor.loadSM("ArrowSM$DoubleReaction", null), false);
        // From (-3, 0) to (3, 0), which is pixels 316 to 484 along row 300.
        d.dragFromTo(-3, 0, 3, 0);
        MRArrow arrow = (MRArrow) d.editor.getDocument().getObject(1);
        assertEquals(MRArrow.DOUBLE, arrow.getKind());
        // The kind must survive the mrv round trip.
        assertEquals(MRArrow.DOUBLE, ((MRArrow) roundTrip(d.editor.getDocument()).getObject(1)).getKind());
        d.editor.setSketchMode(d.editor.loadSM("ArrowSM$TwoHeadedReaction", null), false);
        d.dragFromTo(-3, 0, 3, 0);
        assertEquals(MRArrow.TWO_HEADED, ((MRArrow) d.editor.getDocument().getObject(1)).getKind());
        d.editor.undo();
        // Undo brings the double kind back at the same index.
        assertEquals(MRArrow.DOUBLE, ((MRArrow) d.editor.getDocument().getObject(1)).getKind());

        BufferedImage img = paint(d);
        // Row 300 is light while rows 297 and 302 are dark, so the equilibrium arrow paints as two
        // lines with a gap between them.
        assertTrue(brightness(img, 400, 300) > 200);
        assertTrue(brightness(img, 400, 297) < 128);
        assertTrue(brightness(img, 400, 302) < 128);
    }

    @Test
    public void erasingABondRemovesTheArrowsOfTheAtomsItLeavesAlone() {
        CanvasDriver d = new CanvasDriver();
        MolBond from = d.drawBond();
        // The bond tool from drawBond is still active, so this click adds a second, separate bond
        // at (6, 0).
        d.click(6, 0);
        MolBond erased = d.atomAt(6, 0).getBond(0);
        double[] m = CanvasDriver.middle(from);
        d.editor.setSketchMode(d.editor.loadSM("modules.EFlowSM", null), false);
        // A flow arrow from the first bond's middle to the atom at (6, 0); the count of 2 covers
        // the molecule and this arrow.
        d.dragFromTo(m[0], m[1], 6, 0);
        assertEquals(2, d.editor.getDocument().getObjectCount());
        d.editor.setSketchMode(new RubberSM(d.editor), false);
        m = CanvasDriver.middle(erased);
        // Erasing the second bond also removes both of its atoms, leaving two atoms, and the arrow
        // that ended on one of them goes too.
        d.click(m[0], m[1]);
        assertEquals(2, d.mol().getAtomCount());
        assertEquals(1, d.editor.getDocument().getObjectCount());
    }

    @Test
    public void electronFlowArrowsGoFromAtomsOrBondsToTargetsAndAreKept() throws Exception {
        CanvasDriver d = new CanvasDriver();
        MolBond bond = d.drawBond();
        d.editor.setSketchMode(new AtomSM(d.editor, new MolAtom(8)), false);
        d.click(4, 0);
        MolAtom o = d.atomAt(4, 0);
        MolAtom c2 = bond.getAtom2();
        double[] m = CanvasDriver.middle(bond);

        d.editor.setSketchMode(d.editor.loadSM("modules.EFlowSM", null), false);
        // The flow tool is hovering over the oxygen at pixel (512, 300), in the middle of the
        // scanned 80 by 80 box.
        d.move(4, 0);
        BufferedImage img = paint(d);
        Color hilit = d.canvas.getPainter().getColors().getHighlightColor();
        int n = 0;
        for (int x = 480; x < 560; x++) {
            for (int y = 260; y < 340; y++) {
                n += img.getRGB(x, y) == hilit.getRGB() ? 1 : 0;
            }
        }
        // More than ten pixels in the highlight color show that the atom under the pointer is
        // highlighted.
        assertTrue(n > 10);
        d.dragFromTo(m[0], m[1], 4, 0);
        // This drag starts on empty canvas at (6, 2); the count of 2 shows that it added no arrow.
        d.dragFromTo(6, 2, 4, 0);
        assertEquals(2, d.editor.getDocument().getObjectCount());
        MPolyline two = (MPolyline) d.editor.getDocument().getObject(1);
        assertEquals(2, two.getElectrons());
        // A source on a bond holds both bond atoms; the target is a base point on the oxygen.
        assertTrue(two.getPoint(0).containsAtom(bond.getAtom1()) && two.getPoint(0).containsAtom(c2));
        assertTrue(two.getPoint(1) instanceof MEFlowBasePoint && two.getPoint(1).containsAtom(o));

        d.editor.setSketchMode(d.editor.loadSM("beldetia.marvin.sketch.modules.EFlow1SM", null), false);
        // Ends midway between O at (4, 0) and c2, so the target is a base point holding both
        // atoms.
        d.dragFromTo(4, 0, (4 + c2.getX()) / 2, c2.getY() / 2);
        MPolyline one = (MPolyline) d.editor.getDocument().getObject(2);
        assertEquals(1, one.getElectrons());
        MEFlowBasePoint pair = (MEFlowBasePoint) one.getPoint(1);
        assertEquals(2, pair.getAtoms().length);
        assertTrue(pair.containsAtom(o) && pair.containsAtom(c2));

        o.setXYZ(5, 1, 0);
        // After the oxygen is moved to (5, 1), the arrow end reads x = 5, so the point follows its
        // atom rather than keeping a fixed place.
        assertEquals(5, two.getPoint(1).getLocation().x, 1e-9);

        MDocument back = roundTrip(d.editor.getDocument());
        MPolyline read = (MPolyline) back.getObject(2);
        assertEquals(1, read.getElectrons());
        assertTrue(read.getPoint(1) instanceof MEFlowBasePoint);
        // The reimported base point lies where the single-electron arrow's base point lies.
        assertEquals(pair.getLocation().x, read.getPoint(1).getLocation().x, 1e-9);

        DPoint3 a = two.getPoint(0).getLocation();
        DPoint3 b = two.getPoint(1).getLocation();
        d.editor.setSketchMode(new RubberSM(d.editor), false);
        // Clicks 0.175 chord lengths off the middle of the straight line between the two-electron
        // arrow's ends, to the left of the start-to-end direction, where the test expects the
        // curved arrow to pass.
        d.click((a.x + b.x) / 2 - 0.175 * (b.y - a.y), (a.y + b.y) / 2 + 0.175 * (b.x - a.x));
        assertEquals(2, d.editor.getDocument().getObjectCount());
        // Once object 1 is erased, the single-electron arrow moves up to index 1.
        assertSame(one, d.editor.getDocument().getObject(1));
        d.editor.undo();
        // Undoing twice still leaves a count of 2: one arrow beside the molecule.
        d.editor.undo();
        assertEquals(2, d.editor.getDocument().getObjectCount());
    }
}
