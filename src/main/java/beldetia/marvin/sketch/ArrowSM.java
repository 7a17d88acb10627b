package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;

/**
 * The reaction arrow tool: an arrow drawn by dragging makes the document a
 * reaction, with reactants and products by position. The nested classes
 * are the arrow kinds, loaded by name ("ArrowSM$" + kind).
 */
public abstract class ArrowSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    /** A regular reaction arrow. */
    public static class RegularReaction extends ArrowSM {
        private static final long serialVersionUID = 1L;
    }

    /** A two-headed (resonance) arrow. */
    public static class TwoHeadedReaction extends ArrowSM {
        private static final long serialVersionUID = 1L;
    }

    /** An equilibrium arrow. */
    public static class DoubleReaction extends ArrowSM {
        private static final long serialVersionUID = 1L;
    }

    /** A two-headed equilibrium arrow. */
    public static class TwoHeadedDoubleReaction extends ArrowSM {
        private static final long serialVersionUID = 1L;
    }

    public boolean containedObjectEquals(SketchMode other) {
        throw new UnsupportedOperationException("issue 13");
    }

    public Object clone() {
        throw new UnsupportedOperationException("issue 13");
    }

    public void moveTo(DPoint3 p) {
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
