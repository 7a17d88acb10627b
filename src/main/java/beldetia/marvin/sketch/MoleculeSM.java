package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;

/**
 * The mode that places a molecule (a template, a group, an abbreviation):
 * the molecule follows the pointer and a click puts it down, fused onto
 * the atom or bond it is dropped on.
 */
public class MoleculeSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    private transient Molecule mol;

    public MoleculeSM(MolEditor editor, Molecule mol) {
        super(editor);
        this.mol = mol;
    }

    public MoleculeSM(AtomSM parent, Molecule mol) {
        super(parent);
        this.mol = mol;
    }

    public Molecule getMol() {
        return mol;
    }

    public boolean containedObjectEquals(SketchMode other) {
        return other instanceof MoleculeSM && ((MoleculeSM) other).mol == mol;
    }

    public Object clone() {
        return new MoleculeSM(getEditor(), mol);
    }

    public void moveTo(DPoint3 p) {
        throw new UnsupportedOperationException("issue 12");
    }

    public int buttonDown(boolean shift, int clicks) {
        throw new UnsupportedOperationException("issue 12");
    }

    public int buttonUp(int clicks, boolean add) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean pointerMove(int modkey) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean pointerDrag(int modkey) {
        throw new UnsupportedOperationException("issue 12");
    }

    public boolean pointerCopyDrag(int modkey) {
        throw new UnsupportedOperationException("issue 12");
    }
}
