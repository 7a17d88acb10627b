/*
 * Static helpers for replacing one atom with another or merging them. They check that an
 * abbreviation atom has enough free attachment points for the incoming bonds, and swap an atom in
 * place at its index in a graph. They also redirect atom-set and electron-flow points of document
 * objects from a removed atom to its target, and collect the explicit hydrogens reached from a
 * sequence of atoms.
 */
package beldetia.marvin.sketch.util.validation;

import beldetia.struc.CTransform3D;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MAtomSetPoint;
import beldetia.struc.graphics.MEFlowBasePoint;
import beldetia.struc.sgroup.SgroupAtom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility methods related to editing atoms.
 */
public class AtomEditing {
    
    /**
     * An S-group atom accepts the fragment only if the fragment's bond count does not exceed its
     * free attachment points; for example, 2 bonds onto a group with 1 free point is rejected,
     * while any other atom always passes.
     */
    public static boolean isValidReplacement(MolAtom substituteCandidate, MolAtom fragment){
        if (substituteCandidate instanceof SgroupAtom){
            return fragment.getBondCount() <= ((SgroupAtom)substituteCandidate).getSgroup().getFreeAttachmentPointCount();
        }
        return true;
    }
    
    public static void replaceAtom(MolAtom oldAtom, MolAtom newAtom, MoleculeGraph mg) {
        int idx = mg.indexOf(oldAtom);
        
        // Nothing changes if the old atom is absent or the new one is already present, so the
        // graph never holds the same atom twice.
        if (idx < 0 || mg.contains(newAtom))
            return;
        
        mg.setAtom(idx, newAtom);
    }
    
    public static void fixMAtomSetPointsAfterMerge(MDocument doc, MolAtom targetAtom, MolAtom removedAtom) {
        if (doc == null)
          return;
        for (MObject mo : doc.getAllObjects())
          for (int pos = 0; pos < mo.getPointRefCount(); pos++) {
            // Only atom-set and electron-flow points that still refer to the removed atom are
            // rewritten; other point types are left alone.
            MPoint pt = mo.getPointRef(pos, new CTransform3D());
            if ((pt instanceof MAtomSetPoint || pt instanceof MEFlowBasePoint) && pt.containsAtom(removedAtom))
              pt.replaceAtom(removedAtom, targetAtom); 
          }  
    }
    
    public static MolAtom[] listExplicitHAtoms(Iterator<MolAtom> conformersIt, MoleculeGraph targetParent, MoleculeGraph objsParent) {
      
        MolAtom targetCommonH = null;
        // A shared hydrogen exists only when both parents are single atoms, are the same atom, and
        // that atom is hydrogen; it is then left out of the result.
        if (!targetParent.isAtom() || !objsParent.isAtom())
        {
            targetCommonH = null;
        }
        else
        {
            targetCommonH = targetParent.getAtom(0);
            if (targetCommonH != objsParent.getAtom(0) || targetCommonH.getAtno() != 1)
            {
                targetCommonH = null;
            }
        }

        List<MolAtom> atoms = new ArrayList<MolAtom>();
        while (conformersIt.hasNext())
        {
            MolAtom ma = conformersIt.next();

            int atno = ma.getAtno();
            // A hydrogen from the iterator is kept only if it has exactly one bond and that bond
            // leads to a non-hydrogen, so H2 is skipped; a heavy atom contributes its hydrogen
            // ligands instead, and the contains checks keep each hydrogen once.
            if ((atno == 1) && (ma != targetCommonH) && (ma.getBondCount() == 1) && (ma
                .getBond(0).getOtherAtom(ma).getAtno() != 1) && !atoms.contains(ma))
            {
                atoms.add(ma);
            }    
            else if (atno != 1)
            {
            	for (int j = 0; j < ma.getBondCount(); j++)
            	{
            		MolAtom lig = ma.getLigand(j);
            		if (lig.getAtno() == 1 && lig != targetCommonH && !atoms.contains(lig)) {
            			atoms.add(lig);
            		}
            	}
            }
        }
        
        MolAtom[] mas = new MolAtom[atoms.size()];
        atoms.toArray(mas);
        return mas;
    }

}
