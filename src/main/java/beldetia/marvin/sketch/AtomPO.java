package beldetia.marvin.sketch;

import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MAtomSetPoint;

import java.awt.Graphics2D;

/**
 *  Molecule atom that is pointed by mouse
 */
public class AtomPO implements PointedObject {

    private transient MolAtom atom;

    public AtomPO(MolAtom _atom) {
        atom = _atom;
    }

    public MolJoin highlightMe(Graphics2D g, SketchMode mode, MolJoin curjoin, MoleculeGraph piece, MolEditor editor) {
        // Skip highlighting while a non-bond floating piece is being placed, unless a join is
        // active and that piece is an atom; the current join is then kept.
        if (piece != null && !piece.isBond() &&
                mode.isFloatingObjectPainted() &&
                (curjoin == null || !piece.isAtom())) {

            return curjoin; // do not point if some floating object is being placed
        }

        Sgroup s = editor.getExtraSgroup(atom); // a pointed extra atom belongs to some Sgroup?
        if (s != null) {
            editor.getPainter().hilitSgroup(editor.getMol(), s, g);
        }
        editor.getPainter().hilitAtom(editor.getMol(), atom,
                1.54d * editor.getStickdst(), g);
        // Returning null drops any current join once the atom is highlighted.
        return null;
    }

    /**
     *  @return atom which is containing
     */
    public MolAtom getAtom() {
        return atom;
    }

    @Override
    public Object getContainedObject() {
        return atom;
    }

    @Override
    public MPoint getContainedObjectMPointerPos() {
        return new MAtomSetPoint(new MolAtom[] {atom});
    }

}
