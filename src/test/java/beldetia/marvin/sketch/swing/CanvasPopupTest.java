/*
 * Tests what the pointer finds on a rectangle's corners under the selection tool. The pointer is
 * set at a pixel position and pntAB is run to update the pointed object. The result is then read
 * either through SketchContext, once it is set as the popup object, or directly from
 * getPointedObject.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.MObjectPO;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.RectangleSelectSM;
import beldetia.marvin.sketch.swing.modules.DialogDriver;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.graphics.MRectanglePoint;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The popup context of a rectangle's corner under the selection tool.
 */
public class CanvasPopupTest {

    @Test
    public void aPopupOnACornerIsForTheRectangleAndFreesTheOtherCorners() {
        SketchPanel panel = new SketchPanel(null, new UserSettings());
        MolEditor ed = panel.getEditor();
        SketchCanvas c = panel.getCanvas();
        DialogDriver.placeView(c);
        MRectangle r = new MRectangle(new MPoint(0, 2, 0), new MPoint(4, 0, 0), null, null);
        ed.getDocument().addObject(r);
        ed.setSketchMode(new RectangleSelectSM(ed), false);

        c.setScreenPointerPos(400 + 4 * 28, 300);
        ed.pntAB(false);
        ed.setObjectForPopup(ed.getPointedObject());
        // For a corner under the pointer, SketchContext returns the whole rectangle as the popup's
        // MObject, not the corner point.
        assertSame(r, new SketchContext(panel).lookup(MObject.class));

        // Moving the pointer to another corner and running pntAB again yields the corner point
        // itself, which knows its place in the rectangle.
        c.setScreenPointerPos(400, 300 - 2 * 28);
        ed.pntAB(false);
        MObject p = ((MObjectPO) ed.getPointedObject()).getMObject();
        assertTrue(p instanceof MRectanglePoint);
        assertEquals(0, ((MRectanglePoint) p).getPositionInRect());
    }
}
