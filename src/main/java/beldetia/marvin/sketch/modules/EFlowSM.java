package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.AtomPO;
import beldetia.marvin.sketch.BondPO;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.PointedObject;
import beldetia.marvin.sketch.SketchMode;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MAtomSetPoint;
import beldetia.struc.graphics.MEFlowBasePoint;
import beldetia.struc.graphics.MPolyline;

import java.util.ArrayList;
import java.util.List;

/**
 * The electron flow arrow tool: an arrow dragged from an atom (its lone pair)
 * or a bond to an atom, a bond or an atom pair (the bond being formed between
 * an atom of the start and another atom), moving two electrons. The arrow is
 * an MPolyline of the document with the electron count, whose ends are
 * MEFlowBasePoints of the atoms, so it follows them.
 */
public class EFlowSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    /** The arrow being drawn. */
    private transient MPolyline arrow;

    /** The atoms of the arrow's start. */
    private transient MolAtom[] source;

    /**
     * Gets the number of electrons the arrows move.
     */
    protected int getElectrons() {
        return 2;
    }

    public boolean containedObjectEquals(SketchMode other) {
        return other != null && other.getClass() == getClass();
    }

    public Object clone() {
        return getEditor().loadSM(getClass().getName(), null);
    }

    public boolean canPointToAtom() {
        return true;
    }

    public boolean canPointToBond() {
        return true;
    }

    /** Atom pairs are targets only: while an arrow is drawn. */
    public boolean canPointToAtomPair() {
        return arrow != null;
    }

    /**
     * Gets the pairs of an atom of the arrow's start with another atom that
     * it has no bond to.
     */
    public MolAtom[][] getPointableAtomPairs(Molecule mol) {
        List<MolAtom[]> pairs = new ArrayList<MolAtom[]>();
        for (int i = 0; source != null && i < source.length; i++) {
            for (int j = 0; j < mol.getAtomCount(); j++) {
                MolAtom a = mol.getAtom(j);
                if (a != source[i] && source[i].getBondTo(a) == null) {
                    pairs.add(new MolAtom[] {source[i], a});
                }
            }
        }
        return pairs.toArray(new MolAtom[pairs.size()][]);
    }

    /**
     * Starts an arrow at the pointed atom or bond.
     */
    public int buttonDown(boolean doubleClick, int modifiers) {
        MolEditor ed = getEditor();
        PointedObject po = ed.getPointedObject();
        if (!(po instanceof AtomPO || po instanceof BondPO)) {
            return 0;
        }
        MEFlowBasePoint start = basePoint(po);
        source = start.getAtoms();
        arrow = new MPolyline(new MPoint[] {start, new MPoint(ed.getPointerPos())});
        arrow.setElectrons(getElectrons());
        ed.setCurfrag(arrow);
        return 0;
    }

    /**
     * Puts the head of the arrow on the pointed atom, bond or atom pair, or at
     * the pointer.
     */
    public boolean pointerDrag(int modifiers) {
        if (arrow == null) {
            return false;
        }
        PointedObject po = getEditor().getPointedObject();
        MPoint end = po != null && po.getContainedObjectMPointerPos() instanceof MAtomSetPoint && !isSource(po)
                ? basePoint(po) : new MPoint(getEditor().getPointerPos());
        arrow.setPoints(new MPoint[] {arrow.getPoint(0), end});
        return true;
    }

    /**
     * Puts the arrow into the document if its head is on a target.
     *
     * @return 2 if the document changed
     */
    public int buttonUp(int modifiers, boolean historize) {
        MolEditor ed = getEditor();
        MPolyline a = arrow;
        reset();
        ed.clearCurfrag();
        if (a == null || !(a.getPoint(1) instanceof MEFlowBasePoint)) {
            return 0;
        }
        ed.getDocument().addObject(a);
        ed.updateDisplay();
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
        source = null;
    }

    /** Tells whether the pointed object is the arrow's start. */
    private boolean isSource(PointedObject po) {
        MolAtom[] atoms = ((MAtomSetPoint) po.getContainedObjectMPointerPos()).getAtoms();
        if (atoms.length != source.length) {
            return false;
        }
        for (int i = 0; i < atoms.length; i++) {
            if (atoms[i] != source[i]) {
                return false;
            }
        }
        return true;
    }

    private static MEFlowBasePoint basePoint(PointedObject po) {
        MAtomSetPoint p = (MAtomSetPoint) po.getContainedObjectMPointerPos();
        MEFlowBasePoint bp = new MEFlowBasePoint(p.getAtoms());
        bp.setWeights(p.getWeights());
        return bp;
    }
}
