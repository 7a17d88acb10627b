package beldetia.marvin.sketch.modules;

import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;

/**
 * The rules of S-group creation: which S-group types a selection may
 * become and which labels they may carry. Types are asked by the group
 * dialog's codes (10 superatom, 11 multiple, 14 R-group, 15 component,
 * 16 and 17 mixtures, 18-31 the polymers); labels by S-group types.
 */
public class SgroupValidate {

    private SgroupValidate() {
    }

    /**
     * Tells whether the selection can be made a group: it has atoms of the
     * molecule, and each S-group of the molecule lies wholly inside it,
     * wholly outside it, or holds all of it.
     */
    public static boolean isCorrectGroupSelection(Molecule mol, MSelectionDocument selection) {
        MoleculeGraph sel = selection.getMainMoleculeGraph();
        if (sel.getAtomCount() == 0) {
            return false;
        }
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = 0; i < sel.getAtomCount(); i++) {
            if (!union.contains(sel.getAtom(i))) {
                return false;
            }
        }
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup sg = mol.getSgroup(i);
            if (sg.getType() == 10 || !sg.isVisible()) {
                continue;
            }
            int in = 0;
            for (int j = 0; j < sg.getAtomCount(); j++) {
                in += sel.contains(sg.getAtom(j)) ? 1 : 0;
            }
            if (in > 0 && in < sg.getAtomCount() && !sg.getSgroupGraph().contains(sel)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllowedSgroupTypeToCreate(Molecule mol, MSelectionDocument selection, int type) {
        return isAllowed(type, crossingBondCount(selection.getMainMoleculeGraph()));
    }

    public static boolean isAllowedSgroupTypeToChangeTo(Molecule mol, int type, Sgroup sgroup) {
        return isAllowed(type, sgroup.findCrossingBonds().length);
    }

    /**
     * Components and mixtures are whole fragments; a multiple group repeats
     * a unit bonded on at most two sides; the other types take any atoms.
     */
    private static boolean isAllowed(int type, int crossing) {
        switch (type) {
            case 15:
            case 16:
            case 17:
                return crossing == 0;
            case 11:
                return crossing <= 2;
            default:
                return true;
        }
    }

    /**
     * Tells whether the group can show a connectivity superscript: it is a
     * polymer of a repeating unit bonded to the rest of the molecule.
     *
     * @param type the S-group type
     */
    public static boolean canHavePolymerSuperScript(SelectionMolecule graph, int type) {
        switch (type) {
            case 2:
            case 5:
            case 6:
            case 7:
            case 11:
            case 15:
                return crossingBondCount(graph) > 0;
            default:
                return false;
        }
    }

    /**
     * Tells whether the S-group type has a subscript the user writes: the
     * superatom's name, the multiple group's count, the repeating unit's
     * label and the component's order.
     */
    public static boolean canHaveSubScript(int type) {
        return type == 0 || type == 1 || type == 2 || type == 13;
    }

    private static int crossingBondCount(MoleculeGraph g) {
        int n = 0;
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom a = g.getAtom(i);
            for (int j = 0; j < a.getBondCount(); j++) {
                MolBond b = a.getBond(j);
                n += g.contains(b.getOtherAtom(a)) ? 0 : 1;
            }
        }
        return n;
    }
}
