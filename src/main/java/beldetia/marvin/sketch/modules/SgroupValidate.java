package beldetia.marvin.sketch.modules;

import beldetia.struc.MSelectionDocument;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;

/**
 * The rules of S-group creation: which S-group types a selection may
 * become and which labels they may carry.
 */
public class SgroupValidate {

    private SgroupValidate() {
    }

    public static boolean isCorrectGroupSelection(Molecule mol, MSelectionDocument selection) {
        throw new UnsupportedOperationException("issue 17");
    }

    public static boolean isAllowedSgroupTypeToCreate(Molecule mol, MSelectionDocument selection, int type) {
        throw new UnsupportedOperationException("issue 17");
    }

    public static boolean isAllowedSgroupTypeToChangeTo(Molecule mol, int type, Sgroup sgroup) {
        throw new UnsupportedOperationException("issue 17");
    }

    public static boolean canHavePolymerSuperScript(SelectionMolecule graph, int type) {
        throw new UnsupportedOperationException("issue 17");
    }

    public static boolean canHaveSubScript(int type) {
        throw new UnsupportedOperationException("issue 17");
    }
}
