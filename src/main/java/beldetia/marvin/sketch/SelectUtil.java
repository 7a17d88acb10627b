/*
 * Holds the rubber-band state for polygon and rectangle selection and turns it into a selection in
 * the editor. A band is opened by a begin method, updated by doS on each pointer event, and closed
 * by endS, which copies the hits from a temporary auxiliary document into the editor's selection
 * document, opens a group-creation dialog if one was requested, and clears the band. Band
 * coordinates are screen pointer positions times 1000, rounded to ints, so atom and object
 * positions go through the same transform and scaling before any containment test. Painting maps
 * band points back through the inverse transform, and custom serialization writes the editor and
 * band shapes after a version byte.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.swing.DialogListener;
import beldetia.marvin.sketch.swing.GroupCreationDialog;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.GroupCreationDialogImpl;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.graphics.MChemicalStruct;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import javax.swing.JDialog;

/** The selection utility. */
public class SelectUtil implements Serializable, Cloneable {

    private static final long serialVersionUID = 4143211204478415057L;

    /**
     * Transient, yet writeObject writes it explicitly, and readObject restores it and rebuilds the
     * auxiliary document from it.
     */
    private transient MolEditor editor;

    /** Temporary d'n'd document. */
    transient MDocument document;

    /** Polygon select rubber band. */
    public transient Polygon selPoly = null;

    /** Rectangle select rubber band. */
    public transient Rectangle selRect = null;

    /** Anchor corner of the rectangle selection. */
    transient Point startPoint = null;

    /**
     * Set by beginGroupSelection; a value above 0 makes endS open the group dialog and makes the
     * rectangle draw in its dividing style. Neither endS nor reset sets it back.
     */
    private int groupType = -1;

    /**
     * Built on the first group selection that hits atoms and reused after that; the custom
     * serialization neither writes nor reads it.
     */
    private GroupCreationDialog groupDialog = null;

    /** Constructs a SelectUtil without starting anything. */
    public SelectUtil(MolEditor e) {
        editor = e;
        // The auxiliary document collects the atoms and objects covered by the current band until
        // endS or reset clears it.
        document = MolEditor.createAuxDocument(editor.getDocument());
    }

    /**
     * Copies the band shapes and anchor into new objects but shares the auxiliary document,
     * replacing the one the constructor built; groupType and groupDialog are not copied.
     */
    public Object clone() {
        SelectUtil su = new SelectUtil(editor);
        su.document = document;

        if (selPoly != null) {
            su.selPoly = new Polygon(selPoly.xpoints, selPoly.ypoints, selPoly.npoints);
        }

        if (selRect != null) {
            su.selRect = new Rectangle(selRect.x, selRect.y, selRect.width, selRect.height);
        }

        if (startPoint != null) {
            su.startPoint = new Point(startPoint.x, startPoint.y);
        }

        return su;
    }

    /**
     * Bit 1 of the modifiers, or an empty selection document, opens a new polygon; otherwise the
     * current selection goes to edit(14) and no band opens. Any rectangle band is dropped in both
     * cases.
     */
    public void begPS(int m) {
        selRect = null;
        if ((m & 1) != 0 || editor.getSelectionDocument().isEmpty()) {
            beginPolygonSelection();
        } else {
            editor.edit(14);
        }
    }

    public void beginPolygonSelection() {
        // Only one band shape is open at a time, and doS checks the polygon first.
        selRect = null;
        DPoint3 q = editor.getScreenPointerPos();

        // Screen position in thousandths, e.g. a pointer at (2.5, 0.125) gives the first vertex
        // (2500, 125).
        int x = (int) Math.round(1000.0 * q.x);
        int y = (int) Math.round(1000.0 * q.y);

        selPoly = new Polygon();
        selPoly.addPoint(x, y);
    }

    public void begRS()
    {
        // A rectangle is started only when no polygon band is open.
        if (selPoly == null) {
            beginRectangleSelection();
        }
    }

