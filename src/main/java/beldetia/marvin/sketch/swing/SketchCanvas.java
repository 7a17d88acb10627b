package beldetia.marvin.sketch.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import javax.swing.JComponent;

/**
 * The component the structure is drawn on: it holds a MolEditor, paints its
 * document, sends it the pointer and key events and answers its callbacks.
 */
public class SketchCanvas extends JComponent {

    private static final long serialVersionUID = 1L;

    public SketchCanvas(SketchPanel panel) {
        throw new UnsupportedOperationException("issue 12");
    }

    public Object callback(String name, Object arg) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void cancelOperation() {
        throw new UnsupportedOperationException("issue 12");
    }

    public void doDragging(int x, int y) {
        throw new UnsupportedOperationException("issue 20");
    }

    public MolEditor getEditor() {
        throw new UnsupportedOperationException("issue 12");
    }

    public MolPainter getPainter() {
        throw new UnsupportedOperationException("issue 12");
    }

    public DPoint3 getPointerPos() {
        throw new UnsupportedOperationException("issue 12");
    }

    public SketchPanel getSketchPanel() {
        throw new UnsupportedOperationException("issue 12");
    }

    public void resetMode() {
        throw new UnsupportedOperationException("issue 12");
    }

    public void setScreenPointerPos(int x, int y) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void doBranchAtom(MolAtom atom) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void doRemoveAtom(MolAtom atom) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void setAtomMap(MolAtom atom, int map) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setCharge(MolAtom atom, int charge) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setEnhancedStereo(MolAtom atom, Integer stereo) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setIsotope(MolAtom atom, int massno) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setLinkNodeMaxRepetition(MolAtom atom, int max) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setRGroup(MolAtom atom, int rgroup) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setRgroupAttachmentPointOrder(MolAtom atom, int order) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setValence(MolAtom atom, int valence) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setRadical(MolAtom atom, int radical) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setReactionStereo(MolAtom atom, int stereo) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setStereo(MolAtom atom, int stereo) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setBondFlags(MolBond bond, int flags) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void alignToBond(MolBond bond, int direction) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void addSgroupAttachmentPointTo(MolAtom atom) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void removeSgroupAttachmentPointOn(MolAtom atom) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void doAddRgroupAttachmentPoint(MolAtom atom) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void toggleAtomAttachmentPoint(MolAtom atom) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void moveObjectToBack(MObject o) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void moveObjectToFront(MObject o) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void removeObject(MObject o) {
        throw new UnsupportedOperationException("issue 15");
    }
}
