package beldetia.struc.graphics;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;

/**
 * A text box.
 */
public class MTextBox extends MRectangle {

    private static final long serialVersionUID = 1L;

    private String text = "";

    public MTextBox(MPoint p1, MPoint p2) {
        super(p1, p2, null, null);
    }

    /** Gets the text. */
    public String getText() {
        return text;
    }

    /** Gets the caret position at the point, or -1 if it is outside the text. */
    public int determinePosition(DPoint3 p, boolean extend) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void setCursorPos(int pos, boolean extendSelection) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Inserts text at the cursor. */
    public void addString(String s) {
        throw new UnsupportedOperationException("issue 5");
    }
}