    public void beginRectangleSelection() {
        selPoly = null;
        DPoint3 q = editor.getScreenPointerPos();

        int x = (int) Math.round(1000.0 * q.x);
        int y = (int) Math.round(1000.0 * q.y);

        // The anchor stays fixed while doS rebuilds selRect between it and the pointer; the band
        // starts as an empty rectangle at the anchor.
        startPoint = new Point(x, y);
        selRect = new Rectangle(startPoint.x, startPoint.y, 0, 0);
    }

    /**
     * Updates the open band to the pointer and, when it changed, refills the auxiliary document
     * with what it covers. Returns true when the view needs a repaint.
     */
    public boolean doS() {
        DPoint3 q = editor.getScreenPointerPos();
        boolean needsRefresh = false;
        int x = (int) Math.round(1000.0 * q.x);
        int y = (int) Math.round(1000.0 * q.y);
        // doc is the editor's document; tmp is the auxiliary one, and its main graph auxmolg
        // gathers the hit atoms.
        MDocument doc = editor.getDocument(), tmp = document;
        MoleculeGraph auxmolg = tmp.getMainMoleculeGraph();

        if (selPoly != null) {
            int dx = selPoly.xpoints[selPoly.npoints - 1] - x;
            int dy = selPoly.ypoints[selPoly.npoints - 1] - y;
            // A vertex is added only if the pointer is more than 10 units (0.01 screen units) from
            // the last one: last (1000,1000) and pointer (1006,1008) give 36+64=100, so no vertex.
            if (dx * dx + dy * dy > 100) {
                // The hit set is rebuilt from scratch on each accepted vertex rather than updated.
                tmp.clear();
                selPoly.addPoint(x, y);
                // The new Polygon copies the vertex arrays at exactly npoints length.
                selPoly = new Polygon(selPoly.xpoints, selPoly.ypoints, selPoly.npoints);
                // Hits are tested only once there are three or more vertices, so the polygon
                // encloses an area; before that the auxiliary document stays empty but a repaint
                // is still requested.
                if (selPoly.npoints > 2) {
                    CTransform3D t = editor.getPainter().getRTransformRef();
                    DPoint3 lp = new DPoint3();
                    // Only connected objects are scanned here, while the rectangle path scans all
                    // objects; each scanned object is deselected first.
                    for (int i = 0; i < doc.getConnectedObjectCount(); i++) {
                        MObject co = doc.getConnectedObject(i);
                        co.setSelected(false);
                        if (co instanceof MChemicalStruct) {
                            MoleculeGraph molg = ((MChemicalStruct) co).getMoleculeGraph();
                            MoleculeGraph g;
                            // With R-group definitions hidden, only the root graph of an R-group
                            // molecule is searched; otherwise the union of its graphs is.
                            if (!editor.getPainter().getCommon().isRgDefinitionVisible() &&
                                    (molg instanceof RgMoleculeGraphIface)) {
                                g = ((RgMoleculeGraphIface) molg).getRootG();
                            } else {
                                g = molg.getGraphUnion();
                            }
                            for (int j = 0; j < g.getAtomCount(); j++) {
                                MolAtom a = g.getAtom(j);
                                a.getLocation(lp);
                                // Atom positions go through the getRTransformRef transform and the
                                // same 1000 scaling as the pointer, so contains compares like
                                // units.
                                t.transform(lp);
                                int ax = (int) Math.round(1000.0 * lp.x);
                                int ay = (int) Math.round(1000.0 * lp.y);
                                if (selPoly.contains(ax, ay)) {
                                    auxmolg.add(a);
                                }
                            }
                        } else if (isObjectInsidePolygon(co, selPoly)) {
                            tmp.addObject(co);
                        }
                    }
                }
                needsRefresh = true;
            }
        } else {
            if (selRect != null) {
                int x1 = startPoint.x;
                int y1 = startPoint.y;
                int x2 = x - x1;
                int y2 = y - y1;
                // Normalizes to a non-negative size: anchor (500,800) and pointer (200,900) give
                // x2=-300, so x1=200, width 300, y1=800, height 100.
                if (x2 < 0) {
                    x1 += x2;
                    x2 = -x2;
                }
                if (y2 < 0) {
                    y1 += y2;
                    y2 = -y2;
                }
                Rectangle r = new Rectangle(x1, y1, x2, y2);
                // Work happens only when the normalized rectangle differs, so a repeat at the same
                // spot returns false unless the containing-selection step below fires.
                if (!r.equals(selRect)) {
                    tmp.clear();
                    tmp.clear();
                    selRect = r;
                    CTransform3D t = editor.getPainter().getRTransformRef();
                    DPoint3 lp = new DPoint3();
                    @SuppressWarnings("unchecked")
                    List<MObject> co = doc.getAllObjects();
                    // getAllObjects is used here, so every object is considered, not only
                    // connected ones.
                    for (int i = 0, n = co.size(); i < n; i++) {
                        MObject o = co.get(i);
                        o.setSelected(false);
                        if (o instanceof MChemicalStruct) {
                            MoleculeGraph molg = ((MChemicalStruct) o).getMoleculeGraph();
                            MoleculeGraph g;
                            if (!editor.getPainter().getCommon().isRgDefinitionVisible() &&
                                    (molg instanceof RgMoleculeGraphIface)) {
                                g = ((RgMoleculeGraphIface) molg).getRootG();
                            } else {
                                g = molg.getGraphUnion();
                            }
                            for (int j = 0; j < g.getAtomCount(); j++) {
                                MolAtom a = g.getAtom(j);
                                a.getLocation(lp);
                                t.transform(lp);
                                int ax = (int) Math.round(1000.0 * lp.x);
                                int ay = (int) Math.round(1000.0 * lp.y);
                                if (selRect.contains(ax, ay)) {
                                    auxmolg.add(a);
                                }
                            }
                        } else if (isObjectInsideRectangle(o, r)) {
                            tmp.addObject(o);
                        }
                    }
                    needsRefresh = true;
                }
            }
        }
        // regenBonds runs on the auxiliary graph on every call, even when nothing was added.
        auxmolg.regenBonds();

        // An object marked as containing the selection is cleared on both documents, and that
        // alone also requests a repaint.
        if (doc.getObjectContainingSelection() != null) {
            doc.setObjectContainingSelection(null);
            editor.getSelectionDocument().setObjectContainingSelection(null);
            needsRefresh = true;
        }
        return needsRefresh;
    }

