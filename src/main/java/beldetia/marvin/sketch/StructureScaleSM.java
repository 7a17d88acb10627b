/*
 * Resizes the current selection by dragging one of four corner handles around it. pointerMove
 * finds the handle under the pointer and sets a diagonal resize cursor, or hands control back to
 * the parent mode when no handle is hit. buttonDown records the handle rectangle, its size and the
 * bond length, and picks the opposite corner as the anchor. Each pointerDrag then turns the
 * pointer offset into a ratio, moves the selection so the current anchor sits at the origin,
 * scales it, and moves it to the anchor position recorded at buttonDown. buttonUp stores a history
 * step if the handle moved, and paintScaleFactor shows the current bond length as a percentage of
 * the initial one.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MSelectionDocument;

import java.awt.Cursor;
import java.awt.Graphics2D;

public class StructureScaleSM extends AbstractSelectSM {

    private MSelectionDocument selectionDoc;
    private Cursor cursor;
    private SketchMode parentMode;
    private DPoint3[] selectionHPoints;
    private int hPointIndex;
    private int anchorIndex;
    /**
     * Below this bond length, drags that would shrink further get a ratio of 0, which pointerDrag
     * then ignores.
     */
    private static final double minimum_bond_length = 0.3;
    private double initialBondLength;
    private double currentBondLength;
    private double initialWidth;
    private double initialHeight;
    /**
     * Handle indices run 0 left top, 1 left bottom, 2 right bottom, 3 right top, so adding 2
     * modulo 4 gives the diagonally opposite corner.
     */
    private static final int rightTopCorner = 3;
    private static final int rightBottomCorner = 2;
    private static final int leftBottomCorner = 1;
    private static final int leftTopCorner = 0;
    private static final char PERCENT_CHAR = '%';
    private static final long serialVersionUID = -5812587422334679984L;

    public StructureScaleSM(MolEditor editor, MSelectionDocument selectionDoc) {
        super(editor);
        this.selectionDoc = null;
        this.parentMode = null;
        this.selectionDoc = selectionDoc;
    }

    public StructureScaleSM(SketchMode parent, MSelectionDocument mSelectionDocument) {
        this(parent.getEditor(), mSelectionDocument);
        parentMode = parent;
    }

    /**
     * The copy takes a clone of the editor's current selection document rather than reusing the
     * other mode's document.
     */
    public StructureScaleSM(StructureScaleSM that) {
        super(that);
        selectionDoc = null;
        parentMode = that.parentMode;
        selectionDoc = (MSelectionDocument) that.getEditor().getSelectionDoc().cloneDocument();
    }

    @Override
    public boolean containedObjectEquals(SketchMode sm) {
        return sm != null && sm.getClass() == getClass();
    }

    @Override
    public Object clone() {
        return new StructureScaleSM(this);
    }

    @Override
    public int buttonDown(boolean doubleClick, int modifiers) {
        // Snapshot of the handles at press time; the anchor's recorded position and the initial
        // size come from it.
        selectionHPoints = getEditor().getScreenSelectionHPoints();
        initialWidth = selectionHPoints[rightTopCorner].x - selectionHPoints[leftTopCorner].x;
        // Top y minus bottom y, so the height is positive when y grows upward.
        initialHeight = selectionHPoints[leftTopCorner].y - selectionHPoints[leftBottomCorner].y;
        initialBondLength = selectionDoc.getMainMoleculeGraph().bondlength();
        // Opposite corner: 0 gives 2 and 1 gives 3; 2 gives 4-4=0 and 3 gives 5-4=1.
        anchorIndex = hPointIndex + 2;
        if (hPointIndex == rightBottomCorner || hPointIndex == rightTopCorner) {
            anchorIndex -= 4;
        }
        // Any index that still falls outside 0..3 uses the left bottom corner as the anchor.
        if (anchorIndex < 0 || anchorIndex >= 4) {
            anchorIndex = leftBottomCorner;
        }
        return 0;
    }

    @Override
    public int buttonUp(int modifiers, boolean historize) {
        // A history step is stored only when the dragged handle actually moved and the caller asks
        // for it.
        if (selectionHPoints[hPointIndex].distance2D(getEditor().getScreenSelectionHPoints()[hPointIndex]) > 0.0D && historize) {
            getEditor().historize(false);
        }
        return 0;
    }

    @Override
    public boolean pointerMove(int modifiers) {
        MolEditor editor = getEditor();
        // A result of -1 means the pointer is over no handle.
        hPointIndex = editor.findSelectionHPointsAt(editor.getScreenPointerPos());
        if (hPointIndex != -1) {
            SketchCanvas sketchCanvas = editor.getSketchCanvas();
            if (hPointIndex == leftTopCorner || hPointIndex == rightBottomCorner) {
                cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
            } else if (hPointIndex == leftBottomCorner || hPointIndex == rightTopCorner) {
                cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
            }
            sketchCanvas.setCursor(cursor);
        } else {
            editor.setSketchMode(parentMode, false);
            editor.getSketchCanvas().getSketchPanel().initCursor();
        }
        return true;
    }

    @Override
    public boolean pointerDrag(int modifiers) {
        double scaleFactor = computeScaleFactor(getEditor().getScreenSelectionHPoints());
        // Scaling is skipped when nothing is selected, when the selection is one lone atom, or
        // when the ratio is near zero, which is how a refused shrink arrives.
        if (selectionDoc != null && !selectionDoc.isEmpty() &&
                (!selectionDoc.getMainMoleculeGraph().isAtom() || selectionDoc.getObjectCount() != 1) &&
                !(Math.abs(0.0D - scaleFactor) < 1e-08D)) {
            updateCursor();
            // Shifting by the anchor's current position, scaling, then shifting to its recorded
            // position keeps that corner fixed where it was at press time.
            applyScaling(scaleFactor, getEditor().getScreenSelectionHPoints()[anchorIndex], selectionHPoints[anchorIndex]);
            getEditor().updateSelectionHPoints();
            // Kept for the percentage label painted by paintScaleFactor.
            currentBondLength = selectionDoc.getMainMoleculeGraph().bondlength();
            return true;
        } else {
            updateCursor();
            return false;
        }
    }

    private void updateCursor() {
        getEditor().getSketchCanvas().setCursor(cursor);
        getEditor().getSketchCanvas().getSketchPanel().setCursor(cursor);
    }

    private double computeScaleFactor(DPoint3[] newHPoints) {
        DPoint3 dragOffset = getDragOffset(getEditor().getScreenPointerPos(), newHPoints[hPointIndex]);
        DPoint3 sizeVector = getSizeVector(newHPoints);
        double bondLength = getBondLength(sizeVector);
        // The width drives the ratio when the horizontal offset is larger or the height is
        // unchanged, but only if the width differs from its initial value by more than 0.01;
        // otherwise the height is used.
        if ((dragOffset.x > dragOffset.y || Math.abs(initialHeight - sizeVector.y) < 0.01D) &&
                Math.abs(initialWidth - sizeVector.x) > 0.01D) {
            return computeScaleRatio(sizeVector.x, dragOffset.x, bondLength);
        } else {
            return computeScaleRatio(sizeVector.y, dragOffset.y, bondLength);
        }
    }

    private double getBondLength(DPoint3 sizeVector) {
        int bondCount = selectionDoc.getMainMoleculeGraph().getBondCount();
        double bondLength = selectionDoc.getMainMoleculeGraph().bondlength();
        // With no bonds, a tenth of the larger side stands in, so a 200 by 50 box gives 20.
        if (bondCount == 0) {
            bondLength = Math.max(sizeVector.x, sizeVector.y) / 10D;
        }
        return bondLength;
    }

    private DPoint3 getSizeVector(DPoint3[] newHPoints) {
        double width = newHPoints[rightTopCorner].x - newHPoints[leftTopCorner].x;
        double height = newHPoints[leftTopCorner].y - newHPoints[leftBottomCorner].y;
        return new DPoint3(width, height, 0.0D);
    }

    private DPoint3 getDragOffset(DPoint3 pointerPos, DPoint3 hPoint) {
        double x = hPoint.x - pointerPos.x;
        double y = hPoint.y - pointerPos.y;
        // After the sign flips, the offset is positive when the pointer lies outside the box
        // beyond the handle and negative when it lies inside.
        if (hPointIndex == rightBottomCorner || hPointIndex == rightTopCorner) {
            x = -x;
        }
        if (hPointIndex == leftTopCorner || hPointIndex == rightTopCorner) {
            y = -y;
        }
        return new DPoint3(x, y, 0.0D);
    }

    private double computeScaleRatio(double size, double offset, double bondLength) {
        if (bondLength < minimum_bond_length && offset < 0.0D) {
            return 0.0D;
        } else {
            // A size of 100 with offset 20 gives 1.2; an offset of -50 gives 0.5.
            return (size + offset) / size;
        }
    }

    private void applyScaling(double scaleRatio, DPoint3 anchor, DPoint3 originalAnchor) {
        translateToOrigin(anchor);
        scaleSelection(scaleRatio);
        translateSelection(originalAnchor);
    }

    private void translateSelection(DPoint3 originalAnchor) {
        CTransform3D transformation = new CTransform3D();
        transformation.setTranslation(originalAnchor);
        selectionDoc.transform(transformation);
    }

    private void scaleSelection(double scaleRatio) {
        CTransform3D transformation = new CTransform3D();
        transformation.setScale(scaleRatio);
        selectionDoc.transform(transformation);
    }

    private void translateToOrigin(DPoint3 anchor) {
        CTransform3D transformation = new CTransform3D();
        DPoint3 negativeOfAnchor = new DPoint3(-anchor.x, -anchor.y, anchor.z);
        transformation.setTranslation(negativeOfAnchor);
        selectionDoc.transform(transformation);
    }

    @Override
    public boolean pointerCopyDrag(int modifiers) {
        // Copy drags are not handled in this mode.
        return false;
    }

    @Override
    public void paintScaleFactor(Graphics2D g2d, DPoint3 pos) {
        // Without bonds there is no initial bond length to divide by, so no label is drawn.
        if (selectionDoc == null || selectionDoc.isEmpty() ||
                selectionDoc.getMainMoleculeGraph().getBondCount() <= 0) {
            return;
        }
        // Rounds to one decimal: a current length of 1.65 against an initial 1.5 gives 110 times
        // 10, which is 1100, shown as 110.0%.
        double scaleFactor = Math.round(currentBondLength * 100D / initialBondLength * 10D);
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf(scaleFactor / 10D));
        sb.append(PERCENT_CHAR);
        g2d.drawString(sb.toString(), (float) pos.x, (float) pos.y);
    }

    @Override
    public boolean isSelector() {
        return true;
    }

    @Override
    protected void beginSelection() {
    }

    @Override
    protected boolean isSelecting() {
        return false;
    }
}
