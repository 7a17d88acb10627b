package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.SketchMode;

/**
 * The electron flow arrow tool: an arrow from an atom or bond to an atom,
 * bond or atom pair, moving two electrons.
 */
public class EFlowSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    public boolean containedObjectEquals(SketchMode other) {
        throw new UnsupportedOperationException("issue 13");
    }

    public Object clone() {
        throw new UnsupportedOperationException("issue 13");
    }

    public int buttonDown(boolean shift, int clicks) {
        throw new UnsupportedOperationException("issue 13");
    }

    public int buttonUp(int clicks, boolean add) {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean pointerMove(int modkey) {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean pointerDrag(int modkey) {
        throw new UnsupportedOperationException("issue 13");
    }

    public boolean pointerCopyDrag(int modkey) {
        throw new UnsupportedOperationException("issue 13");
    }
}