    /**
     * Runs doS once more so the final pointer position counts, then moves the hits into the
     * selection document: atoms of auxiliary structures go through MolEditor.selectAtom into the
     * selection graph, and other objects are added.
     */
    public void endS() {
        doS();
        MDocument selDoc = editor.getSelectionDocument();
        MoleculeGraph sd = selDoc.getMainMoleculeGraph();
        for (int i = 0; i < document.getObjectCount(); i++) {
            MObject o = document.getObject(i);
            if (o instanceof MChemicalStruct) {
                MoleculeGraph g = ((MChemicalStruct) o).getMoleculeGraph();
                for (int j = 0, n = g.getAtomCount(); j < n; j++) {
                    MolAtom a = g.getAtom(j);
                    MolEditor.selectAtom(a, sd);
                }
            } else {
                // The contains check keeps an object already in the selection document from being
                // added a second time.
                if (!selDoc.contains(o)) {
                    selDoc.addObject(o);
                }
            }
        }

        // The dialog opens only for a group selection, groupType above 0, whose selection graph
        // ended up with at least one atom.
        if (groupType > 0 && !sd.isEmpty()) {
            final SketchPanel panel =
                (SketchPanel) editor.getCanvas().callback("getPanel", null);
            if (groupDialog == null) {
                // The dialog and its listener are made once; closing the dialog unselects
                // everything and asks the panel to close it.
                groupDialog = new GroupCreationDialogImpl(panel, editor, panel.getDisabledGroupTypes());
                groupDialog.addDialogListener(new DialogListener() {
                    public void dialogShowing(JDialog dialog) {
                        panel.showWindow(dialog);
                    }
                    public void dialogClosing(JDialog dialog) {
                        editor.unselect();
                        panel.closeGroupCreationDialog(dialog);
                    }
                });
            }
            // Settings, type and mode are applied again on every show, since the same dialog
            // instance is reused.
            groupDialog.validateOnCreation(panel.getUserSettings().isvalidateSgroupsAtCreation());
            groupDialog.setGroupType(groupType);
            groupDialog.setMode("selection");
            groupDialog.showDialog();
        }

        // The band is cleared only after selectionFinished; startPoint is left set.
        editor.selectionFinished();
        document.clear();
        selPoly = null;
        selRect = null;
    }

