package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MRArrow;

/**
 * The reaction arrow tool: an arrow drawn by dragging (a click puts down
 * one of standard length) makes the document a reaction, whose reactants
 * and products are the structures before and after the arrow. The document
 * has one reaction arrow: a new one replaces the old. The nested classes
 * are the arrow kinds, loaded by name ("ArrowSM$" + kind); the reaction
 * arrow of the document has no kind, so the kinds draw the same arrow.
 */
public abstract class ArrowSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    /** The length of an arrow put down by a click (Angstroms). */
    private static final double CLICK_LENGTH = 2 * 1.54;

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

    /** The arrow being drawn. */
    private transient MRArrow arrow;

    public boolean containedObjectEquals(SketchMode other) {
        return other != null && other.getClass() == getClass();
    }

    public Object clone() {
        try {
            SketchMode sm = getClass().newInstance();
            sm.initSketchMode(getEditor());
            return sm;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts an arrow at the pointer.
     */
    public int buttonDown(boolean doubleClick, int modifiers) {
        MolEditor ed = getEditor();
        DPoint3 p = ed.getPointerPos();
        arrow = new MRArrow(new MPoint(p), new MPoint(p));
        MDocument frag = MolEditor.createAuxDocument(ed.getDocument());
        frag.addObject(arrow);
        ed.setCurfrag(frag);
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
