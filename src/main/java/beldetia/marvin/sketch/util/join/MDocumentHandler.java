/*
 * Merges one molecule graph and its document objects into another. The source graph is fused into
 * the target unless the two already share an atom, and then qualifying objects move from the
 * source's document to the target's.
 */
package beldetia.marvin.sketch.util.join;

import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MElectronContainer;

import java.util.ArrayList;
import java.util.List;

public class MDocumentHandler {
    /**
     * An object moves when it is an electron container, or when it is neither internal-selectable
     * nor the chemical struct holding source. Indices are gathered first and removed from the end,
     * so each removal leaves the earlier indices valid. A null source document skips the move.
     */
    static void fuseDoc(MoleculeGraph source, MoleculeGraph target) {

        if (!hasCommonPart(source, target)) {
            target.fuse(source);
        }
        MDocument otherDoc = source.getDocument();
        MDocument targetDoc = target.getDocument();
        if (otherDoc != null) {
            List<Integer> remove = new ArrayList<Integer>();
            for (int i = 0; i < otherDoc.getObjectCount(); i++) {//move these objects from otherDoc to targetDoc
                MObject collObj = otherDoc.getObject(i);
                if ((!(collObj instanceof MChemicalStruct) || ((MChemicalStruct) collObj).getMoleculeGraph() != source) && !collObj.isInternalSelectable() || collObj instanceof MElectronContainer) {
                    if (!targetDoc.contains(collObj)) {
                        targetDoc.addObject(collObj);
                    }
                    remove.add(new Integer(i));
                }
            }
            for (int i = remove.size() - 1; i >= 0; i--) {
                otherDoc.removeObject(remove.get(i).intValue());
            }
        }
    }

    /*
    * return true if the two graphs have a common atom
    */
    private static boolean hasCommonPart(MoleculeGraph source, MoleculeGraph target) {
        // An empty source yields false.
        MolAtom[] atoms = source.getAtomArray();
        for (MolAtom atom1 : atoms) {
            if (target.contains(atom1)) {
                return true;
            }
        }
        return false;
    }
}
