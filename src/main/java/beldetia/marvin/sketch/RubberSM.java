/*
 * Sketch mode that lets atoms, bonds, S-groups and other objects all be pointed at, and drives a
 * SelectUtil for rubber-band selection. Button-down is passed to a named editor call together with
 * the helper. Pointer moves extend a polygon band, and drags extend a rectangle band only while
 * the current fragment is empty. Button-up finishes any open band and runs a valence check. The
 * helper is saved through a versioned custom serialization.
 */
package beldetia.marvin.sketch;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RubberSM extends SketchMode {

    private static final long serialVersionUID = -7010050364100540729L;

    private SelectUtil selectUtil;

    public RubberSM(MolEditor m) {
        super(m);
        selectUtil = new SelectUtil(m);
    }

    public RubberSM(RubberSM rubberSM) {
        super(rubberSM);
        // The helper's clone gets its own copies of the band shapes and anchor, so the two modes'
        // bands do not move together.
        selectUtil = (SelectUtil)rubberSM.selectUtil.clone();
    }

    public void initSketchMode(MolEditor molEditor) {
        super.initSketchMode(molEditor);
        // With a null editor no helper exists, so the pointer and paint methods depend on an
        // editor having been given here or in a constructor.
        selectUtil = (molEditor != null) ? new SelectUtil(molEditor) : null;
    }

    public boolean isRubber() {
        return true;
    }

    public boolean containedObjectEquals(SketchMode sm) {
        return sm != null && sm instanceof RubberSM;
    }

    public Object clone() {
        return new RubberSM(this);
    }

    public boolean canPointToAtom() {
        return true;
    }

    public boolean canPointToBond() {
        return true;
    }

    public boolean canPointToSgroup() {
        return true;
    }

    public boolean canPointToMObject() {
        return true;
    }

    public int buttonDown(boolean doubleClick, int modifiers) {
        MolEditor e = getEditor();
        // The helper goes in with the arguments so the named call works on this mode's band state;
        // its integer result is returned as is.
        return e.callInteger("RubberUtil.buttonDown",
                new Object[] { selectUtil, doubleClick, new Integer(modifiers) });
    }

    public int buttonUp(int modifiers, boolean historize) {
        MolEditor e = getEditor();
        // Only an open band is finished: endS updates it one last time, moves the hits into the
        // selection and clears both shapes.
        if (selectUtil.selPoly != null || selectUtil.selRect != null) {
            selectUtil.endS();
            e.edit(20);
        }
        // Drag state and the valence check are handled on every release, whether or not a band was
        // open.
        e.setDragged(false);
        e.getMol().valenceCheck();
        return 0;
    }

    public boolean pointerMove(int modifiers) {
        MolEditor e = getEditor();
        boolean needsRefresh = false;

        // Moves only extend a polygon band; a non-empty selection is first passed to edit(14),
        // which forces a repaint.
        if (selectUtil.selPoly != null) {
            if (!e.getSelectionMolecule().isEmpty()) {
                e.edit(14);
                needsRefresh = true;
            }

            needsRefresh |= selectUtil.doS();
        }
        return needsRefresh;
    }

    public boolean pointerDrag(int modifiers) {
        MolEditor e = getEditor();
        boolean needsRefresh = false;
        // Drags extend a rectangle band only when the current fragment is empty.
        if (e.getCurfrag().isEmpty() && selectUtil.selRect != null) {
            if (!e.getSelectionMolecule().isEmpty()) {
                e.edit(14);
                needsRefresh = true;
            }
            needsRefresh |= selectUtil.doS();
        }

        return needsRefresh;
    }

    public boolean pointerCopyDrag(int modifiers) {
        return true;
    }

    public void reset() {
        selectUtil.reset();
    }

    public void paintTemps1(Graphics2D g) {
        selectUtil.paintTemps1(g);
    }

    public void prepareMolPaint() {
        selectUtil.prepareMolPaint();
    }

    public SelectUtil getSelectUtil() {
        return selectUtil;
    }

    private void writeObject(ObjectOutputStream os) throws IOException {
        // version 0
        os.writeByte(0);
        // The leading version byte lets readObject reject streams written in a newer format.
        os.writeObject(selectUtil);
    }

    private void readObject(ObjectInputStream is) throws ClassNotFoundException, IOException {
        int buf = is.readByte();
        int version = (byte)buf;
        // Only versions above 0 are refused; version 0 is followed by the helper exactly as
        // writeObject wrote it.
        if (version > 0) {
            throw new IOException("Cannot deserialize sketcher object with future version ("+version+")");
        }
        selectUtil = (SelectUtil)is.readObject();
    }
}
