/*
 * Builds the sketch mode for one of several drawing tools, chosen by a string given to setValue.
 * Eraser and bold have their own mode classes, and the two electron flow tools are loaded by
 * module name through the editor. Every other kind becomes a graphics object template that the
 * editor wraps in a mode. As in the other mode actions, the kind is read only when the mode is
 * first created.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.BoldModeSM;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.RubberSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.graphics.MRoundedRectangle;
import beldetia.struc.graphics.MTextBox;

/**
 * Chooses a tool that has no action of its own: "eraser", "bold" (bold
 * bonds), the graphics objects "rectangle", "roundedRectangle", "bracket",
 * "polyline" and "textBox", and the electron flow arrows "eflow2" (two
 * electrons) and "eflow1" (one).
 */
public class ToolModeAction extends AbstractSketchModeAction implements EnumeratedAction<String> {

    private static final long serialVersionUID = 1L;

    private String kind = "eraser";

    public String[] getValues() {
        return new String[] {"eraser", "bold", "rectangle", "roundedRectangle", "bracket", "polyline", "textBox",
            "eflow2", "eflow1"};
    }

    public void setValue(String value) {
        kind = value;
    }

    protected SketchMode createSketchMode() {
        MolEditor editor = getEditor();
        if ("eraser".equals(kind)) {
            return new RubberSM(editor);
        } else if ("bold".equals(kind)) {
            return new BoldModeSM(editor);
        } else if (kind.startsWith("eflow")) {
            return editor.loadSM("eflow1".equals(kind) ? "modules.EFlow1SM" : "modules.EFlowSM", getPanel());
        }
        // Kinds not matched above, "rectangle" and unknown strings included, fall through to a
        // graphics template.
        return editor.createSM(createGraphicsTemplate());
    }

    private MObject createGraphicsTemplate() {
        // Both corner points sit at the origin, so the template has no extent; the kinds differ
        // only in object type and in the rounded rectangle's 0.3 radii.
        MPoint p1 = new MPoint(0, 0, 0);
        MPoint p2 = new MPoint(0, 0, 0);
        if ("roundedRectangle".equals(kind)) {
            return new MRoundedRectangle(p1, p2, 0.3, 0.3);
        } else if ("bracket".equals(kind)) {
            return new MBracket(p1, p2);
        } else if ("polyline".equals(kind)) {
            // A polyline template starts with an empty point array.
            return new MPolyline(new MPoint[0]);
        } else if ("textBox".equals(kind)) {
            return new MTextBox(p1, p2);
        }
        // Any kind without its own branch, "rectangle" included, gets a plain rectangle whose last
        // two arguments are null.
        return new MRectangle(p1, p2, null, null);
    }
}
