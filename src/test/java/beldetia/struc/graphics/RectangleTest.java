/*
 * Checks the editable points of rectangle-like graphics: dragging a corner or a side midpoint, one
 * selected point locking the others, bracket containment, rounded-corner arc points and caret
 * editing in a text box.
 */
package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.SelectionMolecule;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RectangleTest {

    private static final double EPS = 1e-9;

    /** The rectangle from top left (0, 2) to bottom right (4, 0). */
    private static MRectangle rect() {
        // Points 0 to 3 run top left, top right, bottom right, bottom left.
        return new MRectangle(new MPoint(0, 2, 0), new MPoint(4, 0, 0), null, null);
    }

    private static void drag(MPoint p, double dx, double dy) {
        CTransform3D t = new CTransform3D();
        t.setTranslation(dx, dy, 0);
        p.transform(t, 0, null);
    }

    private static void assertAt(MPoint p, double x, double y) {
        DPoint3 d = p.getLocation();
        assertEquals(x, d.x, EPS);
        assertEquals(y, d.y, EPS);
    }

    @Test
    public void draggedCornerKeepsTheRectangle() {
        MRectangle r = rect();
        drag(r.getPointRef(2, null), 1, -1);
        assertAt(r.getPoint(0), 0, 2);
        assertAt(r.getPoint(1), 5, 2);
        assertAt(r.getPoint(2), 5, -1);
        // Moving corner 2 to (5, -1) carries corner 1 to x 5 and corner 3 to y -1, while the
        // opposite corner 0 stays.
        assertAt(r.getPoint(3), 0, -1);
    }

    @Test
    public void draggedSideMidpointMovesOnlyItsSideAcross() {
        MRectangle r = rect();
        MPoint mid = r.getPointRef(5, null);
        assertAt(mid, 4, 1);
        drag(mid, 1, 0.5);
        assertAt(r.getPoint(1), 5, 2);
        assertAt(r.getPoint(2), 5, 0);
        // Point 5 is the right side's midpoint at (4, 1); only the horizontal part of the drag
        // counts, so the right side moves to x 5 and the heights stay.
        assertAt(r.getPoint(0), 0, 2);
    }

    @Test
    public void selectedPointLeavesNoOtherPointOfItsRectangleSelectable() {
        MRectangle r = rect();
        MSelectionDocument sel = new MSelectionDocument(new SelectionMolecule());
        sel.addObject(r.getPointRef(0, null));
        assertTrue(r.getPointRef(0, null).isSelectableNow());
        assertFalse(r.getPointRef(1, null).isSelectableNow());
        sel.removeObject(r.getPointRef(0, null));
        // While point 0 is in the selection the other points are not selectable; removing it frees
        // them again.
        assertTrue(r.getPointRef(1, null).isSelectableNow());
    }

    @Test
    public void bracketEnclosesThePointsOfItsRectangle() {
        MBracket b = new MBracket(new MPoint(0, 2, 0), new MPoint(4, 0, 0));
        assertTrue(b.enclosesPoint(1, 1));
        assertFalse(b.enclosesPoint(5, 1));
        // (5, 1) lies right of the box and (1, 3) above it.
        assertFalse(b.enclosesPoint(1, 3));
    }

    @Test
    public void roundedCornerPointSetsTheArc() {
        MRoundedRectangle r = new MRoundedRectangle(new MPoint(0, 2, 0), new MPoint(4, 0, 0), 1, 0.5);
        MPoint inner = r.getPointRef(8, null);
        assertAt(inner, 1, 1.5);
        drag(inner, 0.5, -0.25);
        assertEquals(1.5, r.getArcWidth(), EPS);
        // Point 8 sits the arc width across and the arc height down from the top left corner, (0 +
        // 1, 2 - 0.5); dragging it to (1.5, 1.25) sets width 1.5 and height 0.75.
        assertEquals(0.75, r.getArcHeight(), EPS);
    }

    @Test
    public void textReplacesTheSelectionAtTheCaret() {
        MTextBox tb = new MTextBox(new MPoint(0, 2, 0), new MPoint(4, 0, 0));
        tb.addString("hello");
        assertEquals(-1, tb.determinePosition(new DPoint3(5, 1, 0), false));
        // A point outside the box gives -1; one near its top left gives position 0.
        assertEquals(0, tb.determinePosition(new DPoint3(0, 1.9, 0), false));
        tb.setCursorPos(1, false);
        tb.setCursorPos(3, true);
        tb.addString("X");
        assertEquals("hXlo", tb.getText());
        // Carets 1 to 3 select "el", which "X" replaces, leaving the caret after it at 2.
        assertEquals(2, tb.getCursorPos());
    }
}
