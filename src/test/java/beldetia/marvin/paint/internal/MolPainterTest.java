/*
 * Paints small molecules, reactions and graphics objects into white or transparent images, then
 * counts pixels of a given kind near screen points. The painter helper fits bounds to the
 * molecule, sets scale 40 and centres it in a 200 by 160 frame. The screen helper maps atom
 * positions through that same painter with calcGP, so a point is only meaningful for the painter
 * that drew the image. Other tests call AtomLabeller, MolPainterCommon option setters and
 * DrawingUtil directly and compare the labels, flags and geometry they return.
 */
package beldetia.marvin.paint.internal;

import beldetia.core.calculations.CIPStereo;
import beldetia.formats.MolExporter;
import beldetia.marvin.MolPrinter;
import beldetia.marvin.paint.internal.util.DrawingUtil;
import beldetia.marvin.sketch.swing.MolIcon;
import beldetia.marvin.sketch.swing.modules.periodic.SmartsBuilder;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.graphics.MRoundedRectangle;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.sgroup.DataSgroup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MolPainterTest {
    /**
     * Frame size in pixels; molecules are centred in it and the pixel counts clip to it.
     */
    private static final int W = 200, H = 160;

    /** Ethanol: C0-C1-O2, drawn in 2D. */
    private static Molecule ethanol() {
        Molecule m = new Molecule();
        m.add(new MolAtom(6, 0, 0, 0));
        m.add(new MolAtom(6, 1.334, 0.77, 0));
        m.add(new MolAtom(8, 2.668, 0, 0));
        m.add(new MolBond(m.getAtom(0), m.getAtom(1), 1));
        m.add(new MolBond(m.getAtom(1), m.getAtom(2), 1));
        // Run before use so the atoms carry the hydrogen counts that the label and lone-pair tests
        // read.
        m.valenceCheck();
        return m;
    }

    /**
     * The order matters: bounds come from the molecule, then the fixed scale of 40 pixels per
     * unit, then centring in W by H uses both.
     */
    private static MolPainter painter(Molecule m, String scheme) {
        MolPainterCommon c = new MolPainterCommon();
        c.setColorScheme(scheme);
        MolPainter p = new MolPainter(c);
        p.setBoundsFor(m, false, false);
        p.setScale(40);
        p.center(new Dimension(W, H));
        return p;
    }

    /**
     * Opaque white, so any painted stroke shows up as a non-white pixel.
     */
    private static BufferedImage image() {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, W, H);
        g.dispose();
        return img;
    }

    /** Paints the molecule the way the program's icons do. */
    private static BufferedImage paint(Molecule m, MolPainter p) {
        BufferedImage img = image();
        Graphics2D g = img.createGraphics();
        new MolIcon(m, p, W, H).paintIcon(null, g, 0, 0);
        g.dispose();
        return img;
    }

    /**
     * Maps the atom's model location to pixels with the painter's scale and offset; calcGP changes
     * the point it is given, which is then returned.
     */
    private static DPoint3 screen(MolPainter p, MolAtom a) {
        DPoint3 q = a.getLocation();
        p.calcGP(q);
        return q;
    }

    /** Counts the pixels around (x, y) within r that pass the test. */
    private static int count(BufferedImage img, double x, double y, int r, java.util.function.IntPredicate test) {
        // Scans the square from (x - r, y - r) to (x + r, y + r), with the centre truncated to
        // int. So r = 0 tests a single pixel and r = 4 up to 81 pixels; pixels outside the image
        // are skipped instead of throwing.
        int n = 0;
        for (int i = (int) x - r; i <= (int) x + r; i++) {
            for (int j = (int) y - r; j <= (int) y + r; j++) {
                if (i >= 0 && j >= 0 && i < img.getWidth() && j < img.getHeight() && test.test(img.getRGB(i, j))) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * The channels must sum below 600 out of 765. White is 765 and never counts, while greys,
     * antialiased edges and strong colours do; pure red sums to 255 and counts as dark.
     */
    private static boolean dark(int rgb) {
        return ((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF) < 600;
    }

    /**
     * The red channel must be above 180 and green and blue below 90, so (220, 40, 40) passes while
     * black and grey do not.
     */
    private static boolean red(int rgb) {
        return ((rgb >> 16) & 0xFF) > 180 && ((rgb >> 8) & 0xFF) < 90 && (rgb & 0xFF) < 90;
    }

    @Test
    public void paintedMoleculeMarksItsAtomsAndBonds() {
        Molecule m = ethanol();
        MolPainter p = painter(m, "cpk");
        BufferedImage img = paint(m, p);
        DPoint3 c0 = screen(p, m.getAtom(0)), c1 = screen(p, m.getAtom(1)), o = screen(p, m.getAtom(2));
        // Oxygen gets a drawn label, so several dark pixels lie within 4 pixels of it. The C0-C1
        // midpoint must be on the bond line, and the bottom-left corner, far from the centred
        // molecule, stays white.
        assertTrue(count(img, o.x, o.y, 4, MolPainterTest::dark) > 3);
        assertTrue(count(img, (c0.x + c1.x) / 2, (c0.y + c1.y) / 2, 1, MolPainterTest::dark) > 0);
        assertEquals(0, count(img, 10, H - 10, 5, MolPainterTest::dark));
    }

    @Test
    public void cpkColoursTheOxygenLabelRedAndMonoDoesNot() {
        Molecule m = ethanol();
        MolPainter cpk = painter(m, "cpk");
        DPoint3 o = screen(cpk, m.getAtom(2));
        // Under cpk the O label has red pixels; under mono it has none, yet still has dark ones,
        // so the label is drawn in another colour.
        assertTrue(count(paint(m, cpk), o.x, o.y, 6, MolPainterTest::red) > 3);
        BufferedImage mono = paint(m, painter(m, "mono"));
        assertEquals(0, count(mono, o.x, o.y, 6, MolPainterTest::red));
        assertTrue(count(mono, o.x, o.y, 6, MolPainterTest::dark) > 3);
    }

    @Test
    public void implicitHOptionChangesTheMethylLabel() {
        Molecule m = ethanol();
        // The labeller keeps the options object and reads it on each call, so changing c later
        // changes the next label. Heteroterm adds hydrogens to the terminal C0 but not to C1, off
        // drops them, hetero adds them to O, and with carbons hidden C0 gets no label at all.
        MolPainterCommon c = new MolPainterCommon();
        c.setCarbonVisibility("on");
        AtomLabeller al = new AtomLabeller(c);
        al.setMol(m);
        c.setImplicitH("heteroterm");
        assertEquals("CH3", al.getLabel(m.getAtom(0)));
        assertEquals("C", al.getLabel(m.getAtom(1)));
        c.setImplicitH("off");
        assertEquals("C", al.getLabel(m.getAtom(0)));
        assertEquals("O", al.getLabel(m.getAtom(2)));
        c.setImplicitH("hetero");
        assertEquals("OH", al.getLabel(m.getAtom(2)));
        c.setCarbonVisibility("off");
        assertEquals(null, al.getLabel(m.getAtom(0)));
    }

    @Test
    public void boundsContainTheAtoms() {
        Molecule m = ethanol();
        MolPainter p = painter(m, "cpk");
        // The pixel bounds at the painter's own scale must contain every atom's screen position
        // and fit inside the frame. maxScale for the frame exceeds 40, so there is room to draw
        // larger.
        Rectangle r = p.getBoundsFor(new MoleculeGraph[] {m}, p.getScale());
        for (int i = 0; i < m.getAtomCount(); i++) {
            DPoint3 q = screen(p, m.getAtom(i));
            assertTrue(r.contains(q.x, q.y));
        }
        assertTrue(r.width < W && r.height < H);
        assertTrue(p.maxScale(new Dimension(W, H)) > 40);
    }

    @Test
    public void labelsCarryIsotopeChargeAndHydrogensOnTheFreeSide() {
        MolPainterCommon c = new MolPainterCommon();
        AtomLabeller al = new AtomLabeller(c);
        MolAtom n = new MolAtom(7, 0, 0, 0);
        n.setCharge(1);
        n.setMassno(15);
        n.setImplicitHcount(4);
        c.setImplicitH("hetero");
        // Mass number, symbol, hydrogens and charge in that order, built from the four values set
        // above.
        assertEquals("15NH4+", al.getLabel(n));
        Molecule m = ethanol();
        BufferedImage img = image();
        Graphics2D g = img.createGraphics();
        // the O of ethanol is bonded to the left: H goes right; mirrored, H goes left
        AtomLabeller.Label right = al.layout(m.getAtom(2), 100, 50, -1, g.getFontRenderContext());
        AtomLabeller.Label left = al.layout(m.getAtom(2), 100, 50, 1, g.getFontRenderContext());
        // Piece 0 is the symbol and piece 1 the H group, so comparing their x shows on which side
        // the hydrogens were placed.
        assertTrue(right.pieces.get(1).x > right.pieces.get(0).x);
        assertTrue(left.pieces.get(1).x < left.pieces.get(0).x);
        g.dispose();
    }

    @Test
    public void wedgeIsWiderThanAPlainBondAtItsEnd() {
        Molecule m = ethanol();
        MolPainter plain = painter(m, "mono");
        DPoint3 c0 = screen(plain, m.getAtom(0)), c1 = screen(plain, m.getAtom(1));
        // a point beside the bond near C1, at about a third of the wedge width
        double[] n = LinePainter.normal(c0.x, c0.y, c1.x, c1.y, 3);
        // The point is 0.85 of the way from C0 to C1, shifted by the normal vector. A plain bond
        // leaves that single pixel white; after the flag change, with a fresh painter, the same
        // pixel must be dark.
        double x = c0.x + 0.85 * (c1.x - c0.x) + n[0], y = c0.y + 0.85 * (c1.y - c0.y) + n[1];
        assertEquals(0, count(paint(m, plain), x, y, 0, MolPainterTest::dark));
        m.getBond(0).setFlags(0x10, 0x30);
        assertEquals(1, count(paint(m, painter(m, "mono")), x, y, 0, MolPainterTest::dark));
    }

    @Test
    public void wedgeBetweenOverlappingLabelsPaintsWithoutError() {
        // Cl and Br are only 0.2 apart, so their labels overlap and the flagged bond has little or
        // no room. The test passes as long as painting throws nothing.
        Molecule m = new Molecule();
        m.add(new MolAtom(17, 0, 0, 0));
        m.add(new MolAtom(35, 0.2, 0, 0));
        m.add(new MolBond(m.getAtom(0), m.getAtom(1), 1));
        m.getBond(0).setFlags(0x10, 0x30);
        paint(m, painter(m, "mono"));
    }

    @Test
    public void ringDoubleBondLineGoesIntoTheRing() {
        Molecule m = new Molecule();
        for (int i = 0; i < 6; i++) {
            // Angles 30, 90, ... 330 degrees put six carbons on a circle of radius 1.54 around the
            // origin. Bond 0, from atom 0 to atom 1, is the only double bond.
            double t = Math.PI / 6 + i * Math.PI / 3;
            m.add(new MolAtom(6, 1.54 * Math.cos(t), 1.54 * Math.sin(t), 0));
        }
        for (int i = 0; i < 6; i++) {
            m.add(new MolBond(m.getAtom(i), m.getAtom((i + 1) % 6), i == 0 ? 2 : 1));
        }
        MolPainter p = painter(m, "mono");
        BufferedImage img = paint(m, p);
        DPoint3 a = screen(p, m.getAtom(0)), b = screen(p, m.getAtom(1));
        double mx = (a.x + b.x) / 2, my = (a.y + b.y) / 2;
        double cx = p.getOffsetX(), cy = p.getOffsetY(); // the ring centre is the origin
        // d is the bond spacing in pixels. One step of d from the bond midpoint towards the centre
        // must meet the second line, and one step outwards must find white.
        double len = Math.hypot(cx - mx, cy - my), d = p.getCommon().getBondSpacing() * p.getScale();
        double ux = (cx - mx) / len * d, uy = (cy - my) / len * d;
        assertTrue(count(img, mx + ux, my + uy, 1, MolPainterTest::dark) > 0);
        assertEquals(0, count(img, mx - ux, my - uy, 1, MolPainterTest::dark));
    }

    @Test
    public void highlightRingsTheAtomInTheHighlightColour() {
        Molecule m = ethanol();
        MolPainter p = painter(m, "mono");
        BufferedImage img = image();
        Graphics2D g = img.createGraphics();
        // Only the highlight is painted, with size 1.0, so a ring of radius 0.5 × 1.0 × 40 = 20
        // pixels is expected. Pixels 20 to the right of C1 have exactly the highlight colour; the
        // atom centre has none.
        p.hilitAtom(m, m.getAtom(1), 1.0, g);
        g.dispose();
        DPoint3 c = screen(p, m.getAtom(1));
        int hl = p.getColors().getHighlightColor().getRGB();
        double r = 0.5 * 1.0 * p.getScale();
        assertTrue(count(img, c.x + r, c.y, 2, rgb -> rgb == hl) > 0);
        assertEquals(0, count(img, c.x, c.y, 2, rgb -> rgb == hl));
    }

    @Test
    public void dataGroupValueIsWrittenBelowItsAtoms() {
        Molecule m = ethanol();
        DataSgroup d = new DataSgroup(m);
        d.add(m.getAtom(2));
        d.setData("pKa");
        m.addSgroup(d, false);
        MolPainter p = painter(m, "mono");
        BufferedImage img = image();
        Graphics2D g = img.createGraphics();
        // The data group's text is drawn by painting the whole document. fs is the label size in
        // pixels, and the value is sought 1.3 fs below the oxygen and half of fs to its right.
        p.paintDocument(g, new MDocument(m), null);
        g.dispose();
        DPoint3 o = screen(p, m.getAtom(2));
        double fs = p.getAtomSize() * p.getScale();
        assertTrue(count(img, o.x + fs / 2, o.y + 1.3 * fs, (int) (fs / 3), MolPainterTest::dark) > 3);
    }

    @Test
    public void reactionArrowIconHasItsLineAndHead() {
        MRArrow arrow = new MRArrow(new MPoint(2, 10, 0), new MPoint(40, 10, 0));
        BufferedImage img = new BufferedImage(44, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        new MolIcon(arrow, 44, 20).paintIcon(null, g, 0, 0);
        g.dispose();
        // The shift by 24 extracts the alpha byte. The shaft point and a point near the head get
        // some alpha, while (20, 15), five pixels below the shaft, stays fully transparent.
        assertTrue((img.getRGB(20, 10) >>> 24) > 0);
        assertTrue((img.getRGB(37, 11) >>> 24) > 0);
        assertEquals(0, img.getRGB(20, 15) >>> 24);
    }

    @Test
    public void aBondCrossingAnEarlierOneCutsAGapInIt() {
        Molecule m = new Molecule();
        double[][] xy = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        for (double[] p : xy) {
            m.add(new MolAtom(6, p[0], p[1], 0));
        }
        m.add(new MolBond(m.getAtom(0), m.getAtom(1), 1));
        m.add(new MolBond(m.getAtom(2), m.getAtom(3), 1));
        MolPainter p = painter(m, "mono");
        BufferedImage img = image();
        Graphics2D g = img.createGraphics();
        p.paintMolecule(g, m, false);
        g.dispose();
        // The bonds cross at the origin and the vertical one is added second. So 0.08 along the
        // first bond from the crossing falls in the cut gap, while 0.5 is on its line.
        DPoint3 gap = new DPoint3(0.08, 0, 0);
        DPoint3 line = new DPoint3(0.5, 0, 0);
        p.calcGP(gap);
        p.calcGP(line);
        assertEquals(0, count(img, gap.x, gap.y, 1, MolPainterTest::dark));
        assertTrue(count(img, line.x, line.y, 1, MolPainterTest::dark) > 0);
    }

    @Test
    public void reactionHasAPlusBetweenItsProducts() {
        RxnMolecule rxn = new RxnMolecule();
        double[] xs = {0, 2.5, 4};
        int[] roles = {RxnMolecule.REACTANTS, RxnMolecule.PRODUCTS, RxnMolecule.PRODUCTS};
        for (int i = 0; i < 3; i++) {
            Molecule m = new Molecule();
            m.add(new MolAtom(6, xs[i], 0, 0));
            m.add(new MolAtom(6, xs[i], 1.54, 0));
            m.add(new MolBond(m.getAtom(0), m.getAtom(1), 1));
            rxn.addComponent(m, roles[i]);
        }
        MolPainter p = painter(rxn, "mono");
        BufferedImage img = image();
        Graphics2D g = img.createGraphics();
        p.paintMolecule(g, rxn, false);
        g.dispose();
        // The products' vertical C-C bonds stand at x 2.5 and 4, from y 0 to 1.54. The plus is
        // expected at their midpoint: (2.5 + 4) / 2 = 3.25 and 1.54 / 2 = 0.77.
        DPoint3 plus = new DPoint3(3.25, 0.77, 0);
        p.calcGP(plus);
        assertTrue(count(img, plus.x, plus.y, 4, MolPainterTest::dark) > 3);
    }

    @Test
    public void printerFitsTheMoleculeAndKeepsTheBackgroundTransparent() {
        Molecule m = ethanol();
        MolPrinter pr = new MolPrinter();
        pr.setTransparent(true);
        pr.setMol(m);
        BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        pr.paint(g, new Dimension(40, 40));
        g.dispose();
        // In transparent mode unpainted pixels keep alpha 0, as at the corner. The row through the
        // middle, y = 20, must still cross the molecule scaled to fit 40 by 40.
        assertEquals(0, img.getRGB(0, 0) >>> 24);
        int painted = 0;
        for (int x = 0; x < 40; x++) {
            painted += (img.getRGB(x, 20) >>> 24) > 0 ? 1 : 0;
        }
        assertTrue(painted > 0);
    }

    @Test
    public void dispoptsWordSetsTheLabelOptions() {
        MolPainterCommon c = new MolPainterCommon();
        c.setDispopts(0x800404);
        assertEquals("hetero", c.getImplicitH());
        assertFalse(c.isCarbonVisible());
        assertFalse(c.isValenceErrorVisible());
        assertFalse(c.isDownWedge());
        // The two-argument form changes only the bits in the mask, so the earlier word stays:
        // 0x800404 plus 0x100000 gives 0x900404.
        c.setDispopts(0x100000, 0x100000);
        assertTrue(c.isDownWedge());
        assertEquals(0x900404, c.getDispopts());
    }

    @Test
    public void lonePairsFollowFromValenceElectrons() {
        Molecule m = ethanol();
        // The hydroxyl oxygen, with one bond and one hydrogen, gets 2 lone pairs. The methyl
        // carbon gets none, and so does NH4+ with its charge and four hydrogens.
        assertEquals(2, MolPainter.getLonePairCount(m.getAtom(2)));
        assertEquals(0, MolPainter.getLonePairCount(m.getAtom(0)));
        MolAtom n = new MolAtom(7);
        n.setCharge(1);
        n.setImplicitHcount(4);
        assertEquals(0, MolPainter.getLonePairCount(n));
    }

    @Test
    public void drawingUtilGeometry() {
        DPoint3 a = new DPoint3(0, 0, 0), b = new DPoint3(0, 2, 0);
        // Corners (0,0), (0,2), (3,2), (3,0) form a rectangle, and moving one to (3,3) breaks it.
        // For the bond from (0,0) to (0,2), x = -1 is side 1 and x = 1 is side -1. findTopLeft
        // picks y = 2, so larger y counts as top; regular accepts values within a few hundredths
        // but not 1.0, 2.1, 3.18.
        assertTrue(DrawingUtil.isRectangle(a, b, new DPoint3(3, 2, 0), new DPoint3(3, 0, 0)));
        assertFalse(DrawingUtil.isRectangle(a, b, new DPoint3(3, 3, 0), new DPoint3(3, 0, 0)));
        assertEquals(1, DrawingUtil.getBondSideToPoint(a, b, new DPoint3(-1, 1, 0)));
        assertEquals(-1, DrawingUtil.getBondSideToPoint(a, b, new DPoint3(1, 1, 0)));
        DPoint3[] pts = {a, new DPoint3(3, 2, 0)};
        assertEquals(2, DrawingUtil.findTopLeft(pts).y, 0);
        assertEquals(3, DrawingUtil.findBottomRight(pts).x, 0);
        assertTrue(DrawingUtil.regular(new double[] {2.1, 2.1, 2.08}));
        assertFalse(DrawingUtil.regular(new double[] {1.0, 2.1, 3.18}));
    }

    /** Paints a graphics object at scale 40 with the model origin at pixel (20, 20). */
    private static BufferedImage paintObject(MObject o) {
        MDocument doc = new MDocument(new Molecule());
        doc.addObject(o);
        MolPainter p = new MolPainter(new MolPainterCommon());
        // Unlike painter(), nothing is fitted or centred, so the mapping is fixed. Model (3, -2)
        // lands at pixel (20 + 3 × 40, 20 + 2 × 40) = (140, 100), because y grows downwards on
        // screen.
        p.setScale(40);
        p.setOffset(20, 20);
        BufferedImage img = image();
        Graphics2D g = img.createGraphics();
        p.paintDocument(g, doc, null);
        g.dispose();
        return img;
    }

    @Test
    public void textBoxIsWrittenInItsOwnFontAndColour() {
        MTextBox tb = new MTextBox(new MPoint(0, 0, 0), new MPoint(3, -2, 0));
        tb.setFont(new Font("SansSerif", Font.BOLD, 28)); // one unit: 40 pixels, the baseline at y = 60
        tb.setColor(Color.blue);
        tb.addString("I");
        BufferedImage img = paintObject(tb);
        // Looks within 8 pixels of (28, 52), inside the drawn I, for blue: blue above 180 and red
        // below 90.
        assertTrue(count(img, 28, 52, 8, rgb -> (rgb & 0xFF) > 180 && ((rgb >> 16) & 0xFF) < 90) > 20);
    }

    @Test
    public void roundedRectangleHasRoundCorners() {
        // corners at pixels (20, 20) and (140, 100), corner radius 30 pixels
        BufferedImage img = paintObject(new MRoundedRectangle(new MPoint(0, 0, 0), new MPoint(3, -2, 0), 0.75, 0.75));
        // The corner arc is centred at (50, 50) with radius 30. (21, 21) lies outside it and stays
        // white, the arc passes near (28.8, 28.8), so (29, 29) is dark, and (80, 20) is on the
        // straight top edge.
        assertEquals(0, count(img, 21, 21, 2, MolPainterTest::dark));
        assertTrue(count(img, 29, 29, 1, MolPainterTest::dark) > 0);
        assertTrue(count(img, 80, 20, 1, MolPainterTest::dark) > 0);
    }

    @Test
    public void enhancedStereoGroupsFollowTheMenuCodes() throws Exception {
        Molecule m = ethanol();
        CIPStereo.setEnhancedStereo(m.getAtom(0), 2 | 1 << 16); // the menu's OR1
        CIPStereo.setEnhancedStereo(m.getAtom(1), 3 | 2 << 16); // AND2
        MolPainter p = painter(m, "mono");
        // atomProperties gives the text drawn beside the atom. The MRV export writes the same
        // groups in its own spelling.
        assertEquals("or1", p.atomProperties(m.getAtom(0)));
        assertEquals("&2", p.atomProperties(m.getAtom(1)));
        String mrv = MolExporter.exportToFormat(new MDocument(m), "mrv");
        assertTrue(mrv.contains("\"or1\"") && mrv.contains("\"and2\""));
    }

    @Test
    public void graphInvariantIsWrittenBesideTheAtomWhenShown() {
        Molecule m = ethanol();
        MolPainter p = painter(m, "mono");
        DPoint3 c1 = screen(p, m.getAtom(1)); // its bonds go down: the number above it
        double fs = p.getAtomSize() * p.getScale();
        // Nothing is drawn one label height above C1 until graph invariants are shown. The switch
        // is on the painter's own options object, so the same painter draws the number on the next
        // paint.
        assertEquals(0, count(paint(m, p), c1.x, c1.y - fs, 3, MolPainterTest::dark));
        p.getCommon().setGrinvVisible(true);
        assertTrue(count(paint(m, p), c1.x, c1.y - fs, 3, MolPainterTest::dark) > 3);
    }

    @Test
    public void smartsAtomShowsItsRingCountAndNoHydrogens() {
        Molecule m = new SmartsBuilder().buildMolecule("[#6;R2]", 0);
        m.valenceCheck();
        MolPainter p = painter(m, "mono");
        AtomLabeller al = new AtomLabeller(p.getCommon());
        // After valenceCheck the query atom's label is still the bare symbol without hydrogens.
        // The ring condition appears only in the property text.
        assertEquals("C", al.getLabel(m.getAtom(0)));
        assertEquals("R2", p.atomProperties(m.getAtom(0)));
    }

    @Test
    public void eachReactingCentreAndTheStereoSearchFlagMarkTheBondInTheirOwnWay() {
        Molecule m = ethanol();
        // Each flag value is set under a mask covering the reacting-centre bits and STEREO_CARE.
        // Every image must differ from all earlier ones, and the first, with flags 0, is the
        // baseline.
        int[] flags = {0, 0x1000, 0x2000, 0x3000, 0x4000, 0x5000, MolBond.STEREO_CARE};
        int[][] px = new int[flags.length][];
        for (int i = 0; i < flags.length; i++) {
            m.getBond(0).setFlags(flags[i], MolBond.REACTING_CENTER_MASK | MolBond.STEREO_CARE);
            px[i] = paint(m, painter(m, "mono")).getRGB(0, 0, W, H, null, 0, W);
            for (int j = 0; j < i; j++) {
                assertFalse(Arrays.equals(px[i], px[j]));
            }
        }
    }

    @Test
    public void attachmentPointStarShowsItsOrder() {
        Molecule m = new Molecule();
        m.add(new MolAtom(6, 0, 0, 0));
        m.add(new MolAtom(138, 1.54, 0, 0));
        m.add(new MolBond(m.getAtom(0), m.getAtom(1), 1));
        // Order 2 must show up as drawn text 0.8 label heights below the atom.
        m.getAtom(1).setRgroupAttachmentPointOrder(2);
        MolPainter p = painter(m, "mono");
        DPoint3 star = screen(p, m.getAtom(1)); // its bond goes left: the order below it
        double fs = p.getAtomSize() * p.getScale();
        assertTrue(count(paint(m, p), star.x, star.y + 0.8 * fs, 3, MolPainterTest::dark) > 3);
    }

    @Test
    public void massNumberStandsBeforeTheNitrogenOfH2N() {
        MolAtom n = new MolAtom(7, 0, 0, 0);
        n.setMassno(15);
        n.setImplicitHcount(2);
        // bonded to the right: the hydrogens go left
        AtomLabeller.Label l = new AtomLabeller(new MolPainterCommon()).layout(n, 100, 50, 1,
                new FontRenderContext(null, true, true));
        // With direction 1 the pieces are listed N, 15, H, 2 but placed right to left: H is left
        // of 15 and 15 is left of N, so the mass number sits directly before N.
        assertEquals(Arrays.asList("N", "15", "H", "2"), Arrays.asList(l.pieces.get(0).text, l.pieces.get(1).text,
                l.pieces.get(2).text, l.pieces.get(3).text));
        assertTrue(l.pieces.get(2).x < l.pieces.get(1).x && l.pieces.get(1).x < l.pieces.get(0).x);
    }
}
