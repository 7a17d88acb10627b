package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.AtomPO;
import beldetia.marvin.sketch.BondPO;
import beldetia.marvin.sketch.MObjectPO;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.PointedObject;
import beldetia.marvin.sketch.SelectUtil;
import beldetia.marvin.sketch.SgroupPO;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * The eraser's module: <code>"buttonDown"</code> (with the eraser's
 * SelectUtil, the double-click flag and the modifiers) erases the pointed
 * atom, bond, S-group or object; over nothing it starts a rectangle whose
 * atoms and objects the eraser deletes when the button is released.
 */
public class RubberUtil implements CallbackIface {

    private MolEditor editor = null;

    public Object callback(String name, Object arg) {
        if (name.equals("init")) {
            editor = (MolEditor) arg;
            return null;
        }
        if (name.equals("buttonDown")) {
            return new Integer(buttonDown((SelectUtil) ((Object[]) arg)[0]));
        }
        return null;
    }

    /**
     * @return 2 if something was erased, 0 otherwise
     */
    private int buttonDown(SelectUtil selectUtil) {
        PointedObject po = editor.getPointedObject();
        Molecule mol = editor.getMol();
        editor.unselect();
        if (po instanceof AtomPO && mol.contains(((AtomPO) po).getAtom())) {
            editor.removeAtom(((AtomPO) po).getAtom());
        } else if (po instanceof BondPO && mol.contains(((BondPO) po).getBond())) {
            removeBond(mol, ((BondPO) po).getBond());
        } else if (po instanceof SgroupPO) {
            // a data label goes with its data (ungrouped), a group with its atoms
            editor.editSgroup(((SgroupPO) po).isDataLabelPointed ? 19 : 20, ((SgroupPO) po).getSgroup());
        } else if (po instanceof MObjectPO) {
            MObject o = ((MObjectPO) po).getMObject();
            editor.getDocument().removeObject(o);
            editor.restoreNonReactionIfPossible();
        } else {
            selectUtil.beginRectangleSelection();
            return 0;
        }
        editor.setPointedObject(null);
        editor.updateDisplay();
        return 2;
    }

    /**
     * Removes a bond, and its atoms that are left without bonds with the
     * objects attached to them; the atoms left get their implicit hydrogens
     * counted again.
     */
    private static void removeBond(Molecule mol, MolBond bond) {
        MolAtom a1 = bond.getAtom1();
        MolAtom a2 = bond.getAtom2();
        mol.removeBond(bond);
        a1.valenceCheck();
        a2.valenceCheck();
        if (a1.getBondCount() == 0) {
            mol.getDocument().removeAtom(a1);
        }
        if (a2.getBondCount() == 0) {
            mol.getDocument().removeAtom(a2);
        }
    }
}
