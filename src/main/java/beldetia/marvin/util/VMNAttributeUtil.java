package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

/**
 * Atom attributes of variable Markush nodes (R-groups).
 */
public class VMNAttributeUtil {

    private VMNAttributeUtil() {
    }

    /**
     * Drops the R-group attributes that {@link MolImportUtil#convertRgroupAttachments}
     * has turned into ligand orders and attachment points: the atom
     * properties <code>ATTACH</code> and <code>ORDER R</code><i>n</i>, for
     * each R-group <i>n</i>, of every atom of the molecule and its R-group
     * members.
     */
    public static void convertAtomAttributes(Molecule mol) {
        MoleculeGraph g = mol.getGraphUnion();
        int nrg = (mol instanceof RgMolecule) ? ((RgMolecule)mol).getRgroupCount() : 0;
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom a = g.getAtom(i);
            a.putProperty("ATTACH", null);
            for (int k = 0; k < nrg; k++) {
                a.putProperty("ORDER R" + ((RgMolecule)mol).getRgroupId(k), null);
            }
        }
    }
}
