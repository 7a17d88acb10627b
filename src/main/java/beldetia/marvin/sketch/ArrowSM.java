package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MRArrow;

/**
 * The reaction arrow tool: an arrow drawn by dragging (a click puts down
 * one of standard length) makes the document a reaction, whose reactants
 * and products are the structures before and after the arrow. The document
 * has one reaction arrow: a new one replaces the old. The nested classes
 * are the arrow kinds (MRArrow's kinds), loaded by name ("ArrowSM$" + kind).
 */
public abstract class ArrowSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    /** The length of an arrow put down by a click (Angstroms). */
    private static final double CLICK_LENGTH = 2 * 1.54;

    /** A regular reaction arrow. */
    public static class RegularReaction extends ArrowSM {
        private static final long serialVersionUID = 1L;

        public RegularReaction() {
            super(MRArrow.REGULAR);
        }
    }

    /** A two-headed (resonance) arrow. */
    public static class TwoHeadedReaction extends ArrowSM {
        private static final long serialVersionUID = 1L;

        public TwoHeadedReaction() {
            super(MRArrow.TWO_HEADED);
        }
    }

    /** An equilibrium arrow. */
    public static class DoubleReaction extends ArrowSM {
        private static final long serialVersionUID = 1L;

        public DoubleReaction() {
            super(MRArrow.DOUBLE);
        }
    }

    /** A two-headed equilibrium arrow. */
    public static class TwoHeadedDoubleReaction extends ArrowSM {
        private static final long serialVersionUID = 1L;

        public TwoHeadedDoubleReaction() {
            super(MRArrow.TWO_HEADED_DOUBLE);
        }
    }

    /** The arrow being drawn. */
    private transient MRArrow arrow;

    /** The kind of the arrows drawn. */
    private final int kind;

    protected ArrowSM(int kind) {
        this.kind = kind;
    }

    public boolean containedObjectEquals(SketchMode other) {
        return other != null && other.getClass() == getClass();
    }

    public Object clone() {
        return getEditor().loadSM(getClass().getName(), null);
    }

    /**
     * Starts an arrow at the pointer.
     */
    public int buttonDown(boolean doubleClick, int modifiers) {
        MolEditor ed = getEditor();
        DPoint3 p = ed.getPointerPos();
        arrow = new MRArrow(new MPoint(p), new MPoint(p));
        arrow.setKind(kind);
        ed.setCurfrag(arrow);
        return 0;
    }

    /**
     * Moves the head of the arrow to the pointer.
     */
    public boolean pointerDrag(int modifiers) {
        if (arrow == null) {
            return false;
        }
        arrow.getPoint(1).setLocation(getEditor().getPointerPos(), null);
        return true;
    }

    /**
     * Puts the arrow into the document, which becomes a reaction.
     *
     * @return 2 (the document changed), 0 without an arrow
     */
    public int buttonUp(int modifiers, boolean historize) {
        if (arrow == null) {
            return 0;
        }
        DPoint3 tail = arrow.getPoint(0).getLocation();
        if (tail.distance(arrow.getPoint(1).getLocation()) < 0.3) {
            arrow.getPoint(1).setLocation(new DPoint3(tail.x + CLICK_LENGTH, tail.y, tail.z), null);
        }
        MolEditor ed = getEditor();
        ed.clearCurfrag();
        ed.setReactionArrow(arrow);
        arrow = null;
        return 2;
    }

    public boolean pointerMove(int modifiers) {
        return false;
    }

    public boolean pointerCopyDrag(int modifiers) {
        return true;
    }

    public void reset() {
        arrow = null;
    }
}
