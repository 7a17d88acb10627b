package beldetia.marvin.paint.internal;

import beldetia.core.calculations.Parity;
import beldetia.core.util.GeomUtil;
import beldetia.marvin.paint.internal.util.DrawingUtil;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupAtom;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paints documents: molecules (atoms, bonds, S-groups, R-group definitions,
 * reactions) and graphics objects, with the display settings of a
 * {@link MolPainterCommon}; paints highlights; maps model coordinates to the
 * screen.
 * <p>
 * Coordinates: the view rotation ({@link #getRTransformRef()}) maps model
 * coordinates to rotated coordinates (Angstroms); the scale (pixels per
 * Angstrom) and the offset map these to screen pixels, y pointing down.
 */
public class MolPainter implements Serializable {
    private static final long serialVersionUID = 1L;

    /** {@link #bondLine} mode: the bond in its atoms' colours. */
    public static final int BOND_NORMAL = 0;
    /** {@link #bondLine} mode: the bond in the selection colour. */
    public static final int BOND_SELECTED = 1;
    /** {@link #bondLine} mode: the bond in the current colour of the graphics. */
    public static final int BOND_CURRENT_COLOR = 3;

    private final MolPainterCommon common;
    private final ColorCollection colors = new ColorCollection();
    private final GraphicsPresentationChooser chooser = new GraphicsPresentationChooser();
    private final CTransform3D rot = new CTransform3D();
    private final CTransform3D invRot = new CTransform3D();
    private double scale = 28;
    private double atomSize = 0.4;
    private double ox = 0;
    private double oy = 0;
    /** Box to show, in rotated coordinates: x0, y0, x1, y1. */
    private final double[] bounds = {-1, -1, 1, 1};
    private final Map<MolAtom, DPoint3> screenCoords = new IdentityHashMap<MolAtom, DPoint3>();

    public MolPainter(MolPainterCommon common) {
        this.common = common;
    }

    public MolPainterCommon getCommon() {
        return common;
    }

    public ColorCollection getColors() {
        return colors;
    }

    // ----------------------------------------------------------------- scale

    /** Sets the scale in pixels per Angstrom. */
    public void setScale(double s) {
        scale = s;
    }

    public double getScale() {
        return scale;
    }

    /** Sets the height of the atom symbols in Angstroms. */
    public void setAtomSize(double s) {
        atomSize = s;
    }

    public double getAtomSize() {
        return atomSize;
    }

    /** Gets the width of bond lines in pixels. */
    public double getLineThickness() {
        double w = common.getRendering() == 2 || common.isBallRendering()
                ? common.getStickThickness() : common.getWireThickness();
        // Never thinner than 1 px. For example, thickness 0.05 at scale 28 gives 1.4 px.
        return Math.max(1.0, w * scale);
    }

    public int getLineThicknessAsInt() {
        return Math.max(1, (int) Math.round(getLineThickness()));
    }

    /** Gets the font of atom symbols at the current scale. */
    public Font getLabelFont() {
        // At least 1 point. Atom size 0.4 at scale 28 gives 11.2.
        return new Font("SansSerif", Font.PLAIN, 1).deriveFont((float) Math.max(1, atomSize * scale));
    }

    // ------------------------------------------------------------- transforms

    /** Gets the transformation from model coordinates to screen pixels (a copy). */
    public CTransform3D getTransformMatrix() {
        return getGTransform();
    }

    public void setTransformMatrix(CTransform3D t) {
        rot.set(t);
    }

    /** Gets a copy of the view rotation (model to rotated coordinates). */
    public CTransform3D getRTransform() {
        return new CTransform3D(rot);
    }

    /** Gets the view rotation itself. */
    public CTransform3D getRTransformRef() {
        return rot;
    }

    /** Gets the inverse of the view rotation (rotated to model coordinates). */
    public CTransform3D getInvRTransformRef() {
        // The same object is refilled on every call, so a caller keeping it sees later rotations.
        invRot.set(rot);
        invRot.invert();
        return invRot;
    }

    /** Gets the transformation from model coordinates to screen pixels. */
    public CTransform3D getGTransform() {
        CTransform3D s = new CTransform3D();
        s.m00 = scale;
        s.m11 = -scale;
        s.m22 = scale;
        s.m03 = ox;
        s.m13 = oy;
        s.mul(rot);
        return s;
    }

    /** Transforms a model point to screen pixels, in place. */
    public void calcGP(DPoint3 p) {
        rot.transform(p);
        p.x = ox + scale * p.x;
        // Rotated y points up, screen y points down, hence the minus sign.
        p.y = oy - scale * p.y;
        p.z = scale * p.z;
    }

    /** Gets the rotated coordinates of a screen point. */
    public DPoint3 toRotated(double sx, double sy) {
        // This undoes only the scale and offset step of calcGP, not the rotation; z is always 0.
        return new DPoint3((sx - ox) / scale, (oy - sy) / scale, 0);
    }

    /** Sets the screen position of the origin of the rotated coordinates. */
    public void setOffset(double x, double y) {
        ox = x;
        oy = y;
    }

    public double getOffsetX() {
        return ox;
    }

    public double getOffsetY() {
        return oy;
    }

    /** Computes the screen positions of the atoms of a molecule. */
    public void recalcScreenCoords(MoleculeGraph mol) {
        MoleculeGraph g = mol.getGraphUnion();
        for (int i = 0, n = g.getAtomCount(); i < n; i++) {
            screenPoint(g.getAtom(i));
        }
    }

    private DPoint3 screenPoint(MolAtom a) {
        DPoint3 p = a.getLocation();
        calcGP(p);
        // screenCoords keeps the last screen point computed for each atom, keyed by identity.
        screenCoords.put(a, p);
        return p;
    }

    // ----------------------------------------------------------------- bounds

    /** Sets the box to show by its centre and half sizes (rotated coordinates). */
    public void setBoundsXYRR(double x, double y, double rx, double ry) {
        bounds[0] = x - rx;
        bounds[1] = y - ry;
        bounds[2] = x + rx;
        bounds[3] = y + ry;
    }

    /**
     * Sets the box to show around a molecule.
     * @param mol the molecule
     * @param withObjects include the graphics objects of its document
     * @param tight leave less room for labels
     */
    public void setBoundsFor(MoleculeGraph mol, boolean withObjects, boolean tight) {
        double[] b = DrawingUtil.emptyBox();
        addGraph(b, mol.getGraphUnion());
        if (withObjects && mol.getDocument() != null) {
            addObjects(b, mol.getDocument());
        }
        setBounds(b, tight ? 0.6 * atomSize : margin());
    }

    /** Room around the atoms for labels, or for the balls of spacefill. */
    private double margin() {
        // Spacefill needs 2 Å of room for its balls; other styles leave one atom size.
        return common.getRendering() == 4 ? 2.0 : atomSize;
    }

    /** Sets the box to show around a document. */
    public void setBoundsFor(MDocument doc) {
        double[] b = DrawingUtil.emptyBox();
        addObjects(b, doc);
        setBounds(b, margin());
    }

    private void setBounds(double[] b, double margin) {
        // An empty box (min above max) becomes a zero box at the origin and is then grown by the
        // margin.
        if (b[0] > b[2]) {
            b = new double[] {0, 0, 0, 0};
        }
        bounds[0] = b[0] - margin;
        bounds[1] = b[1] - margin;
        bounds[2] = b[2] + margin;
        bounds[3] = b[3] + margin;
    }

    private void addPoint(double[] b, DPoint3 p) {
        rot.transform(p);
        DrawingUtil.addToBox(b, p);
    }

    private void addGraph(double[] b, MoleculeGraph g) {
        for (int i = 0, n = g.getAtomCount(); i < n; i++) {
            addPoint(b, g.getAtom(i).getLocation());
        }
    }

    private void addObjects(double[] b, MDocument doc) {
        for (int i = 0, n = doc.getObjectCount(); i < n; i++) {
            MObject o = doc.getObject(i);
            if (o instanceof MChemicalStruct) {
                addGraph(b, ((MChemicalStruct) o).getMoleculeGraph().getGraphUnion());
            } else {
                for (int j = 0, m = o.getPointCount(); j < m; j++) {
                    addPoint(b, o.getPoint(j).getLocation());
                }
            }
        }
    }

    /** Gets the largest scale at which the box to show fits in the given size. */
    public double maxScale(Dimension d) {
        double w = bounds[2] - bounds[0];
        double h = bounds[3] - bounds[1];
        // A box of zero width or height sets no limit on that axis; if both are zero the result is
        // Double.MAX_VALUE.
        return Math.min(w > 0 ? d.width / w : Double.MAX_VALUE, h > 0 ? d.height / h : Double.MAX_VALUE);
    }

    /** Sets the offset so that the box to show is in the middle of the given size. */
    public void center(Dimension d) {
        // The box centre goes to the middle of the area. oy adds because y is flipped. For
        // example, x from -1 to 3 at scale 10 in a 200 px wide area gives ox = 100 - 10 = 90.
        ox = d.width / 2.0 - scale * (bounds[0] + bounds[2]) / 2;
        oy = d.height / 2.0 + scale * (bounds[1] + bounds[3]) / 2;
    }

    /** Gets the screen rectangle of molecules at a scale, with room for labels. */
    public Rectangle getBoundsFor(MoleculeGraph[] mols, double s) {
        double[] b = DrawingUtil.emptyBox();
        for (MoleculeGraph m : mols) {
            if (m != null) {
                addGraph(b, m.getGraphUnion());
            }
        }
        return toScreenRect(b, s);
    }

    /** Gets the screen rectangle of a document at a scale, with room for labels. */
    public Rectangle getBoundsFor(MDocument doc, double s) {
        double[] b = DrawingUtil.emptyBox();
        addObjects(b, doc);
        return toScreenRect(b, s);
    }

    private Rectangle toScreenRect(double[] b, double s) {
        // An empty box gives a zero size rectangle at the offset.
        if (b[0] > b[2]) {
            return new Rectangle((int) ox, (int) oy, 0, 0);
        }
        double m = margin();
        int x = (int) Math.floor(ox + s * (b[0] - m));
        // The top edge comes from the largest rotated y, because y is flipped.
        int y = (int) Math.floor(oy - s * (b[3] + m));
        return new Rectangle(x, y, (int) Math.ceil(s * (b[2] - b[0] + 2 * m)),
                (int) Math.ceil(s * (b[3] - b[1] + 2 * m)));
    }

    // --------------------------------------------------------------- painting

    /**
     * Paints a document: its molecules and graphics objects.
     * @param size if not null, the document's box (see {@link #setBoundsFor(MDocument)})
     * is placed in the middle of an area of this size
     */
    public void paintDocument(Graphics2D g, MDocument doc, Dimension size) {
        if (size != null) {
            setBoundsFor(doc);
            center(size);
        }
        common.setAntialiasing(g, true);
        boolean arrow = false;
        for (int i = 0, n = doc.getObjectCount(); i < n; i++) {
            // If the document has its own reaction arrow, molecules do not paint one of their own.
            arrow |= doc.getObject(i) instanceof MRArrow;
        }
        for (int i = 0, n = doc.getObjectCount(); i < n; i++) {
            MObject o = doc.getObject(i);
            if (o instanceof MChemicalStruct) {
                paintMolecule(g, ((MChemicalStruct) o).getMoleculeGraph(), !arrow);
            } else {
                Color own = o instanceof MTextBox ? ((MTextBox) o).getColor() : null;
                own = own != null ? own : colors.getForeground();
                paintObject(g, o, o.isSelected() ? colors.getSelectionColor() : own, 1);
            }
        }
    }

    /** Paints a document being moved or placed, half transparent. */
    public void paintFloatingObject(Graphics2D g, MDocument doc) {
        Composite old = g.getComposite();
        // The old composite is restored afterwards, so later painting is opaque again.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
        paintDocument(g, doc, null);
        g.setComposite(old);
    }

    private void paintObject(Graphics2D g, MObject o, Color c, double widthFactor) {
        GraphicsPresentationChooser.GraphicsPainter p = chooser.getGraphicsPainter(o.getClass());
        if (p != null) {
            Font f = o instanceof MTextBox ? ((MTextBox) o).getFont() : null;
            // A text box font is scaled from points to pixels at the current scale; every other
            // object uses the atom label font.
            f = f != null ? f.deriveFont((float) (f.getSize2D() * scale / MTextBox.POINTS_PER_UNIT)) : getLabelFont();
            p.paint(o, g, getGTransform(), scale * widthFactor, c, null, f);
        }
    }

    /**
     * Paints a molecule: bonds, atom labels, S-groups, R-group definitions
     * and, for a reaction, the plus signs and (if asked) the arrow.
     */
    public void paintMolecule(Graphics2D g, MoleculeGraph mg, boolean reactionArrow) {
        // When R-group definitions are hidden, only the root graph is painted, not the graph union
        // that includes the members.
        MoleculeGraph graph = !common.isRgDefinitionVisible() && mg instanceof RgMoleculeGraphIface
                ? ((RgMoleculeGraphIface) mg).getRootG() : mg.getGraphUnion();
        Font font = getLabelFont();
        FontRenderContext frc = g.getFontRenderContext();
        AtomLabeller al = new AtomLabeller(common);
        al.setMol(graph);
        al.setFont(font);
        int na = graph.getAtomCount();
        DPoint3[] sp = new DPoint3[na];
        for (int i = 0; i < na; i++) {
            sp[i] = screenPoint(graph.getAtom(i));
        }
        Color[] ac = atomColors(graph);
        // Rendering codes 2 and up (sticks, ball and stick, spacefill) use the 3D painter. Stereo
        // labels, S-groups and reaction signs below are painted in every style.
        if (common.getRendering() >= 2) {
            paint3D(g, graph, sp, ac, al, frc);
        } else {
            // Labels are laid out before any bond is drawn, because bond lines stop at the label
            // boxes.
            AtomLabeller.Label[] labels = new AtomLabeller.Label[na];
            for (int i = 0; i < na; i++) {
                // Only the x of the bond direction sum is used; it decides whether hydrogens and
                // reversed labels go to the left.
                labels[i] = al.layout(graph.getAtom(i), sp[i].x, sp[i].y, bondDirSum(graph, i, sp)[0], frc);
            }
            Map<MolBond, DPoint3> rings = ringCentres(graph, sp);
            LinePainter lp = new LinePainter(common, colors, getLineThickness(), getLineThicknessAsInt());
            int[] grinv = common.isGrinvVisible() ? Parity.invariantClasses(graph) : null;
            for (int i = 0, nb = graph.getBondCount(); i < nb; i++) {
                MolBond b = graph.getBond(i);
                int i1 = graph.indexOf(b.getAtom1()), i2 = graph.indexOf(b.getAtom2());
                if (i1 < 0 || i2 < 0) {
                    continue;
                }
                // The gap has to be painted before bond i is drawn; painting it afterwards would
                // erase bond i as well.
                paintCrossingGaps(g, graph, i, sp);
                // A bond takes the selection colour only when both of its atoms are selected.
                boolean sel = b.getAtom1().isSelected() && b.getAtom2().isSelected();
                Color c1 = sel ? colors.getSelectionColor() : ac[i1];
                Color c2 = sel ? colors.getSelectionColor() : ac[i2];
                drawBond(g, lp, b, sp[i1], sp[i2], box(labels[i1]), box(labels[i2]),
                        bondSide(graph, b, sp[i1], sp[i2], rings.get(b), sp), c1, c2);
            }
            for (int i = 0; i < na; i++) {
                MolAtom a = graph.getAtom(i);
                Color c = a.isSelected() ? colors.getSelectionColor() : ac[i];
                if (labels[i] != null) {
                    al.paint(g, labels[i], c);
                } else if (common.getRendering() == 1 || (a.isSelected() && a.getBondCount() == 0)) {
                    double r = Math.max(1.5, 1.2 * getLineThickness());
                    g.setColor(c);
                    g.fill(new Ellipse2D.Double(sp[i].x - r, sp[i].y - r, 2 * r, 2 * r));
                }
                paintAtomExtras(g, graph, i, sp, labels[i], font, c, grinv);
            }
        }
        paintStereoLabels(g, graph, sp, font);
        for (Molecule m : components(mg)) {
            for (int i = 0, n = m.getSgroupCount(); i < n; i++) {
                paintSgroup(g, m.getSgroup(i), font);
            }
        }
        if (common.isRgDefinitionVisible() && mg instanceof RgMolecule && !(mg instanceof RxnMolecule)) {
            paintRgroupDefinitions(g, (RgMolecule) mg, font);
        }
        if (mg instanceof RxnMolecule) {
            paintReactionSigns(g, (RxnMolecule) mg, font, reactionArrow);
        }
    }

    /**
     * Clears a gap in the bonds drawn before bond i (behind it) where bond i
     * crosses them, so that the bond order (Bring to Front, Send to Back)
     * shows.
     */
    private void paintCrossingGaps(Graphics2D g, MoleculeGraph graph, int i, DPoint3[] sp) {
        MolBond b = graph.getBond(i);
        DPoint3 p1 = sp[graph.indexOf(b.getAtom1())];
        DPoint3 p2 = sp[graph.indexOf(b.getAtom2())];
        double len = p1.distance2D(p2);
        // Only bonds drawn earlier (index below i) get a gap, so bond i shows in front of them.
        // Bonds that share an atom with bond i always meet it at an end, so they are skipped.
        for (int j = 0; j < i && len > 0; j++) {
            MolBond o = graph.getBond(j);
            int k1 = graph.indexOf(o.getAtom1()), k2 = graph.indexOf(o.getAtom2());
            if (k1 < 0 || k2 < 0 || o.getAtom1() == b.getAtom1() || o.getAtom1() == b.getAtom2()
                    || o.getAtom2() == b.getAtom1() || o.getAtom2() == b.getAtom2()
                    || !Line2D.linesIntersect(p1.x, p1.y, p2.x, p2.y, sp[k1].x, sp[k1].y, sp[k2].x, sp[k2].y)) {
                continue;
            }
            double dx = sp[k2].x - sp[k1].x, dy = sp[k2].y - sp[k1].y;
            // t is where the crossing lies along bond i, as a fraction from atom 1 (0) to atom 2
            // (1).
            double t = ((sp[k1].x - p1.x) * dy - (sp[k1].y - p1.y) * dx)
                    / ((p2.x - p1.x) * dy - (p2.y - p1.y) * dx);
            // Each half of the gap is three line widths, as a fraction of the bond length. With 2
            // px lines on a 60 px bond the gap is 0.1, so 12 px around the crossing are cleared
            // with a 12 px wide background stroke.
            double gap = 3 * getLineThickness() / len;
            Stroke old = g.getStroke();
            g.setColor(colors.getBackground());
            g.setStroke(new BasicStroke((float) (6 * getLineThickness())));
            g.draw(new Line2D.Double(p1.x + (t - gap) * (p2.x - p1.x), p1.y + (t - gap) * (p2.y - p1.y),
                    p1.x + (t + gap) * (p2.x - p1.x), p1.y + (t + gap) * (p2.y - p1.y)));
            g.setStroke(old);
        }
    }

    private static Rectangle2D box(AtomLabeller.Label l) {
        return l == null ? null : l.box;
    }

    /** The molecules whose S-groups are painted. */
    private List<Molecule> components(MoleculeGraph mg) {
        List<Molecule> list = new ArrayList<Molecule>();
        if (mg instanceof RxnMolecule) {
            RxnMolecule r = (RxnMolecule) mg;
            for (int role = 0; role < 3; role++) {
                for (int i = 0, n = r.getComponentCount(role); i < n; i++) {
                    list.add(r.getComponent(role, i));
                }
            }
        } else if (mg instanceof RgMolecule) {
            RgMolecule r = (RgMolecule) mg;
            list.add(r.getRoot());
            // R-group members are added only when definitions are visible.
            for (int i = 0; common.isRgDefinitionVisible() && i < r.getRgroupCount(); i++) {
                for (int j = 0, n = r.getRgroupMemberCount(i); j < n; j++) {
                    list.add(r.getRgroupMember(i, j));
                }
            }
        } else if (mg instanceof Molecule) {
            list.add((Molecule) mg);
        }
        return list;
    }

    /** Sum of the unit vectors (screen) from atom i to its neighbours in the graph. */
    private static double[] bondDirSum(MoleculeGraph graph, int i, DPoint3[] sp) {
        MolAtom a = graph.getAtom(i);
        double x = 0, y = 0;
        for (int k = 0, n = a.getBondCount(); k < n; k++) {
            int j = graph.indexOf(a.getLigand(k));
            if (j >= 0) {
                double dx = sp[j].x - sp[i].x, dy = sp[j].y - sp[i].y;
                double len = Math.hypot(dx, dy);
                // Ligands outside the graph and atoms at the same screen point are left out.
                if (len > 1e-9) {
                    x += dx / len;
                    y += dy / len;
                }
            }
        }
        return new double[] {x, y};
    }

    /** A free direction (screen, unit) around atom i, away from its bonds. */
    private static double[] freeDir(MoleculeGraph graph, int i, DPoint3[] sp) {
        double[] s = bondDirSum(graph, i, sp);
        double len = Math.hypot(s[0], s[1]);
        // A sum shorter than 0.1 means the bonds cancel out. An atom without bonds then gets the
        // down-right diagonal (y points down), and any other atom gets straight down.
        if (len < 0.1) {
            return graph.getAtom(i).getBondCount() == 0 ? new double[] {0.7071, 0.7071} : new double[] {0.0, 1.0};
        }
        // Otherwise the direction is opposite to where the bonds point.
        return new double[] {-s[0] / len, -s[1] / len};
    }

    // ----------------------------------------------------------------- colours

    /** Gets the colours of the atoms of a graph by the colour scheme. */
    private Color[] atomColors(MoleculeGraph graph) {
        int na = graph.getAtomCount();
        Color[] c = new Color[na];
        // Fragments are numbered only when the group scheme needs them.
        int[] frag = common.getColorScheme() == 3 ? fragments(graph) : null;
        for (int i = 0; i < na; i++) {
            c[i] = atomColor(graph.getAtom(i), frag != null ? frag[i] : 0);
        }
        return c;
    }

    /**
     * Gets the colour of an atom by the colour scheme: mono, CPK, shapely
     * (the residue colour of amino acid groups) or group (by fragment).
     */
    private Color atomColor(MolAtom a, int fragment) {
        int scheme = common.getColorScheme();
        if (scheme == 2) {
            Sgroup sg = a instanceof SgroupAtom ? ((SgroupAtom) a).getSgroup() : null;
            // For the shapely scheme, the group comes from the S-group atom itself, else from the
            // smallest S-group of the parent molecule. Atoms outside amino acid groups fall back
            // to element colours.
            if (sg == null && a.getParent() instanceof Molecule) {
                sg = ((Molecule) a.getParent()).findSmallestSgroupContaining(a);
            }
            Color res = sg instanceof AminoAcidSgroup ? ColorCollection.getResidueColor(sg.getSubscript()) : null;
            if (res != null) {
                return res;
            }
        }
        // The group scheme colours by fragment only and ignores the element.
        return scheme == 3 ? ColorCollection.getGroupColor(fragment) : elementColor(a.getAtno(), scheme != 0);
    }

    private Color elementColor(int z, boolean cpk) {
        boolean balls = common.getRendering() >= 2;
        // Special atoms, and outside the ball styles also carbon and hydrogen, use the foreground
        // colour.
        if (!cpk || z < 1 || z >= MolAtom.LIST || (!balls && (z == 6 || z == 1))) {
            return colors.getForeground();
        }
        // The second argument is true for the ball styles or on a dark background.
        return ColorCollection.getColor(z, balls || colors.isDarkBackground());
    }

    /** Numbers the connected fragments of a graph; gives each atom its fragment number. */
    private static int[] fragments(MoleculeGraph graph) {
        int na = graph.getAtomCount();
        int[] f = new int[na];
        Arrays.fill(f, -1);
        int nf = 0;
        // Each atom is marked before it is pushed, so it is pushed at most once and na slots are
        // enough. Fragments are numbered from 0 in order of their lowest atom index.
        int[] stack = new int[na];
        for (int s = 0; s < na; s++) {
            if (f[s] >= 0) {
                continue;
            }
            int top = 0;
            stack[top++] = s;
            f[s] = nf;
            while (top > 0) {
                MolAtom a = graph.getAtom(stack[--top]);
                for (int k = 0, n = a.getBondCount(); k < n; k++) {
                    int j = graph.indexOf(a.getLigand(k));
                    if (j >= 0 && f[j] < 0) {
                        f[j] = nf;
                        stack[top++] = j;
                    }
                }
            }
            nf++;
        }
        return f;
    }

    // ------------------------------------------------------------------ bonds

    /**
     * Maps each ring bond to the screen centre of the ring its double bond
     * line goes into: of the smallest set of smallest rings, the ring with
     * the most multiple bonds, then the smallest.
     */
    private static Map<MolBond, DPoint3> ringCentres(MoleculeGraph graph, DPoint3[] sp) {
        Map<MolBond, DPoint3> map = new IdentityHashMap<MolBond, DPoint3>();
        Map<MolBond, double[]> rank = new IdentityHashMap<MolBond, double[]>();
        boolean multiple = false;
        for (int i = 0, n = graph.getBondCount(); i < n && !multiple; i++) {
            multiple = graph.getBond(i).getType() != MolBond.SINGLE;
        }
        // With only single bonds there is no second line to place, so the ring search is skipped.
        if (!multiple) {
            return map;
        }
        // The SSSR indices are taken as indices into sp, i.e. atom indices of this graph.
        int[][] rings = graph.getSSSR();
        for (int[] ring : rings) {
            List<MolBond> bonds = new ArrayList<MolBond>();
            double cx = 0, cy = 0;
            int nmult = 0;
            for (int k = 0; k < ring.length; k++) {
                cx += sp[ring[k]].x;
                cy += sp[ring[k]].y;
                for (int l = k + 1; l < ring.length; l++) {
                    MolBond b = graph.getAtom(ring[k]).getBondTo(graph.getAtom(ring[l]));
                    if (b != null) {
                        bonds.add(b);
                        nmult += b.getType() == MolBond.DOUBLE || b.getType() == MolBond.AROMATIC ? 1 : 0;
                    }
                }
            }
            DPoint3 c = new DPoint3(cx / ring.length, cy / ring.length, 0);
            for (MolBond b : bonds) {
                double[] r = rank.get(b);
                // A bond shared by several rings goes to the ring with more double or aromatic
                // bonds; on a tie, to the smaller ring. A later ring replaces an earlier one only
                // if it ranks strictly higher.
                if (r == null || nmult > r[0] || (nmult == r[0] && ring.length < r[1])) {
                    rank.put(b, new double[] {nmult, ring.length});
                    map.put(b, c);
                }
            }
        }
        return map;
    }

    /**
     * Decides on which side of a bond the second line of a double bond goes:
     * 1 on the side of the bond's normal, -1 on the other, 0 in the middle.
     */
    private static int bondSide(MoleculeGraph graph, MolBond b, DPoint3 p1, DPoint3 p2, DPoint3 ring,
                                DPoint3[] sp) {
        if (ring != null) {
            return GeomUtil.side(p1, p2, ring);
        }
        int left = 0, right = 0;
        MolAtom[] ends = {b.getAtom1(), b.getAtom2()};
        for (MolAtom a : ends) {
            for (int k = 0, n = a.getBondCount(); k < n; k++) {
                MolAtom l = a.getLigand(k);
                int j = graph.indexOf(l);
                // The bond's own two atoms are not counted. On a tie, including a bond with no
                // other neighbours, 0 is returned and the double bond is drawn centred.
                if (l != ends[0] && l != ends[1] && j >= 0) {
                    int s = GeomUtil.side(p1, p2, sp[j]);
                    left += s > 0 ? 1 : 0;
                    right += s < 0 ? 1 : 0;
                }
            }
        }
        return left > right ? 1 : right > left ? -1 : 0;
    }

    /**
     * Draws a bond, for the editor's highlights of single bonds.
     * @param g the graphics
     * @param lp the line painter
     * @param mol the molecule of the bond
     * @param b the bond
     * @param mode {@link #BOND_NORMAL}, {@link #BOND_SELECTED} or {@link #BOND_CURRENT_COLOR}
     * @param al the labeller whose labels the bond lines stop at
     * @param doc the document of the molecule
     * @param side the side of the second line of a double bond, 1 on the
     * side of the normal (-dy, dx) of the screen vector (dx, dy) from atom 1
     * to atom 2, -1 on the other, 0 found from the neighbours
     * @param t the transformation to the screen, or null for this painter's
     */
    public void bondLine(Graphics2D g, LinePainter lp, MoleculeGraph mol, MolBond b, int mode,
                         AtomLabeller al, MDocument doc, int side, CTransform3D t) {
        MolAtom a1 = b.getAtom1(), a2 = b.getAtom2();
        DPoint3 p1 = a1.getLocation(), p2 = a2.getLocation();
        if (t != null) {
            t.transform(p1);
            t.transform(p2);
        } else {
            calcGP(p1);
            calcGP(p2);
        }
        MoleculeGraph graph = mol.getGraphUnion();
        DPoint3[] sp = new DPoint3[graph.getAtomCount()];
        for (int i = 0; i < sp.length; i++) {
            sp[i] = graph.getAtom(i).getLocation();
            if (t != null) {
                t.transform(sp[i]);
            } else {
                calcGP(sp[i]);
            }
        }
        int i1 = graph.indexOf(a1), i2 = graph.indexOf(a2);
        // The labeller's font is reset to the current label font so that the boxes match the
        // scale.
        al.setFont(getLabelFont());
        FontRenderContext frc = g.getFontRenderContext();
        double dx = p2.x - p1.x;
        // For an atom outside the graph union, the bond itself gives the direction: toward the
        // other atom.
        AtomLabeller.Label l1 = al.layout(a1, p1.x, p1.y, i1 >= 0 ? bondDirSum(graph, i1, sp)[0] : dx, frc);
        AtomLabeller.Label l2 = al.layout(a2, p2.x, p2.y, i2 >= 0 ? bondDirSum(graph, i2, sp)[0] : -dx, frc);
        if (side == 0) {
            // Side 0 is resolved from the neighbours; ring centres are not used here.
            side = bondSide(graph, b, p1, p2, null, sp);
        }
        Color c1, c2;
        if (mode == BOND_CURRENT_COLOR) {
            c1 = c2 = g.getColor();
        } else if (mode == BOND_SELECTED) {
            c1 = c2 = colors.getSelectionColor();
        } else {
            // The fragment is 0, so the group scheme gives every atom the colour of the first
            // fragment here.
            c1 = atomColor(a1, 0);
            c2 = atomColor(a2, 0);
        }
        drawBond(g, lp, b, p1, p2, box(l1), box(l2), side, c1, c2);
    }

    /** Draws the lines of a bond between two screen points, stopping at the label boxes. */
    private void drawBond(Graphics2D g, LinePainter lp, MolBond b, DPoint3 p1, DPoint3 p2,
                          Rectangle2D r1, Rectangle2D r2, int side, Color c1, Color c2) {
        double len = Math.hypot(p2.x - p1.x, p2.y - p1.y);
        if (len < 1e-6) {
            return;
        }
        lp.setColors(c1, c2);
        int flags = b.getFlags();
        int type = b.getType();
        // The line spacing is at least two line widths, and the wedge width is at least three line
        // widths and 1.2 spacings. Spacing 0.18 at scale 28 with 1.4 px lines gives d = 5.04 and w
        // = 6.05.
        double d = Math.max(2 * getLineThickness(), common.getBondSpacing() * scale);
        double w = Math.max(3 * getLineThickness(), 1.2 * d);
        double[] n = LinePainter.normal(p1.x, p1.y, p2.x, p2.y, 1);
        double[] s = clip(p1.x, p1.y, p2.x, p2.y, r1, r2);
        boolean in3D = b.getParent() instanceof Molecule && ((Molecule) b.getParent()).getDim() == 3; // no wedges
        // Wedges are drawn only for single bonds with stereo flags, and only if something of the
        // bond is left after clipping at the labels. Stereo values other than UP and DOWN are
        // drawn as a wavy line at half width.
        if (s != null && type == MolBond.SINGLE && (flags & MolBond.STEREO1_MASK) != 0 && !in3D) {
            int stereo = flags & MolBond.STEREO1_MASK;
            if (stereo == MolBond.UP) {
                lp.wedge(g, s[0], s[1], s[2], s[3], w);
            } else if (stereo == MolBond.DOWN) {
                if (common.isDownWedge()) {
                    // The down wedge option swaps the ends of the hashed wedge.
                    lp.hashedWedge(g, s[2], s[3], s[0], s[1], w);
                } else {
                    lp.hashedWedge(g, s[0], s[1], s[2], s[3], w);
                }
            } else {
                lp.wavy(g, s[0], s[1], s[2], s[3], w / 2);
            }
        } else if (s != null && b.isHashed()) {
            lp.hashed(g, s[0], s[1], s[2], s[3], w);
        } else if (s != null && type == MolBond.COORDINATE) {
            lp.arrow(g, s[0], s[1], s[2], s[3], Math.max(4, 1.5 * d));
        } else if (type == MolBond.DOUBLE && (flags & MolBond.CTUMASK) == (MolBond.CIS | MolBond.TRANS)) {
            double h = d / 2;
            drawLine(g, lp, p1.x + n[0] * h, p1.y + n[1] * h, p2.x - n[0] * h, p2.y - n[1] * h, r1, r2, false);
            drawLine(g, lp, p1.x - n[0] * h, p1.y - n[1] * h, p2.x + n[0] * h, p2.y + n[1] * h, r1, r2, false);
        } else if (type == MolBond.DOUBLE || type == MolBond.AROMATIC || type == MolBond.SINGLE_OR_DOUBLE
                || type == MolBond.SINGLE_OR_AROMATIC || type == MolBond.DOUBLE_OR_AROMATIC) {
            boolean dash2 = type != MolBond.DOUBLE;
            // Side 0 means the bond has no preferred side: two lines at plus and minus half the
            // spacing. The first is dashed for S/D and S/A, the second for every type other than
            // plain double.
            if (side == 0) {
                double h = d / 2;
                drawLine(g, lp, p1.x + n[0] * h, p1.y + n[1] * h, p2.x + n[0] * h, p2.y + n[1] * h, r1, r2,
                        type == MolBond.SINGLE_OR_DOUBLE || type == MolBond.SINGLE_OR_AROMATIC);
                drawLine(g, lp, p1.x - n[0] * h, p1.y - n[1] * h, p2.x - n[0] * h, p2.y - n[1] * h, r1, r2, dash2);
            } else {
                drawLine(g, lp, p1.x, p1.y, p2.x, p2.y, r1, r2,
                        type == MolBond.SINGLE_OR_DOUBLE || type == MolBond.SINGLE_OR_AROMATIC);
                // At an end without a label the inner line of the double bond is shortened by the
                // spacing, but by at most a quarter of the bond. With d = 5 on a 40 px bond it
                // loses 5 px at each end. Ends with a label are already cut by the box.
                double f1 = r1 == null ? Math.min(0.25, d / len) : 0;
                double f2 = r2 == null ? Math.min(0.25, d / len) : 0;
                double ex = p2.x - p1.x, ey = p2.y - p1.y;
                drawLine(g, lp, p1.x + f1 * ex + side * n[0] * d, p1.y + f1 * ey + side * n[1] * d,
                        p2.x - f2 * ex + side * n[0] * d, p2.y - f2 * ey + side * n[1] * d, r1, r2, dash2);
            }
            if (s != null && b.isBold()) {
                lp.thickLine(g, s[0], s[1], s[2], s[3], 3 * getLineThickness());
            }
        } else if (type == MolBond.TRIPLE) {
            drawLine(g, lp, p1.x, p1.y, p2.x, p2.y, r1, r2, false);
            drawLine(g, lp, p1.x + n[0] * d, p1.y + n[1] * d, p2.x + n[0] * d, p2.y + n[1] * d, r1, r2, false);
            drawLine(g, lp, p1.x - n[0] * d, p1.y - n[1] * d, p2.x - n[0] * d, p2.y - n[1] * d, r1, r2, false);
        } else if (s != null && b.isBold()) {
            lp.thickLine(g, s[0], s[1], s[2], s[3], 3 * getLineThickness());
        } else {
            drawLine(g, lp, p1.x, p1.y, p2.x, p2.y, r1, r2, type == 0 || type == MolBond.ANY);
        }
        // Reacting centre codes 1 to 5 select a row of CENTRE_MARKS; any other code draws no mark.
        int rc = (flags & MolBond.REACTING_CENTER_MASK) >> 12;
        double mx = (p1.x + p2.x) / 2, my = (p1.y + p2.y) / 2; // along the bond: (n[1], -n[0])
        for (int k = 0; rc >= 1 && rc <= CENTRE_MARKS.length && k < CENTRE_MARKS[rc - 1].length; k++) {
            double[] m = CENTRE_MARKS[rc - 1][k];
            // Each mark point is along × (n[1], -n[0]) + across × (n[0], n[1]), scaled by the
            // spacing and measured from the middle of the bond.
            lp.line(g, mx + (m[0] * n[1] + m[1] * n[0]) * d, my + (m[1] * n[1] - m[0] * n[0]) * d,
                    mx + (m[2] * n[1] + m[3] * n[0]) * d, my + (m[3] * n[1] - m[2] * n[0]) * d);
        }
        String q = bondQueryText(b, type);
        if ((flags & MolBond.STEREO_CARE) != 0) {
            // A stereo care flag adds "SS" after the query text, or stands alone if there is none.
            q = q == null ? "SS" : q + " SS";
        }
        if (q != null) {
            Font f = getLabelFont();
            g.setFont(f.deriveFont(f.getSize2D() * 0.6f));
            g.setColor(colors.getLabelColor());
            // The query text sits 1.5 spacings on the normal's side of the middle of the bond; the
            // bond length below goes 2 spacings on the other side.
            g.drawString(q, (float) ((p1.x + p2.x) / 2 + n[0] * d * 1.5), (float) ((p1.y + p2.y) / 2 + n[1] * d * 1.5));
        }
        if (common.isBondLengthVisible()) {
            Font f = getLabelFont();
            g.setFont(f.deriveFont(f.getSize2D() * 0.6f));
            g.setColor(colors.getLabelColor());
            String t = String.format("%.2f", b.getLength());
            g.drawString(t, (float) ((p1.x + p2.x) / 2 - n[0] * d * 2), (float) ((p1.y + p2.y) / 2 - n[1] * d * 2));
        }
    }

    /**
     * The reacting centre marks on a bond, by the code 1 to 5 of its flag
     * (centre #, not centre x, no change a diamond, make or break two bars,
     * change order one bar): segments {along, across, along, across} from the
     * middle of the bond, in bond spacings.
     */
    private static final double[][][] CENTRE_MARKS = {
        {{-0.7, -1.6, -0.7, 1.6}, {0.7, -1.6, 0.7, 1.6}, {-1.6, -0.8, 1.6, -0.8}, {-1.6, 0.8, 1.6, 0.8}},
        {{-0.8, -1.2, 0.8, 1.2}, {-0.8, 1.2, 0.8, -1.2}},
        {{-1, 0, 0, 1.2}, {0, 1.2, 1, 0}, {1, 0, 0, -1.2}, {0, -1.2, -1, 0}},
        {{-0.3, -1.2, -0.3, 1.2}, {0.3, -1.2, 0.3, 1.2}},
        {{0, -1.2, 0, 1.2}},
    };

    private static String bondQueryText(MolBond b, int type) {
        String q = b.getQuerystr();
        if (q != null && q.length() > 0) {
            return q;
        }
        return type == MolBond.SINGLE_OR_DOUBLE ? "S/D" : type == MolBond.SINGLE_OR_AROMATIC ? "S/A"
                : type == MolBond.DOUBLE_OR_AROMATIC ? "D/A" : null;
    }

    private void drawLine(Graphics2D g, LinePainter lp, double x1, double y1, double x2, double y2,
                          Rectangle2D r1, Rectangle2D r2, boolean dashed) {
        double[] s = clip(x1, y1, x2, y2, r1, r2);
        if (s == null) {
            return;
        }
        if (dashed) {
            lp.dashed(g, s[0], s[1], s[2], s[3]);
        } else {
            lp.line(g, s[0], s[1], s[2], s[3]);
        }
    }

    /** Cuts a segment at the label boxes of its ends; null if nothing is left. */
    private static double[] clip(double x1, double y1, double x2, double y2, Rectangle2D r1, Rectangle2D r2) {
        double t1 = DrawingUtil.clipStart(x1, y1, x2, y2, r1);
        double t2 = DrawingUtil.clipStart(x2, y2, x1, y1, r2);
        // If the two label cuts meet or overlap, nothing of the segment is left and null is
        // returned. Cuts of 0.3 and 0.25 keep the part from 0.3 to 0.75.
        if (t1 + t2 >= 1) {
            return null;
        }
        double dx = x2 - x1, dy = y2 - y1;
        return new double[] {x1 + t1 * dx, y1 + t1 * dy, x2 - t2 * dx, y2 - t2 * dy};
    }

    // ------------------------------------------------------------ atom extras

    /**
     * Paints what goes around an atom: valence error mark, lone pairs,
     * atom number, graph invariant (if grinv is not null), ligand orders,
     * attachment point orders, atom properties.
     */
    private void paintAtomExtras(Graphics2D g, MoleculeGraph graph, int i, DPoint3[] sp,
                                 AtomLabeller.Label l, Font font, Color c, int[] grinv) {
        MolAtom a = graph.getAtom(i);
        double fs = font.getSize2D();
        double x = sp[i].x, y = sp[i].y;
        Font small = font.deriveFont((float) (fs * 0.6));
        double[] free = freeDir(graph, i, sp);
        if (common.isValenceErrorVisible() && a.hasValenceError()) {
            g.setColor(colors.getErrorColor());
            Stroke old = g.getStroke();
            g.setStroke(new BasicStroke(1f));
            if (l != null && l.box != null) {
                double yy = l.box.getMaxY();
                GeneralPath p = new GeneralPath();
                p.moveTo(l.box.getMinX(), yy);
                // A zigzag under the label box in steps of a quarter font size, with points an
                // eighth of a font size deep. Without a label, a circle one font size wide is
                // drawn instead.
                for (double xx = l.box.getMinX(); xx < l.box.getMaxX(); xx += fs / 4) {
                    p.lineTo(xx + fs / 8, yy + fs / 8);
                    p.lineTo(xx + fs / 4, yy);
                }
                g.draw(p);
            } else {
                g.draw(new Ellipse2D.Double(x - fs / 2, y - fs / 2, fs, fs));
            }
            g.setStroke(old);
        }
        if (common.isLonePairsVisible()) {
            paintLonePairs(g, graph, i, sp, l, fs, c);
        }
        g.setFont(small);
        if (common.isAtomNumbersVisible() && common.getAtomNumberingType() != 0) {
            g.setColor(colors.getLabelColor());
            // Atom numbers start at 1.
            drawCentered(g, String.valueOf(i + 1), x + free[0] * fs, y + free[1] * fs, small);
        }
        if (grinv != null) {
            // When atom numbers are also shown, the invariant is pushed out to 1.9 font sizes so
            // the two do not overlap; stereo labels do the same.
            double k = common.isAtomNumbersVisible() ? 1.9 : 1.0;
            g.setColor(colors.getLabelColor());
            drawCentered(g, String.valueOf(grinv[i] + 1), x + free[0] * fs * k, y + free[1] * fs * k, small);
        }
        if (a.getAtno() == MolAtom.RGROUP && a.getBondCount() > 1) {
            paintLigandOrders(g, a, graph, i, sp, fs, small);
        }
        int apo = a.getRgroupAttachmentPointOrder();
        if (apo <= 0 && common.isAttachmentPointsVisible()) {
            apo = a.getAttach();
        }
        if (apo > 0) {
            g.setColor(colors.getLabelColor());
            // Attachment order 3 is written as "1,2".
            String t = apo == 3 ? "1,2" : String.valueOf(apo);
            // Attachment orders go a quarter turn from the free direction, and atom properties
            // below go a quarter turn the other way.
            drawCentered(g, t, x - free[1] * fs * 0.8, y + free[0] * fs * 0.8, small);
        }
        String p = atomProperties(a);
        if (p.length() > 0) {
            g.setColor(colors.getLabelColor());
            drawCentered(g, p, x + free[1] * fs * 0.9, y - free[0] * fs * 0.9, small);
        }
    }

    /**
     * Enhanced stereo group ("abs" only if absolute labels are visible),
     * query properties (such as "s2"), and if atom properties are visible:
     * reaction stereo, link node repetitions and extra label.
     */
    String atomProperties(MolAtom a) {
        StringBuilder sb = new StringBuilder();
        int st = a.getStereoGroupType();
        // Stereo group type 1 writes "abs" only if that option is on; type 2 writes "or" and type
        // 3 writes "&", each followed by the group number.
        if (st == 1 && common.isAbsLabelVisible()) {
            sb.append("abs");
        } else if (st == 2 || st == 3) {
            sb.append(st == 2 ? "or" : "&").append(a.getStereoGroupNumber());
        }
        for (String q : a.getQPropNameSet() != null ? a.getQPropNameSet() : new ArrayList<String>()) {
            sb.append(sb.length() > 0 ? " " : "").append(q).append(a.getQPropAsInt(q));
        }
        // Query properties are always written; the rest only when atom properties are visible.
        if (!common.isAtomPropertiesVisible()) {
            return sb.toString();
        }
        int rs = a.getReactionStereo();
        if (rs == 1 || rs == 2) {
            sb.append(sb.length() > 0 ? " " : "").append(rs == 1 ? "Inv" : "Ret");
        }
        if (a.getMaxRepetitions() > 0) {
            // Repetitions are written as "min-max", only when the maximum is above 0.
            sb.append(sb.length() > 0 ? " " : "").append(a.getMinRepetitions()).append('-')
                    .append(a.getMaxRepetitions());
        }
        String e = a.getExtraLabel();
        if (e != null && e.length() > 0) {
            sb.append(sb.length() > 0 ? " " : "").append(e);
        }
        return sb.toString();
    }

    /** Writes the ligand orders of an R atom at its bonds; marks missing or repeated orders. */
    private void paintLigandOrders(Graphics2D g, MolAtom a, MoleculeGraph graph, int i, DPoint3[] sp,
                                   double fs, Font small) {
        boolean error = false;
        // The array has size bondCount + 1 so that order n can be used as an index.
        boolean[] seen = new boolean[a.getBondCount() + 1];
        for (int k = 0, n = a.getBondCount(); k < n; k++) {
            MolAtom lig = a.getLigand(k);
            int ord = a.getLigandOrder(lig);
            // A bad order is one outside 1..n or one that repeats. With n bonds and all orders in
            // range, a missing order implies a repeated one, so this test also catches gaps. For
            // example, two bonds with orders 1 and 1 give an error.
            if (ord < 1 || ord > n || seen[ord]) {
                error = true;
            } else {
                seen[ord] = true;
            }
            int j = graph.indexOf(lig);
            if (common.isLigandOrderVisible() && ord > 0 && j >= 0) {
                double dx = sp[j].x - sp[i].x, dy = sp[j].y - sp[i].y;
                double len = Math.max(1e-9, Math.hypot(dx, dy));
                g.setColor(colors.getLabelColor());
                drawCentered(g, String.valueOf(ord), sp[i].x + dx / len * fs - dy / len * fs * 0.6,
                        sp[i].y + dy / len * fs + dx / len * fs * 0.6, small);
            }
        }
        if (error && common.isLigandErrorVisible()) {
            g.setColor(colors.getErrorColor());
            g.draw(new Ellipse2D.Double(sp[i].x - fs * 0.8, sp[i].y - fs * 0.8, fs * 1.6, fs * 1.6));
        }
    }

    /**
     * Gets the number of lone pairs of an atom: its electron property if it
     * has one or it was set (0 included), else from the valence electrons of
     * a main group element, the charge, the bonds, hydrogens and radical
     * electrons.
     */
    public static int getLonePairCount(MolAtom a) {
        int ep = a.getElectronProp();
        // An electron property above 0 is returned as it is. So is 0, if lone pairs were set
        // explicitly.
        if (ep > 0 || a.hasExplicitLonePairs()) {
            return ep;
        }
        int ve = valenceElectrons(a.getAtno());
        if (ve < 0) {
            return 0;
        }
        double bonds = 0;
        for (int k = 0, n = a.getBondCount(); k < n; k++) {
            int t = a.getBond(k).getType();
            // Bond weights: type 2 counts 2, type 3 counts 3, type 4 counts 1.5, type 9 counts 0,
            // any other type counts 1. The total is rounded up.
            bonds += t == 2 ? 2 : t == 3 ? 3 : t == 4 ? 1.5 : t == 9 ? 0 : 1;
        }
        int free = ve - a.getCharge() - (int) Math.ceil(bonds) - a.getImplicitHcount() - a.getRadicalCount();
        // For example, the oxygen of water gives 6 - 0 - 0 - 2 - 0 = 4 free electrons, so 2 pairs.
        // Odd counts round down (5 gives 2), and the result is kept between 0 and 4.
        return Math.max(0, Math.min(4, free / 2));
    }

    /** Valence electrons of a main group element, -1 for others. */
    private static int valenceElectrons(int z) {
        int[] noble = {0, 2, 10, 18, 36, 54, 86};
        for (int p = 1; p < noble.length; p++) {
            int prev = noble[p - 1];
            if (z > prev && z <= noble[p]) {
                int k = z - prev;
                // In periods 1 to 3 every element counts its place in the period; in later periods
                // only the first two do. For example z = 10 gives 8 and z = 20 gives 2.
                if (p <= 3 || k <= 2) {
                    return k;
                }
                int tail = noble[p] - z;
                // In later periods the last six places before the noble gas give 8 minus the
                // distance, so z = 35 gives 7. Others, such as z = 26, give -1. Numbers above 86
                // also give -1.
                return tail < 6 ? 8 - tail : -1;
            }
        }
        return -1;
    }

    private void paintLonePairs(Graphics2D g, MoleculeGraph graph, int i, DPoint3[] sp,
                                AtomLabeller.Label l, double fs, Color c) {
        MolAtom a = graph.getAtom(i);
        int n = getLonePairCount(a);
        if (n == 0) {
            return;
        }
        List<Double> used = new ArrayList<Double>();
        for (int k = 0; k < a.getBondCount(); k++) {
            int j = graph.indexOf(a.getLigand(k));
            if (j >= 0) {
                used.add(Math.atan2(sp[j].y - sp[i].y, sp[j].x - sp[i].x));
            }
        }
        // Pairs sit on an ellipse: wide enough to clear the label box horizontally, 0.65 font size
        // vertically.
        double rx = l != null && l.box != null ? l.box.getWidth() / 2 + 0.15 * fs : 0.4 * fs;
        double ry = 0.65 * fs;
        double r = 0.08 * fs;
        g.setColor(c);
        for (int p = 0; p < n; p++) {
            double best = 0, bestScore = -1;
            for (int k = 0; k < 8; k++) {
                // Eight candidate directions in 45 degree steps, starting straight up on the
                // screen (y points down).
                double ang = -Math.PI / 2 + k * Math.PI / 4;
                double score = Math.PI;
                for (double u : used) {
                    double diff = Math.abs(Math.IEEEremainder(ang - u, 2 * Math.PI));
                    score = Math.min(score, diff);
                }
                // Each pair goes to the candidate farthest from every bond and every pair placed
                // before it. Ties keep the earlier candidate, so on an atom without bonds the
                // first pair goes on top.
                if (score > bestScore + 1e-9) {
                    bestScore = score;
                    best = ang;
                }
            }
            used.add(best);
            double cx = sp[i].x + Math.cos(best) * rx, cy = sp[i].y + Math.sin(best) * ry;
            double px = -Math.sin(best) * 0.15 * fs, py = Math.cos(best) * 0.15 * fs;
            g.fill(new Ellipse2D.Double(cx + px - r, cy + py - r, 2 * r, 2 * r));
            g.fill(new Ellipse2D.Double(cx - px - r, cy - py - r, 2 * r, 2 * r));
        }
    }

    /** Paints the R/S labels of stereo centres and the E/Z labels of double bonds. */
    private void paintStereoLabels(Graphics2D g, MoleculeGraph graph, DPoint3[] sp, Font font) {
        int cs = common.getChiralitySupport();
        double fs = font.getSize2D();
        Font small = font.deriveFont((float) (fs * 0.7));
        g.setColor(colors.getLabelColor());
        if (cs > 0) {
            for (int i = 0, n = graph.getAtomCount(); i < n; i++) {
                MolAtom a = graph.getAtom(i);
                // Chirality support 1 labels only selected atoms; above 1 labels all atoms.
                if (cs == 1 && !a.isSelected()) {
                    continue;
                }
                int ch = graph.getChirality(i);
                // Chirality 8 is written as R and 16 as S; other values get no label.
                if (ch == 8 || ch == 16) {
                    double[] f = freeDir(graph, i, sp);
                    double k = common.isAtomNumbersVisible() ? 1.9 : 1.0;
                    drawCentered(g, ch == 8 ? "(R)" : "(S)", sp[i].x + f[0] * fs * k, sp[i].y + f[1] * fs * k, small);
                }
            }
        }
        if (common.isEzVisible()) {
            for (int i = 0, n = graph.getBondCount(); i < n; i++) {
                MolBond b = graph.getBond(i);
                int ez = b.getType() == MolBond.DOUBLE ? graph.getEZ(b) : 0;
                int i1 = graph.indexOf(b.getAtom1()), i2 = graph.indexOf(b.getAtom2());
                if ((ez == 1 || ez == 2) && i1 >= 0 && i2 >= 0) {
                    double[] nn = LinePainter.normal(sp[i1].x, sp[i1].y, sp[i2].x, sp[i2].y, fs);
                    drawCentered(g, ez == 1 ? "(E)" : "(Z)", (sp[i1].x + sp[i2].x) / 2 - nn[0],
                            (sp[i1].y + sp[i2].y) / 2 - nn[1], small);
                }
            }
        }
    }

    private static void drawCentered(Graphics2D g, String s, double x, double y, Font f) {
        g.setFont(f);
        Rectangle2D r = f.getStringBounds(s, g.getFontRenderContext());
        // The baseline 0.36 font size below the point puts the middle of capital letters roughly
        // on the point; AtomLabeller uses the same offset.
        g.drawString(s, (float) (x - r.getWidth() / 2), (float) (y + f.getSize2D() * 0.36));
    }

    // --------------------------------------------------------------- 3D styles

    /** Paints sticks, ball and stick or spacefill, the atoms farthest first. */
    private void paint3D(Graphics2D g, MoleculeGraph graph, DPoint3[] sp, Color[] ac, AtomLabeller al,
                         FontRenderContext frc) {
        int rendering = common.getRendering();
        int na = graph.getAtomCount();
        Integer[] order = new Integer[na];
        for (int i = 0; i < na; i++) {
            order[i] = i;
        }
        final DPoint3[] p = sp;
        // Atoms are painted in ascending screen z, so later atoms cover earlier ones. All bonds
        // are painted first, under every ball.
        Arrays.sort(order, (x, y) -> Double.compare(p[x].z, p[y].z));
        double stick = rendering == 2 ? getLineThickness() : getLineThickness() * 0.6;
        LinePainter lp = new LinePainter(common, colors, stick, (int) Math.max(1, Math.round(stick)));
        // Spacefill (4) paints no bonds.
        if (rendering != 4) {
            for (int i = 0, nb = graph.getBondCount(); i < nb; i++) {
                MolBond b = graph.getBond(i);
                int i1 = graph.indexOf(b.getAtom1()), i2 = graph.indexOf(b.getAtom2());
                if (i1 >= 0 && i2 >= 0) {
                    boolean sel = b.getAtom1().isSelected() && b.getAtom2().isSelected();
                    lp.setColors(sel ? colors.getSelectionColor() : ac[i1], sel ? colors.getSelectionColor() : ac[i2]);
                    lp.thickLine(g, sp[i1].x, sp[i1].y, sp[i2].x, sp[i2].y, stick);
                }
            }
        }
        Font font = getLabelFont();
        for (int k = 0; k < na; k++) {
            int i = order[k];
            MolAtom a = graph.getAtom(i);
            Color c = a.isSelected() ? colors.getSelectionColor() : ac[i];
            // Ball and stick example: ball radius 0.5 on carbon gives 0.3 × 0.5 × 2 × 1.0 = 0.3 Å,
            // 8.4 px at scale 28. Spacefill uses vdwRadius.
            double r = rendering == 2 ? stick / 2 : scale * (rendering == 3 ? 0.3 * common.getBallRadius() * 2
                    * radiusFactor(a.getAtno()) : vdwRadius(a.getAtno()));
            // In stick style only atoms without bonds get a dot of half the stick width; bonded
            // atoms are shown by their sticks alone.
            if (rendering == 2 && a.getBondCount() > 0) {
                continue;
            }
            Ellipse2D e = new Ellipse2D.Double(sp[i].x - r, sp[i].y - r, 2 * r, 2 * r);
            // The gradient is used only at display quality above 0 and on balls wider than 2 px in
            // radius.
            if (common.getDispQuality() > 0 && r > 2) {
                g.setPaint(new RadialGradientPaint(new Point2D.Double(sp[i].x - r / 3, sp[i].y - r / 3),
                        (float) (1.3 * r), new float[] {0f, 1f}, new Color[] {Color.white, c.darker()},
                        MultipleGradientPaint.CycleMethod.NO_CYCLE));
            } else {
                g.setColor(c);
            }
            g.fill(e);
            String sym = common.isAtomSymbolsVisible() ? al.getSymbol(a) : null;
            // No symbols on carbon atoms or in stick style.
            if (sym != null && rendering != 2 && a.getAtno() != 6) {
                g.setColor(colors.getForeground());
                drawCentered(g, sym, sp[i].x, sp[i].y, font);
            }
        }
    }

    /** Ball size of an element relative to carbon. */
    private static double radiusFactor(int z) {
        return z == 1 ? 0.6 : z <= 10 ? 1.0 : z <= 18 ? 1.3 : 1.5;
    }

    /** Van der Waals radius (Angstroms), by element where common, else by period. */
    private static double vdwRadius(int z) {
        switch (z) {
            case 1: return 1.1;
            case 6: return 1.7;
            case 7: return 1.55;
            case 8: return 1.52;
            case 9: return 1.47;
            case 15: return 1.8;
            case 16: return 1.8;
            case 17: return 1.75;
            case 35: return 1.85;
            case 53: return 1.98;
            default: return z <= 10 ? 1.6 : z <= 18 ? 1.8 : 2.0;
        }
    }

    // --------------------------------------------------- S-groups and R-groups

    /** Paints an S-group: brackets with their labels, or the data of a data S-group. */
    private void paintSgroup(Graphics2D g, Sgroup sg, Font font) {
        int type = sg.getType();
        double fs = font.getSize2D();
        Font small = font.deriveFont((float) (fs * 0.75));
        if (sg instanceof DataSgroup) {
            paintData(g, (DataSgroup) sg, small);
            return;
        }
        // Data S-groups are handled above whatever their type. Types 0 and 14 and groups without
        // atoms get no brackets.
        if (type == 0 || type == 14 || sg.getAtomCount() == 0) {
            return;
        }
        Color c = colors.getForeground();
        List<?> brackets = sg.getBrackets();
        double rx, ty, by;
        if (brackets != null && !brackets.isEmpty()) {
            double[] b = DrawingUtil.emptyBox();
            for (Object o : brackets) {
                MBracket br = (MBracket) o;
                paintObject(g, br, c, 1);
                for (int i = 0; i < br.getPointCount(); i++) {
                    DPoint3 p = br.getPoint(i).getLocation();
                    calcGP(p);
                    DrawingUtil.addToBox(b, p);
                }
            }
            // The label is placed by the screen box of the bracket points, not by the atoms.
            rx = b[2];
            ty = b[1];
            by = b[3];
        } else {
            Rectangle2D r = atomBox(sg.getAtomArray(), 0.5 * fs);
            // Without stored brackets, hooked brackets are drawn around the atoms, 0.5 font size
            // out, with hooks 0.4 font size long.
            double hook = 0.4 * fs;
            GeneralPath p = new GeneralPath();
            p.moveTo(r.getMinX() + hook, r.getMinY());
            p.lineTo(r.getMinX(), r.getMinY());
            p.lineTo(r.getMinX(), r.getMaxY());
            p.lineTo(r.getMinX() + hook, r.getMaxY());
            p.moveTo(r.getMaxX() - hook, r.getMinY());
            p.lineTo(r.getMaxX(), r.getMinY());
            p.lineTo(r.getMaxX(), r.getMaxY());
            p.lineTo(r.getMaxX() - hook, r.getMaxY());
            Stroke old = g.getStroke();
            g.setStroke(new BasicStroke((float) getLineThickness()));
            g.setColor(c);
            g.draw(p);
            g.setStroke(old);
            rx = r.getMaxX();
            ty = r.getMinY();
            by = r.getMaxY();
        }
        g.setColor(c);
        g.setFont(small);
        String sub = sg.getSubscript();
        if (sub == null || sub.length() == 0) {
            sub = defaultSgroupLabel(type, sg.getSubType());
        }
        if (sub != null) {
            g.drawString(sub, (float) (rx + 0.2 * fs), (float) (by + 0.2 * fs));
        }
        String sup = null;
        if (sg instanceof RepeatingUnitSgroup) {
            int conn = ((RepeatingUnitSgroup) sg).getConnectivity();
            // Only connectivity 1 gets a superscript.
            sup = conn == 1 ? "hh" : null;
        }
        if (sup != null) {
            g.drawString(sup, (float) (rx + 0.2 * fs), (float) (ty + 0.5 * fs));
        }
    }

    /** The bracket label of an S-group type that has no subscript. */
    private static String defaultSgroupLabel(int type, int subType) {
        switch (type) {
            case 2: return "n";
            case 3: return "mon";
            case 4: return "mer";
            // Type 5 labels by subtype: 1 "alt", 2 "ran", 3 "blk", anything else "co".
            case 5: return subType == 1 ? "alt" : subType == 2 ? "ran" : subType == 3 ? "blk" : "co";
            case 6: return "xl";
            case 7: return "mod";
            case 8: return "mix";
            case 9: return "f";
            case 11: return "any";
            case 12: return "gen";
            case 13: return "c";
            case 15: return "grf";
            default: return null;
        }
    }

    /** Screen box of atoms, grown by a margin. */
    private Rectangle2D atomBox(MolAtom[] atoms, double margin) {
        double[] b = DrawingUtil.emptyBox();
        for (MolAtom a : atoms) {
            DPoint3 p = a.getLocation();
            calcGP(p);
            DrawingUtil.addToBox(b, p);
        }
        if (b[0] > b[2]) {
            // Without atoms the box is a zero rectangle at the offset.
            return new Rectangle2D.Double(ox, oy, 0, 0);
        }
        return new Rectangle2D.Double(b[0] - margin, b[1] - margin, b[2] - b[0] + 2 * margin,
                b[3] - b[1] + 2 * margin);
    }

    /**
     * Paints the value of a data S-group, with its units if they are shown,
     * at its absolute place or below its atoms.
     */
    private void paintData(Graphics2D g, DataSgroup sg, Font f) {
        String data = sg.getData();
        if (data == null || data.length() == 0) {
            return;
        }
        if (sg.isUnitDisplayed() && sg.getUnits() != null && sg.getUnits().length() > 0) {
            data += " " + sg.getUnits();
        }
        DPoint3 o = getDataLabelOrigin(sg, f.getSize2D());
        g.setFont(f);
        g.setColor(colors.getForeground());
        List<String> lines = dataLines(data, sg.getDisplayedChars(), sg.getDisplayedLines());
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(lines.get(i), (float) o.x, (float) (o.y + i * f.getSize2D() * 1.2));
        }
    }

    /**
     * Gets the screen point where the label of a data S-group starts (the
     * baseline of its first line) in a font of size fs: at its absolute
     * place, or below the left of its atoms.
     */
    public DPoint3 getDataLabelOrigin(DataSgroup sg, double fs) {
        if (sg.isAbsolutePlacement() || sg.getAtomCount() == 0) {
            DPoint3 p = sg.getAbsoluteXY();
            if (p == null) {
                p = new DPoint3(bounds[0], bounds[1], 0);
            } else {
                // The absolute point is copied because calcGP transforms in place.
                p = new DPoint3(p.x, p.y, p.z);
            }
            calcGP(p);
            return p;
        }
        Rectangle2D r = atomBox(sg.getAtomArray(), 0.3 * fs);
        // The first line goes 1.2 font sizes below the atoms' box, which is grown by 0.3 font
        // size.
        return new DPoint3(r.getMinX(), r.getMaxY() + 1.2 * fs, 0);
    }

    /** Breaks data into lines of at most {@code chars} characters, at most {@code max} lines (0: no limit). */
    static List<String> dataLines(String data, int chars, int max) {
        List<String> lines = new ArrayList<String>();
        for (String line : data.split("\n")) {
            // chars of 0 or less means no wrapping.
            while (chars > 0 && line.length() > chars) {
                lines.add(line.substring(0, chars));
                line = line.substring(chars);
            }
            lines.add(line);
        }
        // For example "abcdefg" with chars 3 gives "abc", "def", "g"; with max 2 only the first
        // two remain. The result can be a subList view.
        return max > 0 && lines.size() > max ? lines.subList(0, max) : lines;
    }

    /** Writes "R<i>=" before the members of each R-group definition. */
    private void paintRgroupDefinitions(Graphics2D g, RgMolecule rm, Font font) {
        g.setFont(font);
        g.setColor(colors.getForeground());
        for (int i = 0; i < rm.getRgroupCount(); i++) {
            int n = rm.getRgroupMemberCount(i);
            // R-groups without members get no label.
            if (n == 0) {
                continue;
            }
            MoleculeGraph[] members = new MoleculeGraph[n];
            for (int j = 0; j < n; j++) {
                members[j] = rm.getRgroupMember(i, j);
            }
            Rectangle r = getBoundsFor(members, scale);
            String t = "R" + rm.getRgroupId(i) + "=";
            double w = AtomLabeller.width(t, font, g.getFontRenderContext());
            // The "R1=" text ends at the left edge of the members' rectangle and is centred on it
            // vertically.
            g.drawString(t, (float) (r.getMinX() - w), (float) (r.getCenterY() + font.getSize2D() * 0.36));
        }
    }

    /**
     * Paints the plus signs between the reactants and between the products,
     * and, if asked, an arrow from the reactants to the products.
     */
    private void paintReactionSigns(Graphics2D g, RxnMolecule rxn, Font font, boolean arrow) {
        Rectangle[] roles = new Rectangle[2];
        g.setFont(font);
        g.setColor(colors.getForeground());
        for (int k = 0; k < 2; k++) {
            int role = k == 0 ? RxnMolecule.REACTANTS : RxnMolecule.PRODUCTS;
            int n = rxn.getComponentCount(role);
            Rectangle[] rs = new Rectangle[n];
            for (int i = 0; i < n; i++) {
                rs[i] = getBoundsFor(new MoleculeGraph[] {rxn.getComponent(role, i)}, scale);
                // roles holds the union rectangle of the reactants, then of the products.
                roles[k] = roles[k] == null ? new Rectangle(rs[i]) : roles[k].union(rs[i]);
            }
            // Components are sorted left to right so that each plus sign falls in the gap between
            // horizontal neighbours.
            Arrays.sort(rs, (a, b) -> Integer.compare(a.x, b.x));
            for (int i = 1; i < n; i++) {
                drawCentered(g, "+", (rs[i - 1].getMaxX() + rs[i].getMinX()) / 2,
                        (rs[i - 1].getCenterY() + rs[i].getCenterY()) / 2, font);
            }
        }
        if (arrow && roles[0] != null && roles[1] != null) {
            double gap = font.getSize2D();
            double x1 = roles[0].getMaxX() + gap / 2, x2 = roles[1].getMinX() - gap / 2;
            double y = (roles[0].getCenterY() + roles[1].getCenterY()) / 2;
            LinePainter lp = new LinePainter(common, colors, getLineThickness(), getLineThicknessAsInt());
            // The arrow runs half a font size clear of the reactants and of the products, and is
            // at least one font size long even if they overlap.
            lp.arrow(g, x1, y, Math.max(x1 + gap, x2), y, gap * 0.8);
        }
    }

    // ------------------------------------------------------------- highlights

    /** Width of wire lines in pixels, whatever the rendering. */
    private double wireWidth() {
        return Math.max(1.0, common.getWireThickness() * scale);
    }

    private void hiliteStroke(Graphics2D g) {
        g.setColor(colors.getHighlightColor());
        // Highlight lines are at least 1.5 px, or 1.5 wire widths.
        g.setStroke(new BasicStroke((float) Math.max(1.5, 1.5 * wireWidth())));
        common.setAntialiasing(g, true);
    }

    /** Radius in pixels of the highlight ring of an atom of pick radius rad (Angstroms). */
    private double ringRadius(double rad) {
        // At least half the atom size. Atom size 0.4, pick radius 0.3 and scale 28 give max(5.6,
        // 4.2) = 5.6 px.
        return Math.max(0.5 * atomSize * scale, 0.5 * rad * scale);
    }

    /** Draws highlight rings around two model points; the points are not changed. */
    public void ringAround(DPoint3 p1, DPoint3 p2, double rad, Graphics2D g) {
        Stroke old = g.getStroke();
        Color oc = g.getColor();
        g.setStroke(new BasicStroke((float) Math.max(1.5, wireWidth())));
        double r = ringRadius(rad);
        for (DPoint3 q : new DPoint3[] {p1, p2}) {
            DPoint3 p = new DPoint3(q.x, q.y, q.z);
            calcGP(p);
            // This order matters: ringAround copies and transforms the model points itself, so it
            // has to run before calcGP turns p1 and p2 into screen pixels in place. Calling it
            // afterwards would transform them twice.
            g.draw(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r));
        }
        g.setStroke(old);
        g.setColor(oc);
    }

    /** Highlights an atom: a ring around it. */
    public void hilitAtom(Molecule mol, MolAtom atom, double rad, Graphics2D g) {
        Stroke old = g.getStroke();
        hiliteStroke(g);
        DPoint3 p = atom.getLocation();
        calcGP(p);
        double r = ringRadius(rad);
        g.draw(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r));
        g.setStroke(old);
    }

    /** Highlights a bond: a rounded band around it. */
    public void hilitBond(Molecule mol, MolBond bond, double rad, Graphics2D g) {
        if (bond == null) {
            return;
        }
        Stroke old = g.getStroke();
        hiliteStroke(g);
        DPoint3 p1 = bond.getAtom1().getLocation(), p2 = bond.getAtom2().getLocation();
        calcGP(p1);
        calcGP(p2);
        // A band 0.6 ring radius wide on each side of the bond, closed by curves that reach the
        // same distance beyond each end.
        double r = 0.6 * ringRadius(rad);
        double[] n = LinePainter.normal(p1.x, p1.y, p2.x, p2.y, r);
        double len = Math.max(1e-9, Math.hypot(p2.x - p1.x, p2.y - p1.y));
        double ux = (p2.x - p1.x) / len * r, uy = (p2.y - p1.y) / len * r;
        GeneralPath path = new GeneralPath();
        path.moveTo(p1.x + n[0], p1.y + n[1]);
        path.lineTo(p2.x + n[0], p2.y + n[1]);
        path.quadTo(p2.x + n[0] + ux, p2.y + n[1] + uy, p2.x + ux, p2.y + uy);
        path.quadTo(p2.x - n[0] + ux, p2.y - n[1] + uy, p2.x - n[0], p2.y - n[1]);
        path.lineTo(p1.x - n[0], p1.y - n[1]);
        path.quadTo(p1.x - n[0] - ux, p1.y - n[1] - uy, p1.x - ux, p1.y - uy);
        path.quadTo(p1.x + n[0] - ux, p1.y + n[1] - uy, p1.x + n[0], p1.y + n[1]);
        g.draw(path);
        g.setStroke(old);
    }

    /** Highlights an S-group: a rounded box around its atoms. */
    public void hilitSgroup(Molecule mol, Sgroup sg, Graphics2D g) {
        Stroke old = g.getStroke();
        hiliteStroke(g);
        double fs = atomSize * scale;
        Rectangle2D r = atomBox(sg.getAtomArray(), 0.6 * fs);
        g.draw(new RoundRectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight(), fs, fs));
        g.setStroke(old);
    }

    /** Highlights a graphics object: drawn thicker in the highlight colour, with its points marked. */
    public void hilitObject(MDocument doc, MObject o, Graphics2D g) {
        Stroke old = g.getStroke();
        hiliteStroke(g);
        double fs = atomSize * scale;
        // A point object is marked by a circle one atom size wide; any other object is repainted
        // at double width with a 5 px square on each of its points.
        if (o instanceof MPoint) {
            DPoint3 p = ((MPoint) o).getLocation();
            calcGP(p);
            g.draw(new Ellipse2D.Double(p.x - fs / 2, p.y - fs / 2, fs, fs));
        } else {
            paintObject(g, o, colors.getHighlightColor(), 2);
            for (int i = 0, n = o.getPointCount(); i < n; i++) {
                DPoint3 p = o.getPoint(i).getLocation();
                calcGP(p);
                g.fill(new Rectangle2D.Double(p.x - 2.5, p.y - 2.5, 5, 5));
            }
        }
        g.setStroke(old);
    }

    /** Highlights two atoms and the line between them. */
    public void hilitAtomPair(MolAtom a1, MolAtom a2, double rad, Graphics2D g) {
        Stroke old = g.getStroke();
        hiliteStroke(g);
        DPoint3 p1 = a1.getLocation(), p2 = a2.getLocation();
        ringAround(p1, p2, rad, g);
        calcGP(p1);
        calcGP(p2);
        g.draw(new Line2D.Double(p1.x, p1.y, p2.x, p2.y));
        g.setStroke(old);
    }

    /** Paints the bond being formed between two atoms (electron flow): a dashed line. */
    public void paintIncipientBond(Graphics2D g, MolAtom[] atoms, MDocument doc) {
        // Nothing is drawn unless the array has at least two atoms and the first two are not null.
        if (atoms == null || atoms.length < 2 || atoms[0] == null || atoms[1] == null) {
            return;
        }
        Stroke old = g.getStroke();
        DPoint3 p1 = atoms[0].getLocation(), p2 = atoms[1].getLocation();
        calcGP(p1);
        calcGP(p2);
        LinePainter lp = new LinePainter(common, colors, getLineThickness(), getLineThicknessAsInt());
        lp.setColors(colors.getHighlightColor(), colors.getHighlightColor());
        lp.dashed(g, p1.x, p1.y, p2.x, p2.y);
        g.setStroke(old);
    }
}