    /**
     * Cancels a band without selecting: unlike endS it neither runs doS nor notifies the editor.
     */
    public void reset() {
        document.clear();
        selPoly = null;
        selRect = null;
    }

    /**
     * Draws the open bands in the atom highlight color, with antialiasing on only while drawing.
     */
    public void paintTemps1(Graphics2D graphics) {
        if (selPoly != null || selRect != null) {
            MolPainter molPainter = editor.getPainter();
            MolPainterCommon common = molPainter.getCommon();
            common.setAntialiasing(graphics, true);
            graphics.setColor(molPainter.getColors().getAtomHighlightColor());
            if (selPoly != null) {
                drawPolygonSelection(graphics, selPoly, molPainter);
            }
            if (selRect != null) {
                drawRectangleSelection(graphics, selRect, molPainter, groupType > 0);
            }
            common.setAntialiasing(graphics, false);
        }
    }

    /**
     * Deselects every object in the editor's document, then, if the selection document or the
     * auxiliary document holds anything, marks all objects of both as selected so painting shows
     * the current selection together with the pending hits.
     */
    public void prepareMolPaint() {
        MDocument doc = editor.getDocument();
        doc.selectAllObjects(false);

        MDocument selectionDoc = editor.getSelectionDocument();
        MoleculeGraph selGraph = selectionDoc.getMainMoleculeGraph();
        MoleculeGraph avGraph = document.getMainMoleculeGraph();
        if (!selectionDoc.isEmpty() || !document.isEmpty()) {
            SelectionMolecule mtm = new SelectionMolecule();
            selGraph.clonelesscopy(mtm);
            if (editor.additiveSelection || editor.isDragged()) {
                mtm.fuse(avGraph);
            }
            selectionDoc.selectAllObjects(true);
            document.selectAllObjects(true);
        }
    }

