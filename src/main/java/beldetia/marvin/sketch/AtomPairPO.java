/*
 * Wraps two atoms and their weights as the object under the mouse. highlightMe paints the pair
 * and, for two electron-flow mode classes, an incipient bond, then returns the current join
 * unchanged. getContainedObjectMPointerPos builds a weighted atom-set point from the same pair.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MAtomSetPoint;

import java.awt.Graphics2D;

// an atom pair and its weights pointed by mouse
public class AtomPairPO implements PointedObject {

    private transient MolAtom[] atoms;
    private double[] weights;

    /**
     * Only the first two entries of _atoms are copied into a new array, while the weights array is
     * kept as passed.
     */
    public AtomPairPO(MolAtom[] _atoms, double[] _weights) {
        atoms = new MolAtom[2];
        atoms[0] = _atoms[0];
        atoms[1] = _atoms[1];
        weights = _weights;
    }

    public MolJoin highlightMe(Graphics2D g, SketchMode mode, MolJoin curjoin, MoleculeGraph piece, MolEditor editor) {
        MolPainter painter = editor.getPainter();

        if (mode.canPointToAtomPair()) {
            painter.hilitAtomPair(atoms[0], atoms[1], 1.54d * editor.getStickdst(), g);
        }

        if (mode != null) {
            // The mode is matched by its fully qualified class name.
            String tool = mode.getClass().getName();
            if (tool.equals("beldetia.marvin.sketch.modules.EFlowSM")
                    || tool.equals("beldetia.marvin.sketch.modules.EFlow1SM")) {
                painter.paintIncipientBond(g, atoms, editor.getDocument());
            }
        }

        return curjoin;
    }

    @Override
    public Object getContainedObject() {
        return atoms;
    }

    @Override
    public MPoint getContainedObjectMPointerPos() {
        MAtomSetPoint point = new MAtomSetPoint(atoms);
        // The weights are applied in the stored atom order.
        point.setWeights(weights);
        return point;
    }
        
}
