/*
 * Decides which S-groups around a picked atom or bond may be ungrouped, and ungroups them. Both
 * isRemovable overloads add a superatom rule on top of the S-group's own removability. The
 * getRemovableSgroups overloads climb from the smallest S-group holding the atom through its
 * parents while the atom is still a member, collecting the removable ones. The ungroupSgroupOf
 * overloads pass these arrays to each S-group's parent molecule. For a picked bond, both end atoms
 * are handled first, then the S-group they share.
 */
package beldetia.marvin.sketch.util.validation;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.List;

public class ValidateSgroups {
    
    /**
     * For a superatom (type 0) with attachment points on the picked atom, it is removable only
     * when external connections outnumber those points; for example, 3 connections over 2 points
     * gives true and 2 over 2 gives false. tempStep counts only free points, and any other case
     * defers to the S-group itself.
     */
    public static boolean isRemovable(Sgroup sg, final MolAtom pickedAtom, boolean tempStep) {
        if (sg.getType() == 0) {
            SuperatomSgroup msgs = (SuperatomSgroup)sg;
            List<?> attPoints = tempStep ? msgs.getFreeAttachmentPointOrders(pickedAtom) : msgs.getAttachmentPointOrders(pickedAtom);
            if (attPoints != null && !attPoints.isEmpty()) {
                // removable only if it has more external connections than attachment points
                return msgs.getExternalConnections(pickedAtom) > attPoints.size();
            }
        }
        return sg.isRemovable();
    }
    
    public static boolean isRemovable(Sgroup sg, final MolAtom atom, MolBond bond) {
        if (sg.getType() == 0) {
            SuperatomSgroup msgs = (SuperatomSgroup)sg;
            List<?> attPoints = null;
            if (bond != null) {
                attPoints = msgs.getAttachmentPointOrders(atom);
                if (attPoints != null && !attPoints.isEmpty()) {
                //bond leading out of the sgroup
                    for (int i = 0; i < atom.getBondCount(); i++) {
                        final MolBond b = atom.getBond(i);
                        // A bond counts as leading out only if both the bond and its far atom lie
                        // outside the superatom; the connection rule applies only when the given
                        // bond is one of these, otherwise the S-group's own answer is used.
                        if ((msgs.indexOf(b) == -1) && (msgs.indexOf(b.getOtherAtom(atom)) == -1)){
                            if (b == bond) {
                                return msgs.getExternalConnections(atom) > attPoints.size();
                            }
                        }
                    }
                }
            }
        }
        return sg.isRemovable();
    }
    
    /**
     *
     * @param atom
     * @param mol Molecule to check sgroups, group ungroups
     * @return sgroups which can be ungrouped, null if no such exist
     */
    public static Sgroup[] getRemovableSgroups(MolAtom atom, MoleculeGraph mol, boolean tempStep) {
        ArrayList<Sgroup> unGroupables = null;
        if (mol instanceof Molecule) {
            Sgroup sg1 = ((Molecule)mol).findSmallestSgroupContaining(atom);
            //walks up the sgroup hierarchy collecting the removable sgroups containing the atom
            if (sg1 != null) {
                unGroupables = new ArrayList<Sgroup>();
                Sgroup sg = sg1;
                // The climb stops at the first ancestor that no longer contains the atom, so
                // S-groups above it are never examined.
                while (sg != null && sg.indexOf(atom) >= 0) {
                    if (isRemovable(sg, atom, tempStep)) {
                        unGroupables.add(sg);    
                    }
                    sg = sg.getParentSgroup();
                }
            }
        }   
        Sgroup[] toUngroup;
        // Returns null rather than an empty array when nothing is removable or the graph is not a
        // Molecule.
        if (unGroupables == null || unGroupables.size() == 0) {
            toUngroup = null;
        }else {
            toUngroup = new Sgroup[unGroupables.size()];
            unGroupables.toArray(toUngroup);
        }
        return toUngroup;
    }
    
    public static Sgroup[] getRemovableSgroups(MolAtom atom, MolBond bond, MoleculeGraph mol) {
        ArrayList<Sgroup> unGroupables = null;
        if (mol instanceof Molecule) {
            Sgroup sg1 = ((Molecule)mol).findSmallestSgroupContaining(atom);
            //walks up the sgroup hierarchy collecting the removable sgroups containing the atom
            if (sg1 != null) {
                unGroupables = new ArrayList<Sgroup>();
                Sgroup sg = sg1;
                // Same climb as the tempStep variant, but each level is judged against the given
                // bond.
                while (sg != null && sg.indexOf(atom) >= 0) {
                    if (isRemovable(sg, atom, bond)) {
                        unGroupables.add(sg);
                    }
                    sg = sg.getParentSgroup();
                }
            }
        }
        Sgroup[] toUngroup;
        if (unGroupables == null || unGroupables.size() == 0) {
            toUngroup = null;
        }else {
            toUngroup = new Sgroup[unGroupables.size()];
            unGroupables.toArray(toUngroup);
        }
        return toUngroup;
    }
    
    /**
     * Ungroups the smallest sgroup containing both atoms, if they share it.
     * @param atom
     * @param atom2
     */
    public static void ungroupSgroupOf(MolAtom atom, MolAtom atom2, final MoleculeGraph g) {
        // S-group lookup needs a Molecule, so any other graph type throws.
        if (!(g instanceof Molecule)) {
            throw new IllegalArgumentException("Host molecule has to be an instance of Molecule, if it contains S-groups, and this exception should not be seen by anyone. Please report if you seen it though at support@sketcher.example.");
        }
        Sgroup parent1 = ((Molecule)g).findSmallestSgroupContaining(atom);
        Sgroup parent2 = ((Molecule)g).findSmallestSgroupContaining(atom2);
        // Only a smallest S-group shared by both atoms is ungrouped; atoms whose smallest groups
        // differ leave everything unchanged.
        if (parent1 != null && parent2 != null && parent1 == parent2) {
            Molecule mol = parent1.getParentMolecule();
            mol.ungroupSgroup(mol.indexOf(parent1), 0);
        }
    }

    public static void ungroupSgroupOf(MolAtom pickedAtom, MoleculeGraph parent, boolean tempStep) {
        Sgroup[] unGroupables = getRemovableSgroups(pickedAtom, parent, tempStep);
        if (unGroupables != null){
            ungroupSgroupOf(unGroupables);
        }
    }
    
    public static void ungroupSgroupOf(MolBond pickedBond, MoleculeGraph parent, boolean tempStep) {
        final MolAtom ma1 = pickedBond.getAtom1();
        final MolAtom ma2 = pickedBond.getAtom2();
        // The end atoms' removable S-groups are ungrouped first, so the shared-group lookup below
        // sees the hierarchy after those removals.
        ungroupSgroupOf(ma1, parent, tempStep);
        ungroupSgroupOf(ma2, parent, tempStep);
        ungroupSgroupOf(ma1, ma2, parent);
    }
    
    /**
     * Returns true for any non-null array, even an empty one; each index is looked up just before
     * its removal, so earlier removals in the loop cannot leave it stale.
     */
    public static boolean ungroupSgroupOf(Sgroup[] sgroups) {
        if (sgroups != null) {   
            for (int ii = 0; ii < sgroups.length; ii++) {
                Molecule parent = sgroups[ii].getParentMolecule();
                parent.ungroupSgroup(parent.indexOf(sgroups[ii]), 0);
            }
            return true;
        }
        return false;
    }

}
