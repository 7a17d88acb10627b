package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.sgroup.DataSgroup;

import java.io.Serializable;
import java.util.Set;

/**
 * The structure editor: holds the document and the current sketch mode,
 * turns pointer and key events into mode calls, finds the pointed object,
 * joins fragments and keeps the undo history.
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

    public MDocument a() {
        throw new UnsupportedOperationException("issue 13");
    }

    public MDocument a(MolAtom[] atoms) {
        throw new UnsupportedOperationException("issue 13");
    }

    public MDocument a(MolAtom atom) {
        throw new UnsupportedOperationException("issue 13");
    }

    public static MDocument a(MDocument doc) {
        throw new UnsupportedOperationException("issue 13");
    }

    public static MoleculeGraph a(MoleculeGraph graph) {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean a(int modifiers, boolean pressed) {
        throw new UnsupportedOperationException("issue 13");
    }

    public MObject b() {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean e() {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean f() {
        throw new UnsupportedOperationException("issue 13");
    }

    public void g() {
        throw new UnsupportedOperationException("issue 13");
    }

    public void abEdit(int code, int index, int value) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void addToSgroupHierarchy(Molecule mol, DataSgroup sgroup, Sgroup parent) {
        throw new UnsupportedOperationException("issue 17");
    }

    public void arrangeCrossingBond(MolBond bond, int where) {
        throw new UnsupportedOperationException("issue 15");
    }

    public boolean canArrangeCrossingBond(MolBond bond, int where) {
        throw new UnsupportedOperationException("issue 15");
    }

    public int atomClicked(MolAtom atom) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void attachFragment(Molecule frag, Molecule piece) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean beginPossibleMoleculeDrawing(int modifiers) {
        throw new UnsupportedOperationException("issue 12");
    }

    public int callInteger(String name, Object[] args) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean can3DRotateStructure() {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean canHaveMoreBonds(MolAtom atom) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void clearCurfrag() {
        throw new UnsupportedOperationException("issue 12");
    }

    public void clearIndexesToRot() {
        throw new UnsupportedOperationException("issue 13");
    }

    public void clearShowMolecule() {
        throw new UnsupportedOperationException("issue 12");
    }

    public int clickAtom(MolAtom atom) {
        throw new UnsupportedOperationException("issue 12");
    }

    public int command(int code, int modifiers) {
        throw new UnsupportedOperationException("issue 12");
    }

    public static MDocument createAuxDocument(MDocument doc) {
        throw new UnsupportedOperationException("issue 13");
    }

    public void createBondBetween(MolAtom a1, MolAtom a2) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void createFlyingMol(Molecule mol) {
        throw new UnsupportedOperationException("issue 12");
    }

    public SketchMode createSM(Molecule mol) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean dragChain(boolean tool) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean dragFlyingFrag(int modifiers) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean dragNextAtom(int modifiers, boolean force) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void edit(int code) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void edit(int code, String arg) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void edit(int code, boolean arg) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean endBondOrChainDrawing() {
        throw new UnsupportedOperationException("issue 12");
    }

    public void endPieceDrawing() {
        throw new UnsupportedOperationException("issue 12");
    }

    public int endShowMoleculeDrawing() {
        throw new UnsupportedOperationException("issue 12");
    }

    public Sgroup findContainingSgroup(MBracket bracket) {
        throw new UnsupportedOperationException("issue 13");
    }

    public Sgroup findContainingSgroup(MolAtom[] atoms) {
        throw new UnsupportedOperationException("issue 13");
    }

    public MObject findObjectAt(double x, double y, double[] distance) {
        throw new UnsupportedOperationException("issue 13");
    }

    public int findSelectionHPointsAt(DPoint3 p) {
        throw new UnsupportedOperationException("issue 13");
    }

    public SketchCanvas getCanvas() {
        throw new UnsupportedOperationException("issue 12");
    }

    public MDocument getCurfrag() {
        throw new UnsupportedOperationException("issue 12");
    }

    public MolJoin getCurfragJoin() {
        throw new UnsupportedOperationException("issue 12");
    }

    public DataSgroup getCurrentDataSgroup() {
        throw new UnsupportedOperationException("issue 13");
    }

    public MDocument getDocument() {
        throw new UnsupportedOperationException("issue 12");
    }

    public Sgroup getExtraSgroup(MolAtom atom) {
        throw new UnsupportedOperationException("issue 12");
    }

    public MTextBox getFocusedMTextBox() {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean getHistorizeUnSelection() {
        throw new UnsupportedOperationException("issue 13");
    }

    public MolBond getLastBond(MolAtom from, MolAtom to) {
        throw new UnsupportedOperationException("issue 12");
    }

    public double getMergedst() {
        throw new UnsupportedOperationException("issue 12");
    }

    public int getModifiers() {
        throw new UnsupportedOperationException("issue 12");
    }

    public Molecule getMol() {
        throw new UnsupportedOperationException("issue 12");
    }

    public int getMolDim() {
        throw new UnsupportedOperationException("issue 12");
    }

    public Molecule getMolSelection() {
        throw new UnsupportedOperationException("issue 13");
    }

    public int getMoveMode() {
        throw new UnsupportedOperationException("issue 13");
    }

    public PointedObject getObjectForPopup() {
        throw new UnsupportedOperationException("issue 12");
    }

    public MolPainter getPainter() {
        throw new UnsupportedOperationException("issue 12");
    }

    public Molecule getPiece() {
        throw new UnsupportedOperationException("issue 12");
    }

    public PointedObject getPointedObject() {
        throw new UnsupportedOperationException("issue 12");
    }

    public DPoint3 getPointerPos() {
        throw new UnsupportedOperationException("issue 12");
    }

    public DPoint3 getPointerPosDiff() {
        throw new UnsupportedOperationException("issue 13");
    }

    public DPoint3 getScreenPointerPos() {
        throw new UnsupportedOperationException("issue 12");
    }

    public DPoint3[] getScreenSelectionHPoints() {
        throw new UnsupportedOperationException("issue 13");
    }

    public MSelectionDocument getSelectionDoc() {
        throw new UnsupportedOperationException("issue 13");
    }

    public MSelectionDocument getSelectionDocument() {
        throw new UnsupportedOperationException("issue 13");
    }

    public SelectionMolecule getSelectionMolecule() {
        throw new UnsupportedOperationException("issue 13");
    }

    public Set getSetOfAllOrSelectedAtoms() {
        throw new UnsupportedOperationException("issue 12");
    }

    public SgroupPO getSgroupPO() {
        throw new UnsupportedOperationException("issue 12");
    }

    public SketchCanvas getSketchCanvas() {
        throw new UnsupportedOperationException("issue 12");
    }

    public SketchMode getSketchMode() {
        throw new UnsupportedOperationException("issue 12");
    }

    public double getStickdst() {
        throw new UnsupportedOperationException("issue 12");
    }

    public void handleAtomClick(MolAtom atom) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean hasSelection() {
        throw new UnsupportedOperationException("issue 13");
    }

    public void historize() {
        throw new UnsupportedOperationException("issue 12");
    }

    public void historize(boolean force) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void historizeAfterZoom(boolean all, MoleculeGraph[] graphs) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void internalError(Throwable t) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void invokeSelectionChangedEvent() {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean isAllSelected() {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean isAllowed(Molecule mol) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean isBondDraggedAlong() {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean isBranchable(MolAtom atom) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean isDataSgroupLabelMoving() {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean isDocumentEdited() {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean isDragged() {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean isEmpty() {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean isMoveModePersistent() {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean isNewKeyboardMotion() {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean isReactionArrowMidPoint(MObject o) {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean isShowMoleculeSet() {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean isTransform3D() {
        throw new UnsupportedOperationException("issue 13");
    }

    public MDocument join(MolJoin join, MDocument frag, int flags) {
        throw new UnsupportedOperationException("issue 12");
    }

    public SketchMode loadSM(String name, Object arg) {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean moveDataSgroupLabel() {
        throw new UnsupportedOperationException("issue 13");
    }

    public void placeFragment(Molecule frag, Molecule piece) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void pntAB(boolean b) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void rebuildReaction() {
        throw new UnsupportedOperationException("issue 13");
    }

    public Sgroup replaceGroup(Sgroup sgroup, int type, int index, String name, String subscript, int connectivity, int flags) {
        throw new UnsupportedOperationException("issue 17");
    }

    public void restoreNonReactionIfPossible() {
        throw new UnsupportedOperationException("issue 12");
    }

    public void rotateCurrentMoleculeTo15DegreesLine() {
        throw new UnsupportedOperationException("issue 12");
    }

    public void selectAtom(MolAtom atom) {
        throw new UnsupportedOperationException("issue 13");
    }

    public static void selectAtom(MolAtom atom, MoleculeGraph selection) {
        throw new UnsupportedOperationException("issue 13");
    }

    public void selectionFinished() {
        throw new UnsupportedOperationException("issue 13");
    }

    public void setActualRotate3dPhiX_Y(boolean b) {
        throw new UnsupportedOperationException("issue 13");
    }

    public void setCurfrag(MDocument doc) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void setCurfragJoin(MolJoin join) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void setDataSgroupLabelMoving(boolean b) {
        throw new UnsupportedOperationException("issue 13");
    }

    public void setDataSgroupObject(DataSgroup sgroup) {
        throw new UnsupportedOperationException("issue 13");
    }

    public void setDragged(boolean b) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void setFreePieceMap() {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean setHistorizeEnabled(boolean b) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void setHistorizeUnSelection(boolean b) {
        throw new UnsupportedOperationException("issue 13");
    }

    public void setIdentityTransform() {
        throw new UnsupportedOperationException("issue 12");
    }

    public void setLastSelectionToPrepareHistorizing() {
        throw new UnsupportedOperationException("issue 13");
    }

    public void setMoveMode(int mode, boolean persistent) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void setNewKeyboardMotion(boolean b) {
        throw new UnsupportedOperationException("issue 13");
    }

    public void setPaintOnlyShowMolecule(boolean b) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void setPntbond(MolBond bond) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void setPointedObject(PointedObject po) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void setPointerPos0(DPoint3 p) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void setRotationAxisPoint() {
        throw new UnsupportedOperationException("issue 13");
    }

    public void setRotationAxisPoint(DPoint3 p) {
        throw new UnsupportedOperationException("issue 13");
    }

    public void setSketchMode(SketchMode mode, boolean b) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void setSketchMode(SketchMode mode, boolean b, boolean clean) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void showPossibleMolecule(Molecule mol, boolean b) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void startChain(MolAtom atom) {
        throw new UnsupportedOperationException("issue 12");
    }

    public DPoint3 toEditorPoint(DPoint3 p) {
        throw new UnsupportedOperationException("issue 12");
    }

    public DPoint3 toScreenCoords(DPoint3 p) {
        throw new UnsupportedOperationException("issue 12");
    }

    public DPoint3 toPointerCoordinates(DPoint3 p) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void ungroupSgroupOf(MolBond bond) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void unselect() {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean updateBondDrag(int modifiers) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void updateDisplay() {
        throw new UnsupportedOperationException("issue 12");
    }

    public void updateFocus() {
        throw new UnsupportedOperationException("issue 13");
    }

    public void updateMolecule() {
        throw new UnsupportedOperationException("issue 13");
    }

    public void updateSelectionHPoints() {
        throw new UnsupportedOperationException("issue 13");
    }

    public int indexOf(MolAtom atom) {
        throw new UnsupportedOperationException("issue 15");
    }

    public MObject getContainerMObject(MObject o) {
        throw new UnsupportedOperationException("issue 15");
    }

    public MolAtom getMiddleSelectionAtom() {
        throw new UnsupportedOperationException("issue 15");
    }

    public boolean isLinkNodeCreationPossible() {
        throw new UnsupportedOperationException("issue 15");
    }

}
