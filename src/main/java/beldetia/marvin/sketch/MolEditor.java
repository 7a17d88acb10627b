package beldetia.marvin.sketch;

import beldetia.core.util.GeomUtil;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.util.DrawingUtil;
import beldetia.marvin.sketch.modules.SgroupEdit;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.modules.attachmentpointchooser.AttachmentPointChooserDialog;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.QueryBond;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MAtomSetPoint;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MMidPoint;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.graphics.MRectanglePoint;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MoleculeSgroups;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The structure editor: holds the document and the current sketch mode,
 * turns pointer and key events into mode calls, finds the pointed object,
 * joins fragments and keeps the undo history.
 * <p>
 * Coordinates: the <em>pointer position</em> is in model coordinates
 * (Angstroms); the <em>screen pointer position</em> is in the rotated frame
 * of the view, in Angstroms (the painter maps it to pixels).
 * <p>
 * Events come through {@link #command(int, int)}: 1 pointer moved,
 * 2 pointer dragged, 3 button released, 4 button pressed, 6 button
 * double-clicked, 8 modifier keys changed.
 * <p>
 * The changes are told to property change listeners: "document" (the
 * molecule or its objects changed), "sketchMode", "selection"; the history
 * fires "undoEnabled" and "redoEnabled".
 */
public class MolEditor implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Brings a crossing bond to the front. */
    public static final int ARRANGE_FRONT = 0;

    /** Sends a crossing bond to the back. */
    public static final int ARRANGE_BACK = 1;

    /** Whether a selection adds to the current one. */
    public boolean additiveSelection = false;
    /** Whether the selection is being dragged (moved) at the moment. */
    public boolean b = false;
    /** Whether the next drag copies the selection. */
    public boolean c = false;
    /** Rotation of the selection in 3D. */
    public boolean d = false;
    /** Rotation of the selection in 2D. */
    public boolean e = false;
    /** Whether a bond is being drawn by branching. */
    public boolean bondDrawMode = false;
    /** Whether a bond is being drawn. */
    public boolean bondDrawing = false;
    /** Whether a chain is being dragged. */
    public boolean chainDragging = false;
    /** The atom the current fragment is anchored to. */
    public transient MolAtom curfragAnchor = null;
    /** A molecule placed by the modes without a pointer event. */
    public transient Molecule floatingMolecule = null;
    /** The bond molecule that flies with the pointer while a bond is drawn. */
    public transient MoleculeGraph flyingBondMol = null;
    /** The fragment that flies with the pointer before it is placed. */
    public transient Molecule flyingFrag = null;
    /** The pointed S-groups. */
    public transient Sgroup[] pntSgroups = new Sgroup[0];

    /** Pointer moves closer than this (in Angstroms of the view) are no drag. */
    private static final double DRAG_THRESHOLD = 0.1;

    /** Snapping step of drawn bonds. */
    private static final double SNAP_ANGLE = Math.PI / 12;

    private transient SketchCanvas canvas;
    private transient MolPainter painter;
    private transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private transient Map<String, CallbackIface> modules = new HashMap<String, CallbackIface>();

    private MDocument document;
    private SketchMode sketchMode;
    private final History history = new History();
    private boolean historizeEnabled = true;
    private String lastSignature;
    private boolean edited = false;

    private transient DPoint3 screenPointerPos = new DPoint3();
    private transient DPoint3 pointerPos = new DPoint3();
    private transient DPoint3 pointerPos0 = new DPoint3();
    private transient DPoint3 lastPointerPos = new DPoint3();
    private int modifiers = 0;
    /** The keys of a drag that drag and drop carries on, or -1. */
    private int dndMods = -1;
    private boolean dragged = false;
    private boolean buttonDown = false;

    private transient PointedObject pointedObject;
    private transient PointedObject objectForPopup;
    private transient MDocument curfrag = emptyDocument();
    private transient MolJoin curfragJoin;
    private transient Molecule piece = new Molecule();
    private transient Molecule showMolecule;
    private boolean paintOnlyShowMolecule = false;
    private transient MolBond lastBond = new MolBond(new MolAtom(0), new MolAtom(0), 1);
    private transient MolBond pntbond;

    private transient MSelectionDocument selection = new MSelectionDocument(new SelectionMolecule());
    private transient DataSgroup dataSgroupObject;
    private boolean dataSgroupLabelMoving = false;
    private transient MTextBox focusedTextBox;
    /** The graphics object being drawn (in the current fragment), or null. */
    private transient MObject drawnObject;
    private boolean historizeUnSelection = false;
    private boolean newKeyboardMotion = true;
    private int moveMode = 0;
    private boolean moveModePersistent = false;

    private transient DPoint3 lastScreenPointerPos = new DPoint3();
    private transient DPoint3 rotationCenter;
    private transient MolAtom[] axis = new MolAtom[2];
    private int axisCount = 0;
    private boolean rotate3dPhiXY = false;

    /** The radius of a scaling handle (Angstroms). */
    private static final double HANDLE_RADIUS = 0.25;

    private double stickdst = 0.5;
    private double mergedst = 0.1;

    /**
     * Creates an editor of an empty document.
     *
     * @param canvas the canvas that shows the editor, or null
     */
    public MolEditor(SketchCanvas canvas) {
        this.canvas = canvas;
        setDocument(new MDocument(new Molecule()));
    }

    // ------------------------------------------------------------ document

    public MDocument getDocument() {
        return document;
    }

    /**
     * Gets the main molecule of the document.
     */
    public Molecule getMol() {
        return (Molecule) document.getMainMoleculeGraph();
    }

    /**
     * Replaces the document and starts a new history with it.
     */
    public void setDocument(MDocument doc) {
        // Clearing lastSignature makes historizeAnyway push the new document even if it matches
        // the old one, so it becomes the first state of the new history.
        replaceDocument(doc);
        history.clear();
        lastSignature = null;
        edited = false;
        historizeAnyway();
        // The document just set does not count as an edit.
        edited = false;
    }

    private void replaceDocument(MDocument doc) {
        MDocument old = document;
        document = doc;
        unselectQuietly();
        curfrag = emptyDocument();
        curfragJoin = null;
        curfragAnchor = null;
        flyingFrag = null;
        flyingBondMol = null;
        showMolecule = null;
        pointedObject = null;
        fire("document", old, doc);
    }

    public boolean isEmpty() {
        return document.isEmpty();
    }

    /**
     * Tells whether the document was changed since it was set.
     */
    public boolean isDocumentEdited() {
        return edited;
    }

    public int getMolDim() {
        return getMol().getDim() == 3 ? 3 : 2;
    }

    /**
     * Gets the current fragment: the bond, chain or fragment being drawn,
     * not yet part of the document. Never null.
     */
    public MDocument getCurfrag() {
        return curfrag;
    }

    public void setCurfrag(MDocument doc) {
        if (doc != curfrag) {
            releaseCurfrag();
        }
        // A null fragment becomes an empty one, so the current fragment is never null.
        curfrag = doc != null ? doc : emptyDocument();
        curfragJoin = null;
    }

    /**
     * Makes a graphics object being drawn the current fragment.
     */
    public void setCurfrag(MObject o) {
        MDocument frag = createAuxDocument(document);
        frag.addObject(o);
        setCurfrag(frag);
    }

    public void clearCurfrag() {
        releaseCurfrag();
        curfrag = emptyDocument();
        curfragJoin = null;
        curfragAnchor = null;
    }

    /**
     * Takes the objects out of a current fragment that only refers to them, so
     * that they are told (a grabbed corner no longer holds its rectangle).
     */
    private void releaseCurfrag() {
        // Object 0 is the fragment's molecule and stays; only the referred graphics objects are
        // taken out.
        if (curfrag instanceof MSelectionDocument) {
            for (int i = curfrag.getObjectCount() - 1; i > 0; i--) {
                curfrag.removeObject(i);
            }
        }
    }

    public MolJoin getCurfragJoin() {
        return curfragJoin;
    }

    public void setCurfragJoin(MolJoin join) {
        curfragJoin = join;
    }

    /**
     * Gets the molecule of the current mode placed at the pointer (the piece
     * an atom, bond or template tool would put down). Never null.
     */
    public Molecule getPiece() {
        return piece;
    }

    private static MDocument emptyDocument() {
        return new MSelectionDocument(new SelectionMolecule());
    }

    // ------------------------------------------------------------- history

    /**
     * Returns the undo history.
     */
    public History getHistory() {
        return history;
    }

    /**
     * Sets the number of undo steps; 0 turns undo off.
     */
    public void setUndoCapacity(int n) {
        // The history keeps the current state plus n earlier ones. n = 10 gives 11 states; 0 and
        // negative values give 1, the current state only. Clearing lastSignature makes the current
        // document the first of them.
        history.setCapacity(Math.max(0, n) + 1); // the current document and n states before it
        lastSignature = null;
        historizeAnyway();
    }

    /**
     * Turns the historizing on or off.
     *
     * @return the previous state
     */
    public boolean setHistorizeEnabled(boolean enabled) {
        boolean old = historizeEnabled;
        historizeEnabled = enabled;
        return old;
    }

    /**
     * Puts the document into the history if it changed since the last
     * historized state.
     */
    public void historize() {
        if (historizeEnabled) {
            historizeAnyway();
        }
    }

    /**
     * Puts the document into the history if it changed.
     *
     * @param force historize even while historizing is turned off
     */
    public void historize(boolean force) {
        if (force || historizeEnabled) {
            historizeAnyway();
        }
    }

    /**
     * The first push after lastSignature is cleared does not mark the document edited. Only a
     * later, different state does.
     */
    private void historizeAnyway() {
        String sig = signature(document);
        // An unchanged signature means nothing the user sees changed, so release handlers can call
        // historize after every gesture without doubling states.
        if (sig.equals(lastSignature)) {
            return;
        }
        if (lastSignature != null) {
            edited = true;
        }
        lastSignature = sig;
        history.push(document, null, 0, getScaleForHistory(), null);
        fire("document", null, document);
    }

    private double getScaleForHistory() {
        return painter != null ? painter.getScale() : 0;
    }

    /**
     * Restores the previous state of the document.
     *
     * @return true if there was a state to restore
     */
    public boolean undo() {
        if (!history.isUndoable()) {
            return false;
        }
        restore(history.undo());
        return true;
    }

    /**
     * Re-applies the state undone last.
     *
     * @return true if there was a state to re-apply
     */
    public boolean redo() {
        if (!history.isRedoable()) {
            return false;
        }
        restore(history.redo());
        return true;
    }

    /**
     * The signature of the restored state is remembered so that the next historize does not push
     * it again as a new state.
     */
    private void restore(MDocument doc) {
        replaceDocument(doc);
        lastSignature = signature(doc);
        // Undo and redo count as edits even if they return to the state first set.
        edited = true;
        updatePiece();
    }

    /**
     * A text that changes with every change of the document that the user
     * sees, so that an unchanged document is not historized twice.
     */
    private static String signature(MDocument doc) {
        // Coordinates go in rounded to 1e-4 Angstrom. x = 1.23454 writes 12345 and 1.23456 writes
        // 12346, so moves below about 0.00005 Angstrom are not historized.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < doc.getObjectCount(); i++) {
            MObject o = doc.getObject(i);
            sb.append(o.getClass().getName()).append('{');
            if (o instanceof MChemicalStruct) {
                appendGraph(sb, ((MChemicalStruct) o).getMoleculeGraph());
            } else {
                for (int j = 0; j < o.getPointCount(); j++) {
                    appendPoint(sb, o.getPoint(j).getLocation());
                }
                // The attributes of graphics objects (colours, texts) are part of the signature,
                // so changing them alone also makes a history step.
                List<?> keys = new ArrayList<Object>();
                o.addAttributeKeys(keys);
                for (Object k : keys) {
                    sb.append(k).append('=').append(o.getAttribute((String) k)).append(';');
                }
            }
            sb.append('}');
        }
        return sb.toString();
    }

    private static void appendGraph(StringBuilder sb, MoleculeGraph mg) {
        // Atoms and bonds are taken from the graph union, so the atoms of contracted groups and
        // reaction components count too.
        MoleculeGraph g = mg.getGraphUnion();
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom a = g.getAtom(i);
            sb.append(a.getClass().getSimpleName()).append(a.getAtno()).append(',')
                .append(a.getCharge()).append(',').append(a.getRadical()).append(',')
                .append(a.getMassno()).append(',').append(a.getAtomMap()).append(',')
                .append(a.getElectronProp()).append(a.hasExplicitLonePairs()).append(',').append(a.getValenceProp()).append(',')
                .append(a.getRgroup()).append(',').append(a.getAttach()).append(',')
                .append(a.getQuerystr()).append(',').append(a.getAliasstr());
            appendActionProperties(sb, a);
            appendPoint(sb, a.getLocation());
        }
        for (int i = 0; i < g.getBondCount(); i++) {
            MolBond bond = g.getBond(i);
            // A bond is written by the indices of its atoms, its flags and the ligand order at
            // both ends. Changing the R-group ligand order alone therefore changes the signature.
            sb.append('b').append(g.indexOf(bond.getAtom1())).append('-')
                .append(g.indexOf(bond.getAtom2())).append(':').append(bond.getFlags())
                .append('/').append(bond.getAtom1().getLigandOrder(bond.getAtom2()))
                .append('/').append(bond.getAtom2().getLigandOrder(bond.getAtom1()))
                .append(bond.getQuerystr()).append(';');
        }
        if (mg instanceof Molecule) {
            Molecule m = (Molecule) mg;
            for (int i = 0; i < m.getSgroupCount(); i++) {
                Sgroup sg = m.getSgroup(i);
                sb.append('s').append(sg.getType()).append(':').append(sg.getAtomCount()).append(';');
                // Superatom groups add their attachment point orders, so reordering them is
                // historized.
                sb.append(sg instanceof SuperatomSgroup ? ((SuperatomSgroup) sg).getAttachmentPointOrders() : "");
            }
        }
    }

    private static void appendPoint(StringBuilder sb, DPoint3 p) {
        sb.append('(').append(Math.round(p.x * 1e4)).append(',').append(Math.round(p.y * 1e4))
            .append(',').append(Math.round(p.z * 1e4)).append(')');
    }

    public void historizeAfterZoom(boolean all, MoleculeGraph[] graphs) {
        historize();
    }

    // --------------------------------------------------------------- modes

    public SketchMode getSketchMode() {
        return sketchMode;
    }

    /**
     * Chooses the current mode.
     *
     * @param mode    the mode
     * @param persist unused
     */
    public void setSketchMode(SketchMode mode, boolean persist) {
        setSketchMode(mode, persist, false);
    }

    /**
     * Chooses the current mode.
     *
     * @param mode    the mode
     * @param persist unused
     * @param clean   unused
     */
    public void setSketchMode(SketchMode mode, boolean persist, boolean clean) {
        // Choosing the same mode again does not reset it, and a mode already bound to this editor
        // is not initialized again.
        SketchMode old = sketchMode;
        if (old != null && old != mode) {
            old.reset();
        }
        clearCurfrag();
        drawnObject = null;
        flyingFrag = null;
        flyingBondMol = null;
        showMolecule = null;
        sketchMode = mode;
        if (mode != null) {
            if (mode.getEditor() != this) {
                mode.initSketchMode(this);
            }
            // A bond mode's first bond sets the type of later bonds; chain modes leave it as it
            // was.
            if (mode instanceof BondSM && !(mode instanceof ChainSM)) {
                lastBond = mode.getMol().getBond(0);
            }
            mode.setNotifiy();
        }
        updatePiece();
        fire("sketchMode", old, mode);
    }

    /**
     * Creates the mode that places a molecule (a template or a group).
     */
    public SketchMode createSM(Molecule mol) {
        return mol != null ? new MoleculeSM(this, mol) : null;
    }

    /**
     * Creates the mode that draws graphics objects like the template (a
     * rectangle, rounded rectangle, polyline, bracket or text box, with its
     * colours and font): see {@link #beginObject}.
     */
    public SketchMode createSM(MObject template) {
        return template != null ? new MObjectSM(this, template) : null;
    }

    /**
     * Loads a mode class by name: a name not starting with "beldetia." is
     * relative to this package (such as "ArrowSM$RegularReaction" or
     * "modules.EFlowSM").
     *
     * @return the mode, or null if it cannot be made
     */
    public SketchMode loadSM(String name, Object arg) {
        // A short name is relative to this package: "modules.EFlowSM" loads
        // beldetia.marvin.sketch.modules.EFlowSM.
        String cls = name.startsWith("beldetia.") ? name : getClass().getPackage().getName() + "." + name;
        try {
            SketchMode sm = (SketchMode) Class.forName(cls).newInstance();
            sm.initSketchMode(this);
            return sm;
        } catch (Exception ex) {
            internalError(ex);
            return null;
        } catch (LinkageError ex) {
            internalError(ex);
            return null;
        }
    }

    /**
     * Tells whether a tool's molecule may be drawn into the document.
     */
    public boolean isAllowed(Molecule mol) {
        return mol != null;
    }

    /**
     * The mode is moved to the pointer before its molecule is read. An empty piece is used without
     * a mode, and a piece with no document gets one.
     */
    private void updatePiece() {
        Molecule m = null;
        if (sketchMode != null) {
            sketchMode.moveTo(pointerPos);
            m = sketchMode.getMol();
        }
        piece = m != null ? m : new Molecule();
        if (piece.getDocument() == null) {
            new MDocument(piece);
        }
    }

    // --------------------------------------------------------- the canvas

    public SketchCanvas getCanvas() {
        return canvas;
    }

    public SketchCanvas getSketchCanvas() {
        return canvas;
    }

    /**
     * Gets the painter, the canvas's one, or the editor's own without a
     * canvas.
     */
    public MolPainter getPainter() {
        if (canvas != null) {
            return canvas.getPainter();
        }
        if (painter == null) {
            painter = new MolPainter(new MolPainterCommon());
        }
        return painter;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    private void fire(String name, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(new PropertyChangeEvent(this, name, oldValue, newValue));
    }

    /**
     * Repaints the canvas and tells the listeners that the document changed.
     */
    public void updateDisplay() {
        fire("document", null, document);
        if (canvas != null) {
            canvas.repaint();
        }
    }

    public void internalError(Throwable t) {
        t.printStackTrace();
    }

    /**
     * Reads the stick and merge distances from the canvas's parameters
     * "stickdst" and "mergedst" (in bond lengths).
     */
    public void setDistances(double stick, double merge) {
        stickdst = stick;
        mergedst = merge;
    }

    /**
     * Gets the distance (in units of 1.54 Angstroms) within which an atom
     * or bond is pointed or a fragment sticks to an atom.
     */
    public double getStickdst() {
        return stickdst;
    }

    /**
     * Gets the distance (in units of 1.54 Angstroms) within which two atoms
     * are merged.
     */
    public double getMergedst() {
        return mergedst;
    }

    // ------------------------------------------------------------ pointer

    /**
     * Sets the pointer from screen pixels.
     */
    public void setScreenPointerPos(int x, int y) {
        setScreenPointerPos(getPainter().toRotated(x, y));
    }

    /**
     * The previous positions are kept as the old objects. New ones are made for each event, so the
     * kept ones stay as they were.
     */
    private void setScreenPointerPos(DPoint3 sp) {
        lastPointerPos = pointerPos;
        lastScreenPointerPos = screenPointerPos;
        screenPointerPos = sp;
        pointerPos = (DPoint3) sp.clone();
        getPainter().getInvRTransformRef().transform(pointerPos);
    }

    /**
     * Gets the pointer in model coordinates.
     */
    public DPoint3 getPointerPos() {
        // Copies are returned so that callers cannot move the editor's pointer.
        return (DPoint3) pointerPos.clone();
    }

    /**
     * Gets the pointer in the rotated frame of the view (Angstroms).
     */
    public DPoint3 getScreenPointerPos() {
        return (DPoint3) screenPointerPos.clone();
    }

    public void setPointerPos0(DPoint3 p) {
        pointerPos0 = (DPoint3) p.clone();
    }

    /**
     * Gets the model point in the rotated frame of the view.
     */
    public DPoint3 toScreenCoords(DPoint3 p) {
        DPoint3 q = (DPoint3) p.clone();
        getPainter().getRTransformRef().transform(q);
        return q;
    }

    /**
     * Gets a model point in the frame of the pointer position.
     */
    public DPoint3 toEditorPoint(DPoint3 p) {
        return (DPoint3) p.clone();
    }

    /**
     * Gets a model point in the frame of the pointer position.
     */
    public DPoint3 toPointerCoordinates(DPoint3 p) {
        return toEditorPoint(p);
    }

    public int getModifiers() {
        return modifiers;
    }

    public boolean isDragged() {
        return dragged;
    }

    public void setDragged(boolean b) {
        dragged = b;
    }

    public PointedObject getPointedObject() {
        return pointedObject;
    }

    public void setPointedObject(PointedObject po) {
        pointedObject = po;
    }

    /**
     * Gets the object the popup menu is for: the object pointed when it was
     * asked for.
     */
    public PointedObject getObjectForPopup() {
        // Without a remembered popup object, the one pointed now is used.
        return objectForPopup != null ? objectForPopup : pointedObject;
    }

    /**
     * Sets the object a popup menu is asked for (the panel's right click); for
     * a corner or side of a rectangle, the rectangle.
     */
    public void setObjectForPopup(PointedObject po) {
        MObject o = po instanceof MObjectPO ? ((MObjectPO) po).getMObject() : null;
        // The popup of a rectangle's corner or side is for the whole rectangle.
        objectForPopup = o instanceof MRectanglePoint ? new MObjectPO(((MRectanglePoint) o).getParentRect()) : po;
    }

    /**
     * Gets the pointed S-group, or null.
     */
    public SgroupPO getSgroupPO() {
        PointedObject po = getObjectForPopup();
        return po instanceof SgroupPO ? (SgroupPO) po : null;
    }

    public void setPntbond(MolBond bond) {
        pntbond = bond;
    }

    /**
     * Finds the pointed object again.
     *
     * @param all unused
     */
    public void pntAB(boolean all) {
        findPointedObject();
    }

    /**
     * Serves the events of the canvas: 1 pointer moved, 2 pointer dragged,
     * 3 button released, 4 button pressed, 6 button double-clicked,
     * 8 modifier keys changed. A press while the button is down comes from
     * drag and drop, which takes a drag over: the drag goes on from there
     * with the keys held when it was taken over, until the release.
     *
     * @return for 1 and 2, 1 if the view changed; for 3, 4 and 6 the
     *         mode's answer (2 when the document changed); for 8 the mode's answer
     */
    public int command(int code, int mods) {
        // A press while the button is down comes from drag and drop. Its keys are kept in dndMods
        // and replace the given keys on every event until a release (3) or endDrag sets it back to
        // -1.
        if (dndMods >= 0) {
            mods = dndMods;
        }
        switch (code) {
            case 1:
                return pointerMoved(mods) ? 1 : 0;
            case 2:
                return pointerDragged(mods) ? 1 : 0;
            case 3:
                dndMods = -1;
                return buttonReleased(mods);
            case 4:
                if (buttonDown) {
                    dndMods = modifiers;
                    // The taken-over press is served as a drag with the keys held before the
                    // takeover, not as a new press.
                    return pointerDragged(modifiers) ? 1 : 0;
                }
                return buttonPressed(1, mods);
            case 6:
                return buttonPressed(2, mods);
            case 8:
                return modkeyChanged(mods);
            default:
                // Codes other than 1, 2, 3, 4, 6 and 8 throw, 5 and 7 among them.
                throw new IllegalArgumentException("Unknown command " + code);
        }
    }

    /**
     * When the pointer, off the selected objects, reaches a corner handle of the selection, the
     * scaling mode takes over. It is not done while that mode already runs.
     */
    private boolean pointerMoved(int mods) {
        dragged = false;
        findPointedObject();
        if (sketchMode instanceof AbstractSelectSM) {
            if (!(sketchMode instanceof StructureScaleSM) && hasSelection() && !isPointedSelected()
                    && findSelectionHPointsAt(screenPointerPos) >= 0) {
                setSketchMode(new StructureScaleSM(sketchMode, selection), false);
            }
            updateMoveMode();
        }
        boolean r = false;
        if (sketchMode != null) {
            updatePiece();
            r = sketchMode.pointerMove(mods);
            updateCurfragJoin();
        }
        modifiers = mods;
        repaint();
        return r;
    }

    /**
     * Sets the move mode by the rotation flags (kept while they are on) and
     * by whether the pointer is on the selection.
     */
    private void updateMoveMode() {
        // d is tested before e: d gives move mode 2, e gives 1, and otherwise an axis rotation (3)
        // is kept while any other mode falls back to 0.
        setMoveMode(d ? 2 : e ? 1 : moveMode == 3 ? 3 : 0, d || e || isPointedSelected());
    }

    /**
     * pointerPos0 is where the press was. Drags count from it against the 0.1 Angstrom threshold.
     */
    private int buttonPressed(int clicks, int mods) {
        buttonDown = true;
        dragged = false;
        pointerPos0 = (DPoint3) pointerPos.clone();
        findPointedObject();
        if (sketchMode instanceof AbstractSelectSM && clicks == 1) { // on what was selected since the last move
            updateMoveMode();
        }
        // The popup is for what was pointed at the press, even if the pointer moves before the
        // menu opens.
        objectForPopup = pointedObject;
        int r = 0;
        // A bond tool press near the centre of a selection of atoms draws a Markush bond instead
        // of calling the mode.
        if (sketchMode instanceof BondSM && !(sketchMode instanceof ChainSM) && addMarkushBond()) {
            r = 2;
        } else if (sketchMode != null) {
            updatePiece();
            r = sketchMode.buttonDown(clicks > 1, mods);
        }
        modifiers = mods;
        // A press that changed a pointed bond re-checks the valence of both of its atoms before
        // historizing.
        if (r == 2 && objectForPopup instanceof BondPO) { // a bond whose order a click changed
            ((BondPO) objectForPopup).getBond().getAtom1().valenceCheck();
            ((BondPO) objectForPopup).getBond().getAtom2().valenceCheck();
        }
        if (r == 2) {
            historize();
        }
        repaint();
        return r;
    }

    /**
     * Once the pointer has gone more than 0.1 Angstrom of the model from the press, it stays
     * dragged until the next release or move. Smaller moves reach no mode.
     */
    private boolean pointerDragged(int mods) {
        if (!dragged) {
            dragged = pointerPos.distance(pointerPos0) > DRAG_THRESHOLD;
        }
        if (!dragged) {
            return false;
        }
        findPointedObject();
        boolean r = false;
        if (sketchMode != null) {
            r = sketchMode.pointerDrag(mods);
        }
        modifiers = mods;
        repaint();
        return r;
    }

    /**
     * The mode ends the gesture before the document is historized. The pointed object is found
     * again afterwards, as the gesture may have removed or added it.
     */
    private int buttonReleased(int mods) {
        buttonDown = false;
        int r = 0;
        if (sketchMode != null) {
            r = sketchMode.buttonUp(mods, true);
            if (sketchMode instanceof AbstractSelectSM) {
                // A select mode's current fragment only refers to document objects, so it is
                // dropped at every release.
                clearCurfrag();
            }
        }
        historize();
        dragged = false;
        modifiers = mods;
        findPointedObject();
        updatePiece();
        repaint();
        return r;
    }

    private int modkeyChanged(int mods) {
        int r = sketchMode != null ? sketchMode.modkeyChange(mods) : 0;
        modifiers = mods;
        repaint();
        return r;
    }

    private void repaint() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    /**
     * Tells whether the pointed atom, bond or object is selected.
     */
    private boolean isPointedSelected() {
        if (pointedObject instanceof AtomPO) {
            return ((AtomPO) pointedObject).getAtom().isSelected();
        } else if (pointedObject instanceof BondPO) {
            MolBond bond = ((BondPO) pointedObject).getBond();
            return bond.getAtom1().isSelected() && bond.getAtom2().isSelected();
        } else if (pointedObject instanceof MObjectPO) {
            return selection.contains(((MObjectPO) pointedObject).getMObject());
        }
        return false;
    }

    /**
     * Finds the object under the pointer that the mode can point to: an
     * atom, a bond, an S-group bracket or a graphics object.
     */
    private void findPointedObject() {
        pointedObject = null;
        SketchMode sm = sketchMode;
        if (sm == null) {
            return;
        }
        Molecule mol = getMol();
        CTransform3D rot = getPainter().getRTransformRef();
        double x = screenPointerPos.x;
        double y = screenPointerPos.y;
        // The pointing radius is 0.6 bond length of stickdst. The default 0.5 gives 0.462 Angstrom
        // for atoms and atom pairs, and 0.6 of that, 0.277 Angstrom, for bonds.
        double dst = 0.6 * 1.54 * stickdst;
        // The order is the priority: a data label before atoms, atoms before bonds. A press near a
        // bond's end thus takes the atom, and a press on a label over an atom takes the label.
        if (sm.canPointToSgroup()) {
            DataSgroup ds = SgroupEdit.findDataLabel(mol, getPainter(), x, y);
            if (ds != null) {
                SgroupPO po = new SgroupPO(ds);
                po.isDataLabelPointed = true;
                pointedObject = po;
                return;
            }
        }
        if (sm.canPointToAtom()) {
            MolAtom a = MolJoin.findNearAtom(sm.getPointableAtoms(mol), x, y, dst, true, rot);
            if (a != null) {
                pointedObject = new AtomPO(a);
                return;
            }
        }
        if (sm.canPointToBond()) {
            MolBond bond = MolJoin.findNearBond(sm.getPointableBonds(mol), x, y, dst * 0.6, rot);
            if (bond != null) {
                pointedObject = new BondPO(bond);
                return;
            }
        }
        if (sm.canPointToAtomPair()) {
            MolAtom[] pair = MolJoin.findNearAtomPair(sm.getPointableAtomPairs(mol), x, y, dst,
                    sm.getPointedAtomPairMinDstRatio2(), rot);
            if (pair != null) {
                pointedObject = new AtomPairPO(pair, sm.getAtomPairLocationWeights());
                return;
            }
        }
        if (sm.canPointToMObject()) {
            // Only the select modes can grab a single corner or point of an object; other modes
            // get whole objects.
            MPoint ref = sm instanceof AbstractSelectSM ? findPointRef(rot) : null;
            if (ref != null) {
                pointedObject = new MObjectPO(ref);
                return;
            }
            // Later objects are tried first. Object 0 is skipped here as in every object loop of
            // this class, since its atoms and bonds are found above.
            for (int i = document.getObjectCount() - 1; i >= 1; i--) {
                MObject o = document.getObject(i);
                if (o.containsPoint(screenPointerPos, rot)) {
                    pointedObject = new MObjectPO(o);
                    return;
                }
            }
        }
    }

    /**
     * Gets the point of a graphics object at the pointer that can be dragged
     * alone (a corner or side middle of a rectangle, a point of a line), or
     * null.
     */
    private MPoint findPointRef(CTransform3D rot) {
        for (int i = document.getObjectCount() - 1; i >= 1; i--) {
            MObject o = document.getObject(i);
            for (int j = 0; j < o.getPointRefCount(); j++) {
                MPoint p = o.getPointRef(j, rot);
                // Midpoints and atom set points are left out because they follow other points and
                // cannot be dragged alone. A handle is hit within 0.25 Angstrom in the view plane.
                if (!(p instanceof MMidPoint) && !(p instanceof MAtomSetPoint) && p.isSelectableNow()
                        && p.getLocation(rot).distance2D(screenPointerPos) < HANDLE_RADIUS) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Makes the join of the piece at the pointer, whose join points are
     * highlighted.
     */
    private void updateCurfragJoin() {
        curfragJoin = null;
        MolAtom anchor = pointedObject instanceof AtomPO ? ((AtomPO) pointedObject).getAtom() : null;
        // A join is shown only for a MoleculeSM piece pointed at a document atom while nothing
        // else is being drawn.
        if (curfrag.isEmpty() && !piece.isEmpty() && anchor != null && getMol().contains(anchor)
                && sketchMode instanceof MoleculeSM) {
            curfragJoin = newJoin(refsOf(piece));
        }
    }

    // --------------------------------------------------------- atom tools

    /**
     * Gets a new bond of the type drawn last, between two atoms.
     */
    public MolBond getLastBond(MolAtom from, MolAtom to) {
        // A query bond keeps its query string; other bonds copy only the flags.
        if (lastBond instanceof QueryBond) {
            return new QueryBond(from, to, lastBond.getQuerystr());
        }
        return new MolBond(from, to, lastBond.getFlags());
    }

    /**
     * Tells whether one more bond may be drawn to an atom.
     */
    public boolean canHaveMoreBonds(MolAtom a) {
        // Hydrogen and attachment point atoms take only one bond.
        int atno = a.getAtno();
        if (atno == 1 || atno == MolAtom.RGROUP_ATTACHMENT_POINT) {
            return a.getBondCount() == 0;
        }
        if (a instanceof SgroupAtom) {
            return MolJoin.canBeBound(a);
        }
        return true;
    }

    /**
     * Tells whether a branch may be drawn from an atom.
     */
    public boolean isBranchable(MolAtom a) {
        return a != null && atnoAllowsBranch(a.getAtno()) && canHaveMoreBonds(a);
    }

    private static boolean atnoAllowsBranch(int atno) {
        return atno != MolAtom.LP;
    }

    /**
     * Places a fragment. With a template that has bonds, the fragment is a
     * flying bond being set up: it becomes the current fragment, its first
     * atom on the pointed atom (or the pointer), the others with it.
     * Otherwise the fragment is put into the document where it is, joined to
     * the atoms it lies on, and the current fragment is dropped.
     */
    public void placeFragment(Molecule frag, Molecule template) {
        // With bonds, all atoms start on one point, the anchor atom or the pointer. The drag then
        // spreads them out.
        if (template != null && template.getBondCount() > 0) {
            MolAtom anchor = pointedAtomInMol();
            DPoint3 p = anchor != null ? anchor.getLocation() : getPointerPos();
            MoleculeGraph g = frag.getGraphUnion();
            for (int i = 0; i < g.getAtomCount(); i++) {
                g.getAtom(i).setLocation(p);
            }
            MDocument doc = frag.getDocument();
            // An existing document of the fragment is reused, so objects it holds stay with it.
            curfrag = doc != null ? doc : new MDocument(frag);
            curfragAnchor = anchor;
            pointerPos0 = (DPoint3) p.clone();
            return;
        }
        MDocument doc = frag.getDocument() != null ? frag.getDocument() : new MDocument(frag);
        commit(doc, 0);
        clearCurfrag();
        flyingBondMol = null;
    }

    /**
     * Places a fragment at the floating molecule's place, joined to the atoms
     * it lies on.
     */
    public void attachFragment(Molecule frag, Molecule template) {
        Molecule f = floatingMolecule != null ? floatingMolecule : frag;
        commit(new MDocument(f), 0);
    }

    /**
     * Sets the template of the flying bond.
     */
    public void createFlyingMol(Molecule mol) {
        flyingBondMol = mol;
        bondDrawing = true;
    }

    /**
     * Moves the far end of the flying bond toward the pointer.
     */
    public boolean dragFlyingFrag(int mods) {
        return dragBondEnd();
    }

    /**
     * Drags the bond being drawn, if there is one.
     */
    public boolean dragNextAtom(int mods, boolean force) {
        MoleculeGraph g = curfrag.getMainMoleculeGraph();
        return g.isBond() && dragBondEnd();
    }

    /**
     * Applies the piece of an atom tool without element (charge, radical,
     * lone pair) to the pointed atom; with other pieces it only ends the
     * piece drawing.
     */
    public void endPieceDrawing() {
        MolAtom target = pointedAtomInMol();
        // Only an atom piece without element (atomic number 0) changes the pointed atom. A piece
        // with an element is not applied here.
        if (target != null && piece.isAtom() && piece.getAtom(0).getAtno() == 0
                && curfrag.isEmpty()) {
            Molecule p = (Molecule) piece.clone();
            p.getAtom(0).setLocation(target.getLocation());
            commit(new MDocument(p), 0);
            historize();
        }
        flyingFrag = null;
    }

    /**
     * Handles a click on an atom with the atom tool: it changes the atom.
     *
     * @return 2 if the document changed
     */
    public int clickAtom(MolAtom atom) {
        if (!piece.isAtom()) {
            return 0;
        }
        Molecule p = (Molecule) piece.clone();
        p.getAtom(0).setLocation(atom.getLocation());
        clearCurfrag();
        commit(new MDocument(p), 0);
        return 2;
    }

    /**
     * Handles a click on an atom with the bond tool: a bond is branched from
     * the atom.
     */
    public void handleAtomClick(MolAtom atom) {
        atomClicked(atom);
    }

    /**
     * Handles a click on an atom with a bond or chain tool: a bond is
     * branched from the atom.
     *
     * @return 2 if the document changed
     */
    public int atomClicked(MolAtom atom) {
        clearCurfrag();
        bondDrawing = false;
        // Atoms outside the document (such as the current fragment's own) are not branched from.
        if (!getMol().contains(atom)) {
            return 0;
        }
        Object r = callModule("AtomActions", "branch", atom);
        historize();
        return r instanceof Integer && ((Integer) r).intValue() != 0 ? 2 : 0;
    }

    /**
     * Branches from an atom (the atom popup's branch action).
     */
    public int branchFromAtom(MolAtom atom) {
        // The piece is emptied for the branch and put back in finally, even if the module throws.
        Molecule old = piece;
        piece = new Molecule();
        try {
            return atomClicked(atom);
        } finally {
            piece = old;
        }
    }

    /**
     * Removes an atom with its bonds.
     */
    public void removeAtom(MolAtom atom) {
        unselect();
        callModule("AtomActions", "remove", atom);
        historize();
        updateDisplay();
    }

    // --------------------------------------------------------- bond tools

    /**
     * Starts drawing a bond of the current bond tool's type between two new
     * atoms; the first one is put on the pointed atom.
     */
    public void createBondBetween(MolAtom a1, MolAtom a2) {
        // Without a bond mode the bond type drawn last is used, and the type used is remembered
        // for the next bond.
        MolBond template = sketchMode instanceof BondSM ? sketchMode.getMol().getBond(0) : lastBond;
        Molecule frag = BondSM.createMolFromBond(template, a1, a2);
        MolAtom anchor = pointedAtomInMol();
        if (anchor != null) {
            a1.setLocation(anchor.getLocation());
            a2.setLocation(anchor.getLocation());
        }
        lastBond = template;
        curfrag = new MDocument(frag);
        curfragAnchor = anchor;
        flyingBondMol = (MoleculeGraph) frag.clone();
        // The anchor's place becomes the start of the drag.
        pointerPos0 = a1.getLocation();
        bondDrawing = true;
    }

    public boolean isBondDraggedAlong() {
        return true;
    }

    /**
     * Moves the free end of the bond being drawn: onto the pointed atom, or a
     * bond length from the start toward the pointer, in 15 degree steps.
     */
    public boolean updateBondDrag(int mods) {
        return dragBondEnd();
    }

    /**
     * The free end of the bond goes onto a pointed document atom other than the anchor. Within 0.1
     * Angstrom of the start it sits on the start, and endBondOrChainDrawing then treats it as a
     * bond of no length. Otherwise it goes one bond length away in 15 degree steps.
     */
    private boolean dragBondEnd() {
        MoleculeGraph g = curfrag.getMainMoleculeGraph();
        if (!g.isBond()) {
            return false;
        }
        MolBond bond = g.getBond(0);
        MolAtom start = bond.getAtom1();
        MolAtom end = bond.getAtom2();
        MolAtom target = pointedAtomInMol();
        if (target != null && target != curfragAnchor) {
            end.setLocation(target.getLocation());
            return true;
        }
        CTransform3D rot = getPainter().getRTransformRef();
        DPoint3 s = start.getLocation();
        rot.transform(s);
        double dx = screenPointerPos.x - s.x;
        double dy = screenPointerPos.y - s.y;
        // The squared distance is compared with the squared threshold, 0.01, which saves a square
        // root.
        if (dx * dx + dy * dy < DRAG_THRESHOLD * DRAG_THRESHOLD) {
            end.setLocation(start.getLocation());
            return true;
        }
        // Snapping example: dx = 1, dy = 0.3 gives atan2 = 0.2915 rad, and 0.2915 / 0.2618 = 1.11,
        // which rounds to 1. The bond is drawn at 15 degrees.
        double angle = Math.round(Math.atan2(dy, dx) / SNAP_ANGLE) * SNAP_ANGLE;
        double len = MolBond.desiredLength(start.getAtno(), end.getAtno(), bond.getType(), getMolDim());
        // The end is placed in view coordinates at the start's depth, then taken back to the model
        // by the inverse rotation.
        DPoint3 p = new DPoint3(s.x + len * Math.cos(angle), s.y + len * Math.sin(angle), s.z);
        getPainter().getInvRTransformRef().transform(p);
        end.setLocation(p);
        return true;
    }

    /**
     * Ends drawing the bond or chain of the current fragment: it is joined
     * to the document. A bond of no length gets the standard length in a
     * direction away from the atoms around its start.
     *
     * @return true if there was a fragment to place
     */
    public boolean endBondOrChainDrawing() {
        MoleculeGraph g = curfrag.getMainMoleculeGraph();
        if (g.isEmpty()) {
            return false;
        }
        // A single bond of no length is drawn at the standard length. The anchor's neighbours tell
        // its direction, or the start atom when there is no anchor.
        if (g.getAtomCount() == 2 && g.getBondCount() == 1) {
            MolAtom a1 = g.getBond(0).getAtom1();
            MolAtom a2 = g.getBond(0).getAtom2();
            if (a1.getLocation().distance(a2.getLocation()) < DRAG_THRESHOLD) {
                placeBondEnd(a1, a2, curfragAnchor != null ? curfragAnchor : a1);
            }
        }
        MDocument doc = curfrag;
        // The bonds are noted before the commit. Only those still in the molecule afterwards (not
        // merged into existing bonds) go to the attachment point chooser.
        MolBond[] drawn = g.getBondArray();
        clearCurfrag();
        flyingBondMol = null;
        flyingFrag = null;
        bondDrawing = false;
        chainDragging = false;
        commit(doc, 0);
        for (int i = 0; i < drawn.length; i++) {
            if (getMol().getGraphUnion().contains(drawn[i])) {
                AttachmentPointChooserDialog.chooseAttachmentPoint(canvas, drawn[i]);
            }
        }
        historize();
        return true;
    }

    /**
     * Puts the end atom a standard bond length from the start, away from the
     * neighbours of the anchor atom.
     */
    private void placeBondEnd(MolAtom start, MolAtom end, MolAtom anchor) {
        // An anchor with no bonds, or an anchor that is the start itself, gives 30 degrees. With
        // bonds, the back direction is the sum of the unit vectors to the neighbours.
        DPoint3 s = start.getLocation();
        double angle = Math.PI / 6;
        int n = anchor.getBondCount();
        if (n > 0 && anchor != start) {
            double sx = 0;
            double sy = 0;
            for (int i = 0; i < n; i++) {
                DPoint3 l = anchor.getLigand(i).getLocation();
                double dx = l.x - s.x;
                double dy = l.y - s.y;
                double r = Math.sqrt(dx * dx + dy * dy);
                // A neighbour lying on the start adds nothing; the check keeps it from dividing by
                // zero.
                if (r > 0) {
                    sx += dx / r;
                    sy += dy / r;
                }
            }
            double back = Math.atan2(sy, sx);
            // With one neighbour the new bond turns 120 degrees from it, to the side away from the
            // neighbour's other ligand, which gives a zigzag. The sign of the cross product tells
            // the side.
            if (n == 1) {
                DPoint3 l = anchor.getLigand(0).getLocation();
                // The second ligand counts only when the neighbour has another bond. With a single
                // bond otherLigand could only return the anchor.
                MolAtom second = anchor.getLigand(0).getBondCount() > 1 ? otherLigand(anchor.getLigand(0), anchor) : null;
                double turn = 2 * Math.PI / 3;
                if (second != null) {
                    DPoint3 q = second.getLocation();
                    double side = (l.x - s.x) * (q.y - s.y) - (l.y - s.y) * (q.x - s.x);
                    angle = back + (side > 0 ? -turn : turn);
                } else {
                    angle = back + turn;
                }
            } else {
                // Two or more neighbours send the bond opposite their mean direction. With
                // neighbours at 0 and 120 degrees the sum points at 60 degrees, so the bond goes
                // to 240 degrees.
                angle = back + Math.PI;
            }
        }
        double len = MolBond.desiredLength(start.getAtno(), end.getAtno(), 1, getMolDim());
        end.setXYZ(s.x + len * Math.cos(angle), s.y + len * Math.sin(angle), s.z);
    }

    private static MolAtom otherLigand(MolAtom a, MolAtom not) {
        for (int i = 0; i < a.getBondCount(); i++) {
            if (a.getLigand(i) != not) {
                return a.getLigand(i);
            }
        }
        return null;
    }

    /**
     * Starts a chain at an atom (put on the pointed atom).
     */
    public void startChain(MolAtom start) {
        MolAtom anchor = pointedAtomInMol();
        if (anchor != null) {
            start.setLocation(anchor.getLocation());
        }
        // The chain starts with its second atom on the first. An atom without element becomes
        // carbon when joined with bonds.
        MolAtom next = new MolAtom(0);
        next.setLocation(start.getLocation());
        Molecule chain = new Molecule();
        chain.add(start);
        chain.add(next);
        chain.add(new MolBond(start, next, 1));
        curfrag = new MDocument(chain);
        curfragAnchor = anchor;
        pointerPos0 = start.getLocation();
        chainDragging = true;
    }

    /**
     * Regenerates the chain toward the pointer.
     *
     * @param tool whether the whole chain is laid out again (the chain tool)
     *             or grown and shrunk an atom at a time
     */
    public boolean dragChain(boolean tool) {
        MoleculeGraph g = curfrag.getMainMoleculeGraph();
        // Only a Molecule with at least two atoms is a chain to regenerate.
        if (!(g instanceof Molecule) || g.getAtomCount() < 2) {
            return false;
        }
        CTransform3D tr = getPainter().getRTransform();
        CTransform3D rtr = getPainter().getRTransform();
        rtr.invert();
        MolAtom target = pointedAtomInMol();
        // A pointed document atom other than the anchor is the chain's target; otherwise the
        // pointer is.
        DPoint3 curr = target != null && target != curfragAnchor ? target.getLocation() : getPointerPos();
        if (tool) {
            ChainSM.regenerateChain((Molecule) g, curr, getPointerPos(), tr, rtr);
        } else {
            ChainSM.regenerateChain(getMol(), (Molecule) g, curr, getPointerPos(), tr, rtr);
        }
        chainDragging = true;
        return true;
    }

    /**
     * Rotates the bond being drawn to the nearest 15 degree line.
     */
    public void rotateCurrentMoleculeTo15DegreesLine() {
        dragBondEnd();
    }

    /**
     * Breaks up the S-groups that the change of a bond destroys.
     */
    public void ungroupSgroupOf(MolBond bond) {
        Molecule mol = getMol();
        if (MolJoin.isSgroupRemovable(bond, mol)) {
            MolJoin.ungroupBondSgroup(bond, mol);
        }
    }

    /**
     * Gets the S-group that a pointed atom shows besides its own (none).
     */
    public Sgroup getExtraSgroup(MolAtom atom) {
        return null;
    }

    public void setFreePieceMap() {
        piece = new Molecule();
    }

    /**
     * Turns a reaction whose arrow is gone back into a plain molecule.
     */
    public void restoreNonReactionIfPossible() {
        Molecule mol = getMol();
        // After its arrow is gone, a reaction's atoms are fused into a plain molecule, which takes
        // the main molecule's place.
        if (mol instanceof RxnMolecule && reactionArrow() == null) {
            Molecule plain = new Molecule();
            MoleculeGraph g = mol.getGraphUnion();
            SelectionMolecule all = new SelectionMolecule();
            all.fuse(g);
            plain.fuse(all);
            replaceMainMolecule(plain);
        }
    }

    /**
     * Puts a reaction arrow into the document in the place of the old one;
     * the document becomes a reaction whose components are assigned to roles
     * by their places along the arrow.
     */
    void setReactionArrow(MRArrow arrow) {
        // The old arrow goes first, so that reactionArrow finds only the new one. Components are
        // assigned after it is added.
        MRArrow old = reactionArrow();
        if (old != null) {
            document.removeObject(old);
        }
        Molecule mol = getMol();
        if (!(mol instanceof RxnMolecule)) {
            RxnMolecule rxn = new RxnMolecule();
            rxn.setRoot(mol);
            replaceMainMolecule(rxn);
        }
        document.addObject(arrow);
        rebuildReaction();
        updateDisplay();
    }

    /**
     * Puts another molecule in the place of the document's main molecule.
     */
    private void replaceMainMolecule(Molecule m) {
        // Graphics objects are carried over to the new document. The history is not changed here.
        MDocument doc = new MDocument(m);
        for (int i = 1; i < document.getObjectCount(); i++) {
            doc.addObject(document.getObject(i));
        }
        MDocument old = document;
        document = doc;
        fire("document", old, doc);
    }

    public void setIdentityTransform() {
        getPainter().getRTransformRef().setIdentity();
    }

    /**
     * Tells whether the view is rotated out of the plane of the drawing.
     */
    public boolean isTransform3D() {
        CTransform3D t = getPainter().getRTransformRef();
        // Only the terms coupling z with x or y are checked. A turn in the view plane or a scale
        // keeps the view 2D. 1e-9 absorbs rounding.
        return Math.abs(t.m02) > 1e-9 || Math.abs(t.m12) > 1e-9
            || Math.abs(t.m20) > 1e-9 || Math.abs(t.m21) > 1e-9;
    }

    // --------------------------------------------------- the shown molecule

    /**
     * Shows a molecule that a press would put down (a bond to the pointed
     * atom in the compound mode).
     */
    public void showPossibleMolecule(Molecule mol, boolean paintOnly) {
        showMolecule = mol;
        paintOnlyShowMolecule = paintOnly;
    }

    public boolean isShowMoleculeSet() {
        return showMolecule != null;
    }

    public void clearShowMolecule() {
        showMolecule = null;
    }

    public void setPaintOnlyShowMolecule(boolean b) {
        paintOnlyShowMolecule = b;
    }

    public Molecule getShowMolecule() {
        return showMolecule;
    }

    /**
     * Starts dragging the shown molecule: its last atom follows the pointer.
     */
    public boolean beginPossibleMoleculeDrawing(int mods) {
        // The shown molecule's last atom keeps its distance from the first but turns toward the
        // pointer in 15 degree steps. A pointer exactly on the first atom leaves the direction as
        // it is.
        if (showMolecule == null || showMolecule.getAtomCount() < 2) {
            return false;
        }
        MolAtom first = showMolecule.getAtom(0);
        MolAtom last = showMolecule.getAtom(showMolecule.getAtomCount() - 1);
        DPoint3 s = first.getLocation();
        double dx = pointerPos.x - s.x;
        double dy = pointerPos.y - s.y;
        double r = Math.sqrt(dx * dx + dy * dy);
        if (r > 0) {
            double len = last.getLocation().distance(s);
            double angle = Math.round(Math.atan2(dy, dx) / SNAP_ANGLE) * SNAP_ANGLE;
            last.setXYZ(s.x + len * Math.cos(angle), s.y + len * Math.sin(angle), s.z);
        }
        paintOnlyShowMolecule = false;
        return true;
    }

    /**
     * Puts the shown molecule into the document, joined to the pointed atom.
     *
     * @return 2 if the document changed
     */
    public int endShowMoleculeDrawing() {
        if (showMolecule == null) {
            return 0;
        }
        Molecule m = showMolecule;
        showMolecule = null;
        for (int i = 0; i < m.getAtomCount(); i++) {
            // Atoms drawn without element enter the document as carbons.
            if (m.getAtom(i).getAtno() == 0) {
                m.getAtom(i).setAtno(6);
            }
        }
        commit(new MDocument(m), 0);
        return 2;
    }

    /**
     * Chooses the group tool: a rectangle selection whose end opens the group
     * creation dialog (SelectUtil) on the selected atoms.
     *
     * @param type the group type the dialog offers first (its type code, such
     *             as 10 superatom, 11 multiple group, 18 SRU)
     */
    public void beginGroupSelection(final int type) {
        setSketchMode(new RectangleSelectSM(this) {
            private static final long serialVersionUID = 1L;

            protected void beginSelection() {
                selectUtil.beginGroupSelection(type);
            }
        }, false);
    }

    // ------------------------------------------- Markush bonds, ligand order

    /**
     * Draws a position variation (Markush) bond when the bond tool is pressed
     * in the middle of two or more selected atoms: they become a multicenter
     * group whose central atom gets a bond to a new atom (GroupUtil).
     *
     * @return whether the bond was drawn
     */
    private boolean addMarkushBond() {
        SelectionMolecule sel = getSelectionMolecule();
        // At least two selected atoms are needed, and the press must not be on an atom.
        if (sel.getAtomCount() < 2 || pointedObject instanceof AtomPO) {
            return false;
        }
        DPoint3 c = sel.calcCenter();
        getPainter().getRTransformRef().transform(c);
        // The press must be within a stickdst bond length of the selection's centre in the view
        // plane. The default 0.5 gives 0.77 Angstrom.
        if (c.distance2D(screenPointerPos) > 1.54 * stickdst) {
            return false;
        }
        MolAtom[] atoms = sel.getAtomArray();
        unselect();
        Molecule mol = getMol();
        MulticenterSgroup sg = new MulticenterSgroup(mol);
        for (int i = 0; i < atoms.length; i++) {
            sg.add(atoms[i]);
        }
        mol.addSgroup(sg, true);
        GroupUtil.addMarkushBond(sg);
        updateDisplay();
        return true;
    }

    /**
     * Sets the order (1 to n) of the ligand that a bond joins to an R atom,
     * shifting the orders of the others.
     */
    public void setLigandOrder(MolBond bond, MolAtom rAtom, int order) {
        GroupUtil.changeLigandOrder(bond, rAtom, order);
        historize();
        updateDisplay();
    }

    // ----------------------------------------------------- graphics objects

    /**
     * Starts drawing a graphics object like the template at the pointer (the
     * press of MObjectSM). A rectangle, rounded rectangle, bracket or text box
     * is spanned by dragging (a click puts down a text box of a line). A
     * polyline is a line dragged, or gets a point at each click and ends at a
     * double-click.
     *
     * @return 2 if a polyline was finished
     */
    public int beginObject(MObject template, boolean doubleClick) {
        // A press while an object is being drawn only adds to a polyline; a double-click finishes
        // it without the point that followed the pointer.
        if (drawnObject != null) {
            return doubleClick ? finishPolyline(true) : 0;
        }
        unselect();
        DPoint3 p = getPointerPos();
        MObject o = (MObject) template.clone();
        if (o instanceof MRectangle) {
            // A rectangle starts with all four corners on the pointer. A polyline starts with two
            // points, the second of which follows the pointer.
            for (int i = 0; i < 4; i++) {
                o.getPoint(i).setLocation(p, null);
            }
        } else {
            ((MPolyline) o).setPoints(new MPoint[] {new MPoint(p), new MPoint(p)});
        }
        setCurfrag(o);
        drawnObject = o;
        return 0;
    }

    /**
     * Moves the far corner of the object being drawn, or the last point of a
     * polyline, to the pointer.
     */
    public boolean dragObject() {
        if (drawnObject == null) {
            return false;
        }
        DPoint3 p = getPointerPos();
        MPoint[] pts = ((MPolyline) drawnObject).getPoints();
        // Corner 0 stays and corner 2 follows the pointer; 1 and 3 take one coordinate of each.
        // From (0,0) to (2,1), corner 1 is (2,0) and corner 3 is (0,1).
        if (drawnObject instanceof MRectangle) {
            DPoint3 s = pts[0].getLocation();
            pts[1].setLocation(new DPoint3(p.x, s.y, s.z), null);
            pts[3].setLocation(new DPoint3(s.x, p.y, s.z), null);
            pts[2].setLocation(p, null);
        } else {
            pts[pts.length - 1].setLocation(p, null);
        }
        return true;
    }

    /**
     * Ends a step of drawing a graphics object (the release of MObjectSM): a
     * spanned object is put into the document (a text box selected, to take
     * the typed text); a dragged line is finished, a click adds a point to a
     * polyline.
     *
     * @return 2 if the document changed
     */
    public int endObject() {
        if (drawnObject == null) {
            return 0;
        }
        MPoint[] pts = ((MPolyline) drawnObject).getPoints();
        // A last segment shorter than 0.1 Angstrom counts as a click without drag.
        boolean tiny = pts[pts.length - 1].getLocation().distance(pts[pts.length - 2].getLocation()) < DRAG_THRESHOLD;
        if (!(drawnObject instanceof MRectangle)) {
            // A single dragged segment is a finished line. Otherwise each release adds a point,
            // and a release in place adds none.
            if (dragged && pts.length == 2 && !tiny) {
                return finishPolyline(false);
            }
            if (!tiny) {
                MPoint[] more = new MPoint[pts.length + 1];
                System.arraycopy(pts, 0, more, 0, pts.length);
                more[pts.length] = new MPoint(getPointerPos());
                ((MPolyline) drawnObject).setPoints(more);
            }
            return 0;
        }
        MObject o = drawnObject;
        drawnObject = null;
        clearCurfrag();
        // A rectangle spanned by a click is dropped, except a text box, which gets a box of 3 by
        // 0.6 Angstrom for one line.
        if (pts[0].getLocation().distance(pts[2].getLocation()) < DRAG_THRESHOLD) {
            if (!(o instanceof MTextBox)) {
                return 0;
            }
            DPoint3 s = pts[0].getLocation();
            pts[1].setLocation(new DPoint3(s.x + 3, s.y, s.z), null);
            pts[2].setLocation(new DPoint3(s.x + 3, s.y - 0.6, s.z), null);
            pts[3].setLocation(new DPoint3(s.x, s.y - 0.6, s.z), null);
        }
        document.addObject(o);
        // A new text box is selected, which focuses it for typing.
        if (o instanceof MTextBox) {
            selection.addObject(o);
            endSelectionChange();
        }
        updateDisplay();
        return 2;
    }

    /**
     * Puts the polyline being drawn into the document.
     *
     * @param dropLast without its last point (the one following the pointer)
     */
    private int finishPolyline(boolean dropLast) {
        MPolyline line = (MPolyline) drawnObject;
        drawnObject = null;
        clearCurfrag();
        MPoint[] pts = line.getPoints();
        int n = dropLast ? pts.length - 1 : pts.length;
        // A polyline left with fewer than two points is not added.
        if (n < 2) {
            return 0;
        }
        MPoint[] fixed = new MPoint[n];
        System.arraycopy(pts, 0, fixed, 0, n);
        line.setPoints(fixed);
        document.addObject(line);
        updateDisplay();
        return 2;
    }

    // ------------------------------------------------------------- joining

    /**
     * Joins a fragment to the document through a join; the fragment is
     * taken over by the document.
     *
     * @param join  the join (made for this fragment or for the current one)
     * @param frag  the fragment's document
     * @param flags the align mode of {@link MolJoin#join}
     * @return the document of the joined atoms, or null if nothing was merged
     */
    public MDocument join(MolJoin join, MDocument frag, int flags) {
        MoleculeGraph g = frag.getMainMoleculeGraph();
        // A fragment that only refers to atoms is joined as it is; any other graph is joined
        // through references to its atoms and bonds.
        if (g instanceof SelectionMolecule) {
            return joinView(join, (SelectionMolecule) g, flags);
        }
        return joinView(null, refsOf(g), flags);
    }

    /**
     * Joins a fragment given by references to its atoms and bonds.
     */
    private MDocument joinView(MolJoin join, SelectionMolecule view, int flags) {
        // The atoms not yet in the molecule are noted before joining. After the join only those
        // that stayed get implicit hydrogens; atoms merged away are skipped.
        if (view.isEmpty()) {
            return null;
        }
        MolJoin j = join != null ? join : newJoin(view);
        MolAtom[] atoms = view.getAtomArray();
        SelectionMolecule joined;
        // The join, the clean-up and the reaction rebuild run under the molecule's lock, so the
        // molecule is not seen half joined.
        synchronized (getMol().getLock()) {
            MoleculeGraph before = getMol().getGraphUnion();
            List<MolAtom> added = new ArrayList<MolAtom>();
            for (int i = 0; i < atoms.length; i++) {
                if (!before.contains(atoms[i])) {
                    added.add(atoms[i]);
                }
            }
            joined = j.join(view, flags);
            if (getMol().getDim() == 0) {
                getMol().setDim(2); // drawn coordinates are 2D
            }
            // Empty atoms become carbons before the valence checks below, so they get the
            // hydrogens of carbon.
            carbonizeEmptyAtoms(atoms);
            for (MolAtom a : added) {
                if (getMol().getGraphUnion().contains(a)) {
                    a.valenceCheck(); // new atoms get their implicit hydrogens
                }
            }
            for (int i = 0; i < atoms.length; i++) {
                if (!getSelectionMolecule().contains(atoms[i])) {
                    atoms[i].setSelected(false); // a dragged atom or bond that was not selected
                }
            }
            // Merging both ends of a bond onto already bonded atoms leaves two bonds between them;
            // they are removed before the reaction components are rebuilt.
            removeDoubledBonds(atoms);
            rebuildReaction();
        }
        updateDisplay();
        // The display is updated even when the join gives nothing back.
        if (joined == null) {
            return null;
        }
        return joined.getDocument() != null ? joined.getDocument() : new MSelectionDocument(joined);
    }

    /**
     * Puts a fragment into the document, joined to the atoms it lies on.
     */
    private void commit(MDocument doc, int flags) {
        MoleculeGraph g = doc.getMainMoleculeGraph();
        joinView(null, refsOf(g), flags);
        // The fragment's S-groups are fused after its atoms, so that they refer to atoms already
        // in the molecule.
        MoleculeSgroups.fused(getMol(), g); // the fragment's S-groups come with its atoms
        // Object 0 of the fragment is its molecule, joined above; its graphics objects come over
        // once each.
        for (int i = 1; i < doc.getObjectCount(); i++) {
            MObject o = doc.getObject(i);
            if (!document.contains(o)) {
                document.addObject(o);
            }
        }
    }

    /**
     * Atoms closer than 1.54 * mergedst Angstrom are merged. The default 0.1 gives 0.154 Angstrom.
     */
    private MolJoin newJoin(MoleculeGraph frag) {
        return new MolJoin(getMol(), frag, 1.54 * mergedst, 1.54 * mergedst, null,
                getPainter().getRTransform());
    }

    private static SelectionMolecule refsOf(MoleculeGraph g) {
        SelectionMolecule s = new SelectionMolecule();
        s.fuse(g);
        return s;
    }

    /**
     * Atoms drawn without element that stay in the document become carbons.
     */
    private void carbonizeEmptyAtoms(MolAtom[] atoms) {
        Molecule mol = getMol();
        for (int i = 0; i < atoms.length; i++) {
            MolAtom a = atoms[i];
            if (a.getAtno() == 0 && mol.getGraphUnion().contains(a) && a.getBondCount() > 0) {
                a.setAtno(6);
                a.valenceCheck();
            }
        }
    }

    /**
     * Removes the second of two bonds between the same atoms, which merging
     * atoms leaves: the bond that was there first stays.
     */
    private void removeDoubledBonds(MolAtom[] fragAtoms) {
        Molecule mol = getMol();
        // Atoms are compared by identity, not equals. The neighbours of the fragment's atoms are
        // included because a merge can leave the double bond on them.
        Set<MolAtom> atoms = Collections.newSetFromMap(new IdentityHashMap<MolAtom, Boolean>());
        for (int i = 0; i < fragAtoms.length; i++) {
            atoms.add(fragAtoms[i]);
            Collections.addAll(atoms, fragAtoms[i].getLigands());
        }
        for (MolAtom a : atoms) {
            // Bond k is compared with the bonds before it, so of two bonds to the same atom the
            // earlier one stays. At most one is removed per k.
            for (int k = a.getBondCount() - 1; k > 0; k--) {
                MolBond bk = a.getBond(k);
                for (int j = 0; j < k; j++) {
                    if (a.getBond(j).getOtherAtom(a) == bk.getOtherAtom(a)) {
                        mol.removeBond(bk);
                        a.valenceCheck();
                        bk.getOtherAtom(a).valenceCheck();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Gets the pointed atom if it is an atom of the document.
     */
    private MolAtom pointedAtomInMol() {
        if (pointedObject instanceof AtomPO) {
            MolAtom a = ((AtomPO) pointedObject).getAtom();
            if (getMol().getGraphUnion().contains(a)) {
                return a;
            }
        }
        return null;
    }

    // ------------------------------------------------------------- modules

    /**
     * Calls a module of the sketcher ("AtomActions", "SgroupUtil",
     * "RubberUtil": classes of beldetia.marvin.sketch.modules), made and sent
     * "init" with this editor at the first call.
     */
    public Object callModule(String module, String message, Object arg) {
        // Modules are loaded once per name. A failed load throws and caches nothing, so the next
        // call tries again.
        CallbackIface m = modules.get(module);
        if (m == null) {
            m = (CallbackIface) MarvinModule.load("sketch." + module, this);
            if (m == null) {
                throw new IllegalStateException("Cannot load module " + module);
            }
            modules.put(module, m);
        }
        return m.callback(message, arg);
    }

    /**
     * Calls a module's service named "Module.message" and returns its integer
     * answer (0 for none).
     */
    public int callInteger(String name, Object[] args) {
        // "AtomActions.branch" calls the module "AtomActions" with "branch". A name without a dot
        // makes substring throw.
        int dot = name.indexOf('.');
        Object r = callModule(name.substring(0, dot), name.substring(dot + 1), args);
        return r instanceof Integer ? ((Integer) r).intValue() : 0;
    }

    // ------------------------------------------------------------- editing

    /**
     * Carries out an edit command: 14 clears the selection, 20 deletes the
     * selection, 22 contracts the S-groups (of the selection, or all), 23
     * expands them, 24 ungroups them, 11 ends a drag and drop and historizes
     * its result.
     */
    public void edit(int code) {
        switch (code) {
            case 14:
                unselect();
                break;
            case 20:
                deleteSelection();
                break;
            case 22:
                callModule("SgroupUtil", "contractAll", null);
                historize();
                break;
            case 23:
            case 24:
                // The code is passed on; 23 expands and 24 ungroups.
                callModule("SgroupUtil", "expandOrUngroupAll", new Integer(code));
                historize();
                break;
            case 11:
                endDrag();
                historize();
                break;
            default:
                throw new IllegalArgumentException("Unknown edit command " + code);
        }
        updateDisplay();
    }

    public void edit(int code, String arg) {
        SgroupEdit.edit(this, code, arg);
    }

    /**
     * Ends a drag of the selection that drag and drop carried (code 10):
     * when the drop was not here and did not take the atoms away
     * (<code>keep</code> false), the document goes back to its last
     * historized state. Code 11 then historizes the result.
     */
    public void edit(int code, boolean keep) {
        if (code != 10) {
            throw new IllegalArgumentException("Unknown edit command " + code);
        }
        endDrag();
        MDocument last = history.current();
        // The document returns to the history's current state only if it differs from it. A clone
        // is used so that later edits leave the stored state as it was.
        if (!keep && last != null && !signature(document).equals(lastSignature)) {
            replaceDocument(last.cloneDocument());
        }
        updateDisplay();
    }

    private void endDrag() {
        dndMods = -1;
        buttonDown = false;
        dragged = false;
        b = false;
        c = false;
        clearCurfrag();
    }

    /**
     * Carries out an S-group action on one S-group: 17 contracts, 18
     * expands, 19 ungroups, 20 deletes it with its atoms.
     *
     * @return true if the document changed
     */
    public boolean editSgroup(int action, Sgroup sg) {
        // An S-group not in the main molecule is left alone. The module gets its index, not the
        // group.
        int i = getMol().indexOf(sg);
        if (i < 0) {
            return false;
        }
        Object r = callModule("SgroupUtil", "editSgroup", new int[] {action, i});
        historize();
        updateDisplay();
        return Boolean.TRUE.equals(r);
    }

    private void deleteSelection() {
        Molecule mol = getMol();
        SelectionMolecule sel = getSelectionMolecule();
        MolAtom[] atoms = sel.getAtomArray();
        // Graphics objects are removed while the selection still lists them. Object 0 and other
        // chemical structures are kept.
        for (int i = 0; i < selection.getObjectCount(); i++) {
            MObject o = selection.getObject(i);
            if (!(o instanceof MChemicalStruct)) {
                document.removeObject(o);
            }
        }
        unselectQuietly();
        // Only atoms still in the molecule are removed, since removing one atom can take others
        // with it, such as its group.
        for (int i = 0; i < atoms.length; i++) {
            if (mol.getGraphUnion().contains(atoms[i])) {
                document.removeAtom(atoms[i]);
            }
        }
        // Deleting the arrow turns a reaction back into a plain molecule; otherwise the roles are
        // assigned again.
        restoreNonReactionIfPossible();
        rebuildReaction();
        fire("selection", null, selection);
        historize();
    }

    // ----------------------------------------------------------- selection

    /**
     * Gets the selection: its main graph holds the selected atoms and bonds,
     * its other objects the selected graphics objects.
     */
    public MSelectionDocument getSelectionDocument() {
        return selection;
    }

    public SelectionMolecule getSelectionMolecule() {
        return (SelectionMolecule) selection.getMainMoleculeGraph();
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    /**
     * Adds an atom to a selection graph and marks it selected.
     */
    public static void selectAtom(MolAtom atom, MoleculeGraph sel) {
        // An atom already in the graph is not added twice, but it is marked selected anyway.
        atom.setSelected(true);
        if (!sel.contains(atom)) {
            sel.add(atom);
        }
    }

    /**
     * Adds an atom to the selection.
     */
    public void selectAtom(MolAtom atom) {
        selectAtom(atom, getSelectionMolecule());
        getSelectionMolecule().regenBonds();
    }

    /**
     * Removes an atom from the selection.
     */
    public MDocument unselectAtom(MolAtom atom) {
        atom.setSelected(false);
        getSelectionMolecule().removeAtom(atom);
        return selection;
    }

    /**
     * Clears the selection.
     */
    public void unselect() {
        if (unselectQuietly()) {
            fire("selection", null, selection);
        }
    }

    /**
     * A null selection, as transient fields are after deserialization, is replaced by an empty one
     * and counts as no change.
     */
    private boolean unselectQuietly() {
        if (selection == null) {
            selection = new MSelectionDocument(new SelectionMolecule());
            return false;
        }
        boolean had = !selection.isEmpty();
        SelectionMolecule sel = (SelectionMolecule) selection.getMainMoleculeGraph();
        for (int i = 0; i < sel.getAtomCount(); i++) {
            sel.getAtom(i).setSelected(false);
        }
        // Object 0 of the selection holds its atoms; only the graphics objects after it are
        // unmarked here.
        for (int i = 1; i < selection.getObjectCount(); i++) {
            selection.getObject(i).setSelected(false);
        }
        selection.clear();
        return had;
    }

    /**
     * Gets the selected atoms, or all atoms without a selection.
     */
    public Set getSetOfAllOrSelectedAtoms() {
        MoleculeGraph g = hasSelection() ? getSelectionMolecule() : getMol().getGraphUnion();
        Set<MolAtom> set = Collections.newSetFromMap(new IdentityHashMap<MolAtom, Boolean>());
        Collections.addAll(set, g.getAtomArray());
        return new HashSet<MolAtom>(set);
    }

    public DataSgroup getCurrentDataSgroup() {
        return dataSgroupObject;
    }

    public void setDataSgroupObject(DataSgroup sgroup) {
        dataSgroupObject = sgroup;
    }

    public boolean isDataSgroupLabelMoving() {
        return dataSgroupLabelMoving;
    }

    public void setDataSgroupLabelMoving(boolean b) {
        dataSgroupLabelMoving = b;
    }

    /**
     * Gets the text box being edited, or null.
     */
    public MTextBox getFocusedMTextBox() {
        return focusedTextBox;
    }

    public boolean getHistorizeUnSelection() {
        return historizeUnSelection;
    }

    public void setHistorizeUnSelection(boolean b) {
        historizeUnSelection = b;
    }

    public boolean isNewKeyboardMotion() {
        return newKeyboardMotion;
    }

    public void setNewKeyboardMotion(boolean b) {
        newKeyboardMotion = b;
    }

    public int getMoveMode() {
        return moveMode;
    }

    /**
     * Sets the transformation mode of the selection: 0 move, 1 rotate in 2D,
     * 2 rotate in 3D, 3 rotate about an axis.
     */
    public void setMoveMode(int mode, boolean persistent) {
        moveMode = mode;
        moveModePersistent = persistent;
    }

    public boolean isMoveModePersistent() {
        return moveModePersistent;
    }

    // ---------------------------------------- selection and transformations

    /**
     * Makes an empty document for a fragment or a selection of a document.
     */
    public static MDocument createAuxDocument(MDocument doc) {
        return new MSelectionDocument(new SelectionMolecule());
    }

    /**
     * Makes an empty graph of references for a part of a graph.
     */
    public static MoleculeGraph createAuxGraph(MoleculeGraph graph) {
        return new SelectionMolecule();
    }

    /**
     * Ends a change of the selection: its bonds are those between selected
     * atoms, and the listeners are told.
     */
    public MDocument endSelectionChange() {
        // The selected flag is first cleared on every atom of the molecule, then set on the
        // selection's atoms. Atoms taken out of the selection thus lose it.
        SelectionMolecule sel = getSelectionMolecule();
        sel.regenBonds();
        MoleculeGraph all = getMol().getGraphUnion();
        for (int i = 0; i < all.getAtomCount(); i++) {
            all.getAtom(i).setSelected(false); // atoms taken out of the selection
        }
        for (int i = 0; i < sel.getAtomCount(); i++) {
            sel.getAtom(i).setSelected(true);
        }
        for (int i = 1; i < selection.getObjectCount(); i++) {
            selection.getObject(i).setSelected(true);
        }
        updateFocus();
        fire("selection", null, selection);
        return selection;
    }

    public void selectionFinished() {
        endSelectionChange();
    }

    public boolean isAllSelected() {
        MolAtom[] atoms = getMol().getGraphUnion().getAtomArray();
        if (atoms.length == 0) {
            return false;
        }
        for (int i = 0; i < atoms.length; i++) {
            if (!getSelectionMolecule().contains(atoms[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets a copy of the selected atoms and the bonds between them.
     */
    public Molecule getMolSelection() {
        Molecule m = new Molecule();
        m.setDim(getMol().getDim());
        SelectionMolecule sel = getSelectionMolecule();
        sel.regenBonds();
        // The copies are looked up by identity. Each copied bond gets the copies of its atoms, so
        // the copy shares no atom with the document.
        Map<MolAtom, MolAtom> copies = new IdentityHashMap<MolAtom, MolAtom>();
        for (int i = 0; i < sel.getAtomCount(); i++) {
            MolAtom c = sel.getAtom(i).clone();
            copies.put(sel.getAtom(i), c);
            m.add(c);
        }
        for (int i = 0; i < sel.getBondCount(); i++) {
            MolBond bond = sel.getBond(i);
            MolBond c = (MolBond) bond.clone();
            m.add(BondSM.createMolFromBond(c, copies.get(bond.getAtom1()),
                    copies.get(bond.getAtom2())).getBond(0));
        }
        return m;
    }

    /**
     * Gets the object that contains the selection (a bracket of a group).
     */
    public MObject getObjectContainingSelection() {
        return document.getObjectContainingSelection();
    }

    /**
     * Gets the S-group holding all the atoms, or null.
     */
    public Sgroup findContainingSgroup(MolAtom[] atoms) {
        if (atoms.length == 0) {
            return null;
        }
        // The search climbs from the innermost group of the first atom through its parents and
        // stops at the first holding every atom.
        Sgroup sg = getMol().findSgroupContaining(atoms[0]);
        while (sg != null) {
            boolean all = true;
            for (int i = 1; i < atoms.length && all; i++) {
                all = sg.hasAtom(atoms[i]);
            }
            if (all) {
                return sg;
            }
            sg = sg.getParentSgroup();
        }
        return null;
    }

    /**
     * Gets the S-group that a bracket belongs to, or null.
     */
    public Sgroup findContainingSgroup(MBracket bracket) {
        Molecule mol = getMol();
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i).getBrackets().contains(bracket)) {
                return mol.getSgroup(i);
            }
        }
        return null;
    }

    /**
     * Gets the graphics object at a model point, or null.
     *
     * @param distance gets 0 when an object is found
     */
    public MObject findObjectAt(double x, double y, double[] distance) {
        CTransform3D rot = getPainter().getRTransformRef();
        DPoint3 p = new DPoint3(x, y, 0);
        rot.transform(p);
        for (int i = document.getObjectCount() - 1; i >= 1; i--) {
            MObject o = document.getObject(i);
            if (o.containsPoint(p, rot)) {
                // A found object sets the distance to 0; a missing or empty array is not written.
                if (distance != null && distance.length > 0) {
                    distance[0] = 0;
                }
                return o;
            }
        }
        return null;
    }

    /**
     * Drags the current fragment (a selection or a pointed atom) with the
     * pointer: moves it, or rotates it about its centre in the plane of the
     * view (move mode 1), in 3D (2) or about the axis of two atoms (3).
     *
     * @return whether something was dragged
     */
    public boolean dragCurfrag(int mods, boolean pressed) {
        if (curfrag.isEmpty()) {
            return false;
        }
        CTransform3D rot = getPainter().getRTransformRef();
        CTransform3D inv = getPainter().getInvRTransformRef();
        CTransform3D t = new CTransform3D();
        // The centre goes through the view rotation because the turn is built in view coordinates.
        // The set rotation centre is used when there is one, otherwise the centre of the fragment.
        DPoint3 ctr = rotationCenter != null ? (DPoint3) rotationCenter.clone() : curfrag.getMainMoleculeGraph().calcCenter();
        rot.transform(ctr);
        DPoint3 prev = (DPoint3) lastScreenPointerPos.clone();
        DPoint3 curr = screenPointerPos;
        // Move mode 3 turns in the plane of the view until two axis atoms are picked. The turn is
        // the change of the pointer's angle around the centre, so half a circle around the centre
        // turns the fragment half a circle.
        if (moveMode == 1 || (moveMode == 3 && !can3DRotateStructure())) {
            double angle = Math.atan2(curr.y - ctr.y, curr.x - ctr.x) - Math.atan2(prev.y - ctr.y, prev.x - ctr.x);
            t.setRotation(0, 0, 1, angle);
        } else if (moveMode == 2 || moveMode == 3) {
            double dx = curr.x - prev.x;
            double dy = curr.y - prev.y;
            if (moveMode == 3) {
                DPoint3 a1 = axis[0].getLocation();
                DPoint3 a2 = axis[1].getLocation();
                rot.transform(a1);
                rot.transform(a2);
                ctr = a1;
                // With an axis, the angle is dx + dy in radians, about the line from the first
                // picked atom to the second as seen in the view.
                t.setRotation(a2.x - a1.x, a2.y - a1.y, a2.z - a1.z, dx + dy);
            } else if (rotate3dPhiXY) {
                t.setRotation(0, 0, 1, dx);
            } else {
                // The 3D rotation axis lies in the view plane, across the pointer's motion, and
                // the angle in radians is the length of that motion. A step of 0.1 Angstrom of the
                // view turns the fragment by 0.1 rad, about 5.7 degrees.
                t.setRotation(-dy, dx, 0, Math.sqrt(dx * dx + dy * dy));
            }
        } else {
            t.setTranslation(curr.x - prev.x, curr.y - prev.y, 0);
        }
        // Only rotations get a centre; a translation has none to use.
        if (moveMode != 0) {
            t.setRotationCenter(ctr);
        }
        // The step is composed as inv * t * rot: model to view, the pointer's step in the view,
        // then back to the model. A drag therefore moves the fragment the way the pointer moved on
        // the screen, however the view is rotated.
        CTransform3D m = new CTransform3D(inv);
        m.mul(t);
        m.mul(rot);
        transformFragment(curfrag, m);
        b = true;
        c = moveMode == 0;
        return true;
    }

    private static void transformFragment(MDocument frag, CTransform3D t) {
        frag.getMainMoleculeGraph().transform(t);
        for (int i = 1; i < frag.getObjectCount(); i++) {
            MObject o = frag.getObject(i);
            if (o.isTransformable()) {
                o.transform(t, 0, null);
            }
        }
    }

    // the axis of the rotation in move mode 3: two atoms picked by clicks

    /**
     * Tells whether the atoms of a rotation axis are being picked (move mode 3).
     */
    public boolean isPickingAxis() {
        return moveMode == 3 && axisCount < 2;
    }

    /**
     * Picks atoms of the rotation axis.
     */
    public MDocument pickAxisAtoms(MolAtom[] atoms) {
        // Picking stops at two atoms, and an atom equal to the first one is not taken again.
        for (int i = 0; i < atoms.length && axisCount < 2; i++) {
            if (axisCount == 0 || axis[0] != atoms[i]) {
                axis[axisCount++] = atoms[i];
            }
        }
        return selection;
    }

    /**
     * Tells whether the rotation axis is picked.
     */
    public boolean isAxisPicked() {
        return axisCount == 2;
    }

    /**
     * Ends picking the axis: the selection is rotated about it from now on.
     */
    public void endAxisPicking() {
        rotationCenter = axis[0].getLocation();
    }

    public boolean can3DRotateStructure() {
        return axisCount == 2;
    }

    public void clearIndexesToRot() {
        axisCount = 0;
    }

    /**
     * Rotates about the pointer motion's z in 3D instead of the x and y axes.
     */
    public void setActualRotate3dPhiX_Y(boolean b) {
        rotate3dPhiXY = b;
    }

    /**
     * Sets the centre of the rotation to the centre of the selection.
     */
    public void setRotationAxisPoint() {
        rotationCenter = hasSelection() ? getSelectionMolecule().calcCenter() : null;
    }

    /**
     * Sets the centre of the rotation; null: the centre of what is rotated.
     */
    public void setRotationAxisPoint(DPoint3 p) {
        rotationCenter = p;
    }

    // the scaling handles: the corners of the selection's box in the view

    /**
     * Gets the corners of the selection's box in the view (the scaling
     * handles): left top, left bottom, right bottom, right top.
     */
    public DPoint3[] getScreenSelectionHPoints() {
        double[] box = DrawingUtil.emptyBox();
        SelectionMolecule sel = getSelectionMolecule();
        CTransform3D rot = getPainter().getRTransformRef();
        for (int i = 0; i < sel.getAtomCount(); i++) {
            DPoint3 p = sel.getAtom(i).getLocation();
            rot.transform(p);
            DrawingUtil.addToBox(box, p);
        }
        return new DPoint3[] {new DPoint3(box[0], box[3], 0), new DPoint3(box[0], box[1], 0),
            new DPoint3(box[2], box[1], 0), new DPoint3(box[2], box[3], 0)};
    }

    /**
     * Gets the index of the selection's corner handle at a point of the view,
     * or -1.
     */
    public int findSelectionHPointsAt(DPoint3 p) {
        // A selection of fewer than two atoms has no scaling handles.
        if (getSelectionMolecule().getAtomCount() < 2) {
            return -1;
        }
        DPoint3[] h = getScreenSelectionHPoints();
        for (int i = 0; i < h.length; i++) {
            if (h[i].distance2D(p) < HANDLE_RADIUS) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The handles follow the selection; nothing is kept.
     */
    public void updateSelectionHPoints() {
        repaint();
    }

    /**
     * Remembers the bounds of the selection (in 1/1000 Angstroms of the
     * view) with the current state of the history.
     */
    public void setLastSelectionToPrepareHistorizing() {
        DPoint3[] h = getScreenSelectionHPoints();
        if (hasSelection()) {
            // The bounds are kept in thousandths of an Angstrom: x = 1.2345 is stored as 1235.
            history.setCurrentSelection((int) Math.round(1000 * h[0].x), (int) Math.round(1000 * h[1].y),
                    (int) Math.round(1000 * h[2].x), (int) Math.round(1000 * h[0].y));
        }
    }

    /**
     * Focuses the text box if it is the only selected object.
     */
    public void updateFocus() {
        MTextBox box = null;
        // Two objects mean the selection's molecule and one object, which must be a text box with
        // no atoms selected.
        if (getSelectionMolecule().isEmpty() && selection.getObjectCount() == 2
                && selection.getObject(1) instanceof MTextBox) {
            box = (MTextBox) selection.getObject(1);
        }
        focusedTextBox = box;
    }

    /**
     * Brings the selection up to date after a change of the molecule.
     */
    public void updateMolecule() {
        SelectionMolecule sel = getSelectionMolecule();
        MoleculeGraph g = getMol().getGraphUnion();
        // The loop runs backward so that a removal does not skip the next atom.
        for (int i = sel.getAtomCount() - 1; i >= 0; i--) {
            if (!g.contains(sel.getAtom(i))) {
                sel.removeAtom(sel.getAtom(i));
            }
        }
        sel.regenBonds();
    }

    public DPoint3 getPointerPosDiff() {
        return new DPoint3(pointerPos.x - lastPointerPos.x, pointerPos.y - lastPointerPos.y,
                pointerPos.z - lastPointerPos.z);
    }

    public MSelectionDocument getSelectionDoc() {
        return selection;
    }

    public void invokeSelectionChangedEvent() {
        fire("selection", null, selection);
    }

    /**
     * Tells whether an object is the midpoint of a reaction arrow.
     */
    public boolean isReactionArrowMidPoint(MObject o) {
        return o instanceof MMidPoint && o.isChildOf(reactionArrow());
    }

    private MRArrow reactionArrow() {
        for (int i = 1; i < document.getObjectCount(); i++) {
            if (document.getObject(i) instanceof MRArrow) {
                return (MRArrow) document.getObject(i);
            }
        }
        return null;
    }

    /**
     * Moves the label of the data S-group being moved with the pointer.
     *
     * @return whether a label was moved
     */
    public boolean moveDataSgroupLabel() {
        if (dataSgroupObject == null) {
            return false;
        }
        DPoint3 xy = dataSgroupObject.getAbsoluteXY();
        if (xy == null) {
            xy = dataSgroupObject.getSgroupGraph().calcCenter();
        }
        DPoint3 d = getPointerPosDiff();
        dataSgroupObject.setAbsoluteXY(new DPoint3(xy.x + d.x, xy.y + d.y, xy.z));
        return true;
    }

    /**
     * Assigns the reaction's components to roles by their places along the
     * arrow.
     */
    public void rebuildReaction() {
        Molecule mol = getMol();
        MRArrow arrow = reactionArrow();
        if (mol instanceof RxnMolecule && arrow != null) {
            ((RxnMolecule) mol).setReactionArrow(arrow);
            ((RxnMolecule) mol).assignComponents();
        }
    }

    // ---------------------------------------- edits of the atom and group actions

    /**
     * Edits a property of the atom of the given index; code 39 sets its
     * substitution count query property: -1 off, -2 as drawn (the heavy
     * atom neighbours it has now), else the count.
     */
    public void abEdit(int code, int index, int value) {
        if (code != 39) {
            throw new IllegalArgumentException("Unknown atom edit code " + code);
        }
        MolAtom a = getMol().getAtom(index);
        int count = 0;
        for (int i = 0; i < a.getBondCount(); i++) {
            // Only neighbours that are not hydrogen are counted. An atom bonded to two carbons and
            // a hydrogen gives 2 with value -2.
            count += a.getLigand(i).getAtno() != 1 ? 1 : 0;
        }
        a.setQProp("s", value == -2 ? count : value);
        historize();
        updateDisplay();
    }

    public int indexOf(MolAtom atom) {
        return getMol().indexOf(atom);
    }

    /**
     * Gets the document object that the object is a part of (an electron
     * flow arrow's electrons), or the object itself.
     */
    public MObject getContainerMObject(MObject o) {
        // Object 0 is included, so parts of the main structure find it too.
        for (int i = 0; i < document.getObjectCount(); i++) {
            MObject c = document.getObject(i);
            if (c != o && o.isChildOf(c)) {
                return c;
            }
        }
        return o;
    }

    /**
     * Gets the selected atom with two selected bonds (the middle of a
     * selected bond - atom - bond path), or null.
     */
    public MolAtom getMiddleSelectionAtom() {
        SelectionMolecule sel = getSelectionMolecule();
        for (int i = 0; i < sel.getAtomCount(); i++) {
            MolAtom a = sel.getAtom(i);
            int n = 0;
            for (int j = 0; j < sel.getBondCount(); j++) {
                n += sel.getBond(j).getOtherAtom(a) != null ? 1 : 0;
            }
            if (n == 2) {
                return a;
            }
        }
        return null;
    }

    /**
     * Tells whether the selection is a bond - atom - bond path, whose middle
     * atom can become a link node.
     */
    public boolean isLinkNodeCreationPossible() {
        return getSelectionMolecule().getBondCount() == 2 && getMiddleSelectionAtom() != null;
    }

    /**
     * Moves a bond that crosses others in front of them (painted last) or
     * behind them (painted first).
     */
    public void arrangeCrossingBond(MolBond bond, int where) {
        MoleculeGraph g = bond.getParent();
        MolBond[] all = g.getBondArray();
        for (MolBond b : all) {
            // Bringing to the front takes out only the bond and adds it back after the others.
            // Sending to the back takes out all the others and adds them back after it. Bonds A,
            // B, C with B give A, C, B at the front and B, A, C at the back.
            if (where == ARRANGE_FRONT ? b == bond : b != bond) {
                g.removeBond(b);
            }
        }
        for (MolBond b : all) {
            if (where == ARRANGE_FRONT ? b == bond : b != bond) {
                g.add(b);
            }
        }
        historize();
        updateDisplay();
    }

    /**
     * Tells whether a bond crosses another one and is not yet in front of
     * (or behind) all bonds.
     */
    public boolean canArrangeCrossingBond(MolBond bond, int where) {
        MoleculeGraph g = bond.getParent();
        // A bond already last (front) or first (back), or alone in its graph, cannot be moved.
        if (g == null || g.getBondCount() < 2
                || g.getBond(where == ARRANGE_FRONT ? g.getBondCount() - 1 : 0) == bond) {
            return false;
        }
        for (MolBond b : GeomUtil.getCrossingBonds(g.getBondArray(), bond.getAtom1().getLocation(),
                bond.getAtom2().getLocation(), false)) {
            // Only a crossing bond other than the bond itself counts.
            if (b != bond) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the atom properties the atom and bond actions set, so that
     * their changes are historized.
     */
    private static void appendActionProperties(StringBuilder sb, MolAtom a) {
        // Stereo groups, repetition ranges, attachment orders and query properties go into the
        // signature here. Changes made by the atom actions alone are then historized.
        sb.append(',').append(a.getStereoGroupType()).append('/').append(a.getStereoGroupNumber())
            .append(',').append(a.getReactionStereo()).append(',').append(a.getMinRepetitions())
            .append('-').append(a.getMaxRepetitions()).append(',').append(a.getRgroupAttachmentPointOrder())
            .append(',').append(a.isSpecIsotopeSymbolPreferred());
        if (a.getQPropNameSet() != null) {
            for (String name : a.getQPropNameSet()) {
                sb.append(',').append(name).append(a.getQPropAsInt(name));
            }
        }
    }

    public void addToSgroupHierarchy(Molecule mol, DataSgroup sgroup, Sgroup parent) {
        SgroupEdit.addToSgroupHierarchy(mol, sgroup, parent);
    }

    public Sgroup replaceGroup(Sgroup sgroup, int type, int index, String name, String subscript,
            int connectivity, int flags) {
        return SgroupEdit.replaceGroup(this, sgroup, type, index, name, subscript, connectivity, flags);
    }
}