    /**
     * True only if every point of the object lies inside; an object with no points counts as
     * inside.
     */
    private boolean isObjectInsidePolygon(MObject o, Polygon p) {
        int n = o.getPointCount();
        CTransform3D t = editor.getPainter().getRTransformRef();
        for (int i = 0; i < n; i++) {
            DPoint3 lp = o.getPoint(i).getLocation();
            t.transform(lp);
            if (!p.contains((int) Math.round(1000.0 * lp.x),
                    (int) Math.round(1000.0 * lp.y))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same rule as the polygon test, with points scaled by 1000 to match the band.
     */
    private boolean isObjectInsideRectangle(MObject o, Rectangle r) {
        int n = o.getPointCount();
        CTransform3D t = editor.getPainter().getRTransformRef();
        for (int i = 0; i < n; i++) {
            DPoint3 lp = o.getPoint(i).getLocation();
            t.transform(lp);
            if (!r.contains((int) Math.round(1000.0 * lp.x),
                    (int) Math.round(1000.0 * lp.y))) {
                return false;
            }
        }

        return true;
    }

    public boolean isSelecting() {
        return selRect != null || selPoly != null;
    }

    /**
     * Scales the band back from thousandths, e.g. x 2500 and width 300 give 2.5 and 0.3; null when
     * no rectangle band is open.
     */
    public double[] getMolSelRect() {
        if (selRect != null) {
            return new double[] {
                1e-3 * selRect.x, 1e-3 * selRect.y,
                1e-3 * selRect.width, 1e-3 * selRect.height
            };
        }
        return null;
    }

    /**
     * Maps both corners back through the inverse transform and calcGP into graphics coordinates.
     * In dividing mode the two vertical sides are drawn in full and the horizontal sides only as
     * four segments from each corner to a point CleanUtil computes with ratio 0.1.
     */
    private static void drawRectangleSelection(Graphics2D g, Rectangle r, MolPainter painter, boolean isDividing) {
        DPoint3 point1 = new DPoint3(1e-3 * r.x, 1e-3 * r.y, 0.0);
        DPoint3 point2 = new DPoint3(1e-3 * (r.x + r.width), 1e-3 * (r.y + r.height), 0.0);
        CTransform3D t = painter.getInvRTransformRef();
        t.transform(point1);
        t.transform(point2);
        painter.calcGP(point1);
        painter.calcGP(point2);
        if (isDividing) {
            DPoint3 point3 = new DPoint3(point2.x, point1.y, 0.0);
            DPoint3 point4 = new DPoint3(point1.x, point2.y, 0.0);
            DPoint3 point5 = CleanUtil.calcDividingPoint(point1, point3, 0.1d);
            DPoint3 point6 = CleanUtil.calcDividingPoint(point3, point1, 0.1d);
            DPoint3 point7 = CleanUtil.calcDividingPoint(point2, point4, 0.1d);
            DPoint3 point8 = CleanUtil.calcDividingPoint(point4, point2, 0.1d);
            g.drawLine((int) Math.ceil(point1.x), (int) Math.ceil(point1.y),
                    (int) Math.ceil(point1.x), (int) Math.ceil(point2.y));
            g.drawLine((int) Math.ceil(point2.x), (int) Math.ceil(point2.y),
                    (int) Math.ceil(point2.x), (int) Math.ceil(point1.y));
            g.drawLine((int) Math.ceil(point1.x), (int) Math.ceil(point1.y), (int) Math.ceil(
                    point5.x), (int) Math.ceil(point5.y));
            g.drawLine((int) Math.ceil(point3.x), (int) Math.ceil(point3.y),
                    (int) Math.ceil(point6.x), (int) Math.ceil(point6.y));
            g.drawLine((int) Math.ceil(point2.x), (int) Math.ceil(point2.y),
                    (int) Math.ceil(point7.x), (int) Math.ceil(point7.y));
            g.drawLine((int) Math.ceil(point4.x), (int) Math.ceil(point4.y),
                    (int) Math.ceil(point8.x), (int) Math.ceil(point8.y));
        } else {
            // The plain style draws all four sides through drawSafeLine.
            drawSafeLine(g, point1.x, point1.y, point2.x, point1.y);
            drawSafeLine(g, point2.x, point1.y, point2.x, point2.y);
            drawSafeLine(g, point2.x, point2.y, point1.x, point2.y);
            drawSafeLine(g, point1.x, point2.y, point1.x, point1.y);
        }
    }

    /**
     * Iterates up to npoints inclusive with i % npoints, so the last step draws the closing edge
     * back to the first vertex, and that edge alone is drawn in the highlight color.
     */
    private static void drawPolygonSelection(Graphics2D g, Polygon p, MolPainter painter) {
        double xo = 0.0;
        double yo = 0.0;
        DPoint3 point = new DPoint3();
        CTransform3D t = painter.getInvRTransformRef();
        for (int i = 0; i <= p.npoints; i++) {
            int j = i % p.npoints;
            point.x = 1e-3 * p.xpoints[j];
            point.y = 1e-3 * p.ypoints[j];
            point.z = 0.0;
            t.transform(point);
            painter.calcGP(point);
            if (i != 0) {
                if (i == p.npoints) {
                    g.setColor(painter.getColors().getHighlightColor());
                }
                drawSafeLine(g, xo, yo, point.x, point.y);
            }
            xo = point.x;
            yo = point.y;
        }
    }

    /**
     * Rounds to pixels and catches any Throwable from drawLine, printing the coordinates to
     * stderr, so one failing line does not abort the paint.
     */
    private static void drawSafeLine(Graphics2D g, double x1, double y1, double x2, double y2) {
        int xx1 = (int)Math.round(x1);
        int yy1 = (int)Math.round(y1);
        int xx2 = (int)Math.round(x2);
        int yy2 = (int)Math.round(y2);
        try {
            g.drawLine(xx1, yy1, xx2, yy2);
        } catch (Throwable ex) {
            System.err.println("Graphics.drawLine bug "+x1+" "+y1+" "+x2+" "+y2+" "+ex.getMessage());
        }
    }

    /**
     * Format: version byte 0, the editor, the polygon's point count followed by x,y pairs (0 when
     * there is no polygon), then flag bit 1 for the rectangle and bit 2 for the anchor, each
     * followed by its ints. The auxiliary document, groupType and dialog are not written.
     */
    private void writeObject(ObjectOutputStream os) throws IOException {
        // version 0
        os.writeByte(0);
        os.writeObject(editor);
        if (selPoly != null) {
            os.writeInt(selPoly.npoints);
            for (int i=0; i<selPoly.npoints; i++) {
                os.writeInt(selPoly.xpoints[i]);
                os.writeInt(selPoly.ypoints[i]);
            }
        } else {
            os.writeInt(0);
        }
        int flags = 0;
        if (selRect != null) {
            flags |= (1 << 0);
        }
        if (startPoint != null) {
            flags |= (1 << 1);
        }
        os.writeInt(flags);
        if ((flags & (1 << 0)) != 0) {
            os.writeInt(selRect.x);
            os.writeInt(selRect.y);
            os.writeInt(selRect.width);
            os.writeInt(selRect.height);
        }
        if ((flags & (1 << 1)) != 0) {
            os.writeInt(startPoint.x);
            os.writeInt(startPoint.y);
        }
    }

    private void readObject(ObjectInputStream is) throws ClassNotFoundException, IOException {
        int buf = is.readByte();
        int version = (byte)buf;
        if (version > 0) {
            throw new IOException("Cannot deserialize sketcher object with future version ("+version+")");
        }
        editor = (MolEditor)is.readObject();
        // The auxiliary document is rebuilt from the editor just read, so the editor must come
        // before the band data in the stream.
        document = MolEditor.createAuxDocument(editor.getDocument());
        int npoints = is.readInt();
        // A count of 0 reads back as no polygon, the same as writeObject writes for a missing one.
        if (npoints == 0) {
            selPoly = null;
        } else {
            int[] xpoints = new int[npoints];
            int[] ypoints = new int[npoints];

            for (int i=0; i<npoints; i++) {
                xpoints[i] = is.readInt();
                ypoints[i] = is.readInt();
            }

            selPoly = new Polygon(xpoints, ypoints, npoints);
        }
        // Shapes whose flag bit is clear are not assigned here.
        int flags = is.readInt();
        if ((flags & (1 << 0)) != 0) {
            int x = is.readInt();
            int y = is.readInt();
            int width = is.readInt();
            int height = is.readInt();

            selRect = new Rectangle(x, y, width, height);
        }
        if ((flags & (1 << 1)) != 0) {
            int x = is.readInt();
            int y = is.readInt();

            startPoint = new Point(x, y);
        }
    }

    /**
     * Marks the band as a group selection so endS opens the dialog, then opens a rectangle; the
     * type also applies to later bands, since nothing resets it.
     */
    public void beginGroupSelection(int t) {
        groupType = t;
        beginRectangleSelection();
    }
}
