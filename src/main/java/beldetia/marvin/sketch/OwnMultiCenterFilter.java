/*
 * Rejects a join between two atoms when one of them is a multicenter atom and the other belongs to
 * the multicenter S-group that holds it, as found in the molecule given at construction.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

public class OwnMultiCenterFilter implements JoinPointFilter {

    private Molecule mol = null;
    
    public OwnMultiCenterFilter(Molecule mol) {
        this.mol = mol;
    }

    @Override
    public boolean isValidJoin(MolAtom baseAtom, MolAtom joinAtom) {
        // Without a molecule no S-group lookup is possible, so every pair is rejected.
        if (mol != null) {     
            return !isMulticenterPair(baseAtom, joinAtom);
        }
        return false;
    }

    private boolean isMulticenterPair(MolAtom baseAtom, MolAtom joinAtom) {
        // Both directions are checked because either atom may be the multicenter one; && binds
        // before ||, so each atno test pairs with its own membership lookup.
        if ((baseAtom.getAtno() == MolAtom.MULTICENTER) && isInSameMulticenter(baseAtom, joinAtom) || (joinAtom.getAtno() == MolAtom.MULTICENTER
                                                                                   ) && isInSameMulticenter(joinAtom,
                   baseAtom)) {
            return true;
        }
        return false;
    }

    /**
     * @param multicenter the multicenter atom
     * @param other the other atom
     * @return true if the other atom belongs to the multicenter sgroup
     * containing the multicenter atom
     */
    private boolean isInSameMulticenter(MolAtom multicenter, MolAtom other) {
        MulticenterSgroup sgroup = mol.findContainingMulticenterSgroup(multicenter);
        if (sgroup == null) {
            return false;
        }else {
            return sgroup.hasAtom(other);
        }
    }

}
