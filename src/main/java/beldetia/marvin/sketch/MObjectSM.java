/*
 * Sketch mode that carries one MObject and hands button presses, releases and pointer moves to the
 * editor's object methods; a press passes along the held object. getMol returns a new molecule
 * whose new document holds a clone of the object. The object field is transient and goes through
 * custom serialization with a leading version byte.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Sketcher mode holding an MObject.
 */
public class MObjectSM extends SketchMode {
    private static final long serialVersionUID = 8408081115999010988L;
    private transient MObject mobject;

    protected MObjectSM() {
    }

    public MObjectSM(MolEditor editor, MObject mobj) {
        super(editor);
        if (mobj == null) {
            throw new NullPointerException("MObjectSM cannot be constructed with a null MObject");
        }
        mobject = mobj;
    }

    /**
     * mobject stays null here, and in the no-argument constructor, until initMObject is called.
     */
    protected MObjectSM(MolEditor editor) {
        super(editor);
    }

    protected MObjectSM(MObjectSM other) {
        super(other);
        mobject = (MObject) other.mobject.clone();
    }


    public void initMObject(MObject mobj) {
        if (mobj == null) {
            throw new NullPointerException("MObjectSM cannot be constructed with a null MObject");
        }
        mobject = mobj;
    }

    /**
     * Each call builds a new Molecule and MDocument, so callers never share the returned molecule.
     */
    @Override
    public Molecule getMol() {
        Molecule mol = new Molecule();
        MDocument doc = new MDocument(mol);
        doc.addObject((MObject) mobject.clone());
        return mol;
    }

    @Override
    public boolean canPointToMObject() {
        return true;
    }

    @Override
    public boolean canPointToAtom() {
        return true;
    }

    @Override
    public boolean canPointToBond() {
        return true;
    }

    @Override
    public boolean canPointToSgroup() {
        return true;
    }

    /**
     * Two modes match only when they hold the very same object instance.
     */
    @Override
    public boolean containedObjectEquals(SketchMode other) {
        if (other == null || (other instanceof MObjectSM) == false) {
            return false;
        }
        return ((MObjectSM) other).mobject == mobject;
    }

    @Override
    public Object clone() {
        return new MObjectSM(this);
    }

    public MObject getMObject() {
        return mobject;
    }

    @Override
    public int buttonDown(boolean doubleClick, int modifiers) {
        return getEditor().beginObject(mobject, doubleClick);
    }

    @Override
    public int buttonUp(int modifiers, boolean historize) {
        return getEditor().endObject();
    }

    @Override
    public boolean pointerMove(int modifiers) {
        return getEditor().dragObject();
    }

    @Override
    public boolean pointerDrag(int modifiers) {
        return getEditor().dragObject();
    }

    /**
     * Reports true without involving the editor.
     */
    @Override
    public boolean pointerCopyDrag(int modifiers) {
        return true;
    }

    /**
     * The leading version byte lets readObject reject streams written with a higher version.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeByte(0);
        out.writeObject(mobject);
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        byte ver = in.readByte();
        // Only version 0 is accepted; anything higher fails with an IOException.
        if (ver > 0) {
            throw new IOException("Cannot deserialize sketcher object with future version (" + ver + ")");
        }
        mobject = (MObject) in.readObject();
    }
}
