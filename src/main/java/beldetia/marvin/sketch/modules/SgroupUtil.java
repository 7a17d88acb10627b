/*
 * Carries out the molecule editor's s-group commands, chosen by name in callback: contract all or
 * selected groups, expand or ungroup all or selected groups, and single-group actions picked by an
 * action code and an s-group index. Every operation reads the molecule, selection and document
 * from the editor set by the "init" call, so that call must come first. The bulk contract and
 * expand/ungroup operations record the molecule's center beforehand and translate it back
 * afterwards. Ungrouping goes through detachAtomFromSgroup, which clears attachment data, rechecks
 * valence and ungroups any s-group left empty.
 */
package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.Expandable;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class SgroupUtil implements CallbackIface {

    /**
     * Set only by the "init" command; every other command reads the molecule, selection and
     * document through it.
     */
    private MolEditor editor = null;

    /**
     * Returns a Boolean telling whether anything changed for the three action commands, and null
     * for "init", for unknown names and when expand/ungroup throws.
     */
    @Override
    public Object callback(String name, Object arg) {
        if (name.equals("init")) {
            editor = (MolEditor) arg;
            return null;
        }
        if (name.equals("contractAll")) {
            return new Boolean(contractSgroups());
        }
        if (name.equals("expandOrUngroupAll")) {
            try {
                // The argument must be an Integer action code; action 24 also detaches atoms from
                // the collected s-groups, while any other value only expands.
                return new Boolean(expandOrUngroup(((Integer) arg).intValue()));
            } catch (Throwable t) {
                editor.internalError(t);
                return null;
            }
        }
        if (name.equals("editSgroup")) {
            // args[0] is the action code and args[1] the s-group index in the editor's molecule.
            int[] args = (int[]) arg;
            return new Boolean(runSgroupAction(args[0], args[1]));
        }
        return null;
    }
    
    /**
     * With a selection, only expanded Expandable groups that hold a selected atom are contracted;
     * otherwise every Expandable in the molecule tree is. On an exception the error goes to the
     * editor and false is returned before re-centering.
     */
    private boolean contractSgroups() {
        Molecule mol = editor.getMol();
        boolean changed = false;
        // The center is captured before contraction so the molecule can be moved back: if it was
        // (0,0,0) and becomes (1,2,0), the translation applied is (-1,-2,0).
        DPoint3 pnt1 = mol.calcCenter();
        try {
            if (editor.hasSelection()) {
                Expandable[] multis = getSelectedExpandables();
                for (int i = 0; i < multis.length; i++) {
                    // The contract call comes before || so that every group is still contracted
                    // after changed has become true.
                    changed = multis[i].contract(0) || changed;
                }
                if (changed) {
                    editor.unselect();
                }
            } else {
                // The recursive result starts at true, so a molecule with no Expandable s-group
                // still reports a change, and one failed contraction makes it false.
                changed = contractSgroupsIn(mol);
            }
        } catch (Throwable t) {
            editor.internalError(t);
            return false;
        }
        DPoint3 pnt2 = mol.calcCenter();
        CTransform3D tran = new CTransform3D();
        tran.setTranslation(pnt1.x - pnt2.x, pnt1.y - pnt2.y, pnt1.z - pnt2.z);
        mol.transform(tran);
        return changed;
    }

    /**
     * Recurses through the three component lists of a reaction and through an R-group molecule's
     * root and all members; &= does not short-circuit, so every part is visited.
     */
    private boolean contractSgroupsIn(Molecule mol) {
        boolean result = true;
        if (mol instanceof RxnMolecule) {
            RxnMolecule rxn = (RxnMolecule) mol;
            for (int i = 0; i < rxn.getComponentCount(0); i++) {
                result &= contractSgroupsIn(rxn.getComponent(0, i));
            }
            for (int i = 0; i < rxn.getComponentCount(1); i++) {
                result &= contractSgroupsIn(rxn.getComponent(1, i));
            }
            for (int i = 0; i < rxn.getComponentCount(2); i++) {
                result &= contractSgroupsIn(rxn.getComponent(2, i));
            }
        } else if (mol instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule) mol;
            result &= contractSgroupsIn(rgmol.getRoot());
            for (int i = 0; i < rgmol.getRgroupCount(); i++) {
                for (int j = 0; j < rgmol.getRgroupMemberCount(i); j++) {
                    result &= contractSgroupsIn(rgmol.getRgroupMember(i, j));
                }
            }
        } else if (mol instanceof Molecule) {
            for (int i = 0; i < mol.getSgroupCount(); i++) {
                if (mol.getSgroup(i) instanceof Expandable) {
                    result &= contractSgroup(mol.getSgroup(i), mol);
                }
            }
        }
        return result;
    }

    /**
     * Walks the atoms of the selection graph, looks up the containing s-group in the editor's
     * molecule, and keeps each expanded Expandable once, in order of first encounter.
     */
    private Expandable[] getSelectedExpandables() {
        MoleculeGraph parentMol = editor.getSelectionDocument().getMainMoleculeGraph();
        Molecule mol = editor.getMol();
        Vector<Sgroup> expandables = new Vector<Sgroup>();
        for (int i = 0; i < parentMol.getAtomCount(); i++) {
            Sgroup parent = mol.findSgroupContaining(parentMol.getAtom(i));
            if ((parent != null) && (parent instanceof Expandable) && ((Expandable) parent).isExpanded() && !expandables.contains(parent)) {
                expandables.addElement(parent);
            }
        }
        Expandable[] ret = new Expandable[expandables.size()];
        expandables.copyInto(ret);
        return ret;
    }

    /**
     * Expands the s-group behind a super-atom with option 0. When a set is given, it also collects
     * the group's member atoms and descends into nested super-atoms. Only the outer expansion's
     * result is returned; nested results are ignored.
     */
    private boolean expandSgroupAtom(SgroupAtom satom, HashSet atoms) {
        Sgroup sgroup = satom.getSgroup();
        boolean expanded = ((Expandable) sgroup).expand(0);
        if (atoms != null) {
            MolAtom[] subAtoms = sgroup.getAtomArray();
            for (int i = 0; i < subAtoms.length; i++) {
                if (subAtoms[i] instanceof SgroupAtom) {
                    expandSgroupAtom((SgroupAtom) subAtoms[i], atoms);
                } else {
                    atoms.add(subAtoms[i]);
                }
            }
        }
        return expanded;
    }

    private boolean expandOrUngroup(int action) {
        Sgroup[] resultSgroups = null;
        boolean changed = false;
        Molecule mol = editor.getMol();
        DPoint3 pnt1 = mol.calcCenter();
        Set atoms = editor.getSetOfAllOrSelectedAtoms();

        // Action 24 on an R-group molecule first calls unRgroupAtoms on the atoms. A nonzero
        // return counts as a change and sends control into the selected-atoms branch even without
        // a selection.
        if (action == 24 && mol instanceof RgMolecule) {
            changed |= ((RgMolecule) mol).unRgroupAtoms(atoms) != 0;
        }

        if (editor.hasSelection() || changed) {
            Vector<Sgroup> vSgroups = new Vector<Sgroup>();
            Iterator iter = atoms.iterator();
            Sgroup sgroup;
            HashSet<MolAtom> groupedAtoms = new HashSet<MolAtom>();
            MolAtom atom;

            // collect atoms
            while (iter.hasNext()) {
                atom = (MolAtom) iter.next();
                if (atom instanceof SgroupAtom) {
                    // Super-atoms are replaced by their expanded member atoms so that the later
                    // s-group lookup sees real atoms.
                    changed |= expandSgroupAtom((SgroupAtom) atom, groupedAtoms);
                } else {
                    groupedAtoms.add(atom);
                }
            }

            // collect sgroups
            iter = groupedAtoms.iterator();
            while (iter.hasNext()) {
                atom = (MolAtom) iter.next();
                sgroup = mol.findSgroupContaining(atom);
                // S-groups of type 14 or 10 are skipped for both collection and expansion.
                if (sgroup == null || sgroup.getType() == 14 || sgroup.getType() == 10) {
                    continue;
                } else if (action == 24 && !vSgroups.contains(sgroup)) {
                    vSgroups.addElement(sgroup);
                    // Child s-groups that also contain this atom are collected too, so nested
                    // groups are detached together with their parent.
                    collectChildSgroups(sgroup, vSgroups, atom);
                }
                // Any contracted Expandable holding a collected atom is expanded, whatever the
                // action code.
                if (sgroup instanceof Expandable) {
                    if (!((Expandable) sgroup).isExpanded()) {
                        ((Expandable) sgroup).expand(0);
                        changed = true;
                    }
                }
            }

            resultSgroups = new Sgroup[vSgroups.size()];
            vSgroups.copyInto(resultSgroups);

            if (changed) {
                editor.unselect();
            }
        } else {
            // Without a selection, all s-groups are expanded. Action 24 then also expands every
            // super-atom and collects every s-group except those of type 14 or 10.
            changed |= mol.expandSgroups();
            if (action == 24) {
                ArrayList<Sgroup> list = new ArrayList<Sgroup>();
                for (int i = 0; i < mol.getAtomCount(); i++) {
                    MolAtom atom = mol.getAtom(i);
                    if (atom instanceof SgroupAtom) {
                        changed |= expandSgroupAtom((SgroupAtom) atom, null);
                    }
                }
                for (int i = 0; i < mol.getSgroupCount(); i++) {
                    Sgroup sgroup = mol.getSgroup(i);
                    if (sgroup.getType() == 14 || sgroup.getType() == 10) {
                        continue;
                    }
                    list.add(sgroup);
                }
                resultSgroups = new Sgroup[list.size()];
                list.toArray(resultSgroups);
            }
        }

        // For each atom, the walk starts at its smallest containing s-group and climbs to the
        // parent group. Where the current group is one of the result groups, the atom is detached
        // from it. With an empty result array, newParent stays null and the walk stops after the
        // smallest group.
        if (resultSgroups != null) {
            // ensure that every modified atom is detached from all
            // modified s-groups
            MoleculeGraph graph = mol.getGraphUnion();
            for (int i = 0; i < graph.getAtomCount(); i++) {
                MolAtom atom = graph.getAtom(i);
                Sgroup curSgroup = mol.findSmallestSgroupContaining(atom);
                while (curSgroup != null) {
                    Sgroup newParent = null;
                    for (int s = 0; s < resultSgroups.length; s++) {
                        Sgroup sgroup = resultSgroups[s];
                        if (curSgroup == sgroup) {
                            newParent = curSgroup.getParentSgroup();
                            detachAtomFromSgroup(mol, sgroup, atom);
                            changed = true;
                        } else if (newParent == null) {
                            newParent = curSgroup.getParentSgroup();
                        }
                        // Runs for every result group at each step, so children of a group emptied
                        // by detaching are removed at once.
                        removeEmptyChildSgroups(sgroup);
                    }
                    curSgroup = newParent;
                }
            }
            RxnMolecule rxn = RxnMolecule.getReaction(mol);
            if (rxn != null) {
                // Detaching can leave fragments disconnected, so reaction components are split
                // again.
                rxn.splitAllDisconnectedComponents();
            }
        }

        DPoint3 pnt2 = mol.calcCenter();
        CTransform3D tran = new CTransform3D();
        tran.setTranslation(pnt1.x - pnt2.x, pnt1.y - pnt2.y, pnt1.z - pnt2.z);
        mol.transform(tran);

        return changed;
    }

    /**
     * Depth-first over children from last to first, adding each child that holds the atom and is
     * not yet listed. It recurses into every child, including those without the atom, so deeper
     * matches are still found.
     */
    private void collectChildSgroups(Sgroup sgroup, Vector vector, MolAtom atom) {
        for (int i = sgroup.getChildSgroupCount() - 1; i >= 0; i--) {
            Sgroup child = sgroup.getChildSgroup(i);
            if (!vector.contains(child) && child.indexOf(atom) > -1) {
                vector.addElement(child);
            }
            collectChildSgroups(child, vector, atom);
        }
    }

    /**
     * Codes 17 to 20 select contract, expand, ungroup and delete; ungroup and delete always report
     * true, and any other code reports false.
     */
    private boolean runSgroupAction(int action, int index) {
        Molecule mol = editor.getMol();
        switch (action) {
            case 17:
                return contractSgroup(mol.getSgroup(index), mol);
            case 18:
                return expandSgroup(mol.getSgroup(index), mol);
            case 19:
                ungroupSgroup(mol.getSgroup(index), mol);
                return true;
            case 20:
                deleteSgroupAtoms(mol.getSgroup(index), mol);
                return true;
        }
        return false;
    }

    /**
     * An expanded MultipleSgroup parent is ungrouped before expanding with option 4. Only on
     * success are the editor's pntSgroups and selection cleared.
     */
    private boolean expandSgroup(Sgroup sgroup, Molecule mol) {
        contractParentSgroup(sgroup, mol);        
        if (!((Expandable) sgroup).expand(4)) {
            return false;
        }
        editor.pntSgroups = new Sgroup[0];
        editor.unselect();
        return true;
    }

    private boolean contractSgroup(Sgroup sgroup, Molecule mol) {
        contractParentSgroup(sgroup, mol);
        // don't contract hidden s-groups:
        if (sgroup.getType() == 0 && !sgroup.isVisible()) {
            return false;
        }
        if (!((Expandable) sgroup).contract(4)) {
            return false;
        }
        editor.pntSgroups = new Sgroup[0];
        editor.unselect();
        return true;
    }

    /**
     * The reaction component id is read from the first atom before the group is dismantled, so
     * that component can be split afterwards. Contracted groups are expanded first, and a data
     * group clears the editor's data s-group object. A repeating unit loses its star atoms before
     * its atoms are detached.
     */
    private void ungroupSgroup(Sgroup sgroup, Molecule mol) {
        contractParentSgroup(sgroup, mol);
        RxnMolecule rxn = RxnMolecule.getReaction(mol);
        long rn = -1;
        if (rxn != null) {
            rn = rxn.getComponentID(sgroup.getAtom(0));
        }
        if (sgroup instanceof Expandable) {
            Expandable expandable = (Expandable) sgroup;
            if (!expandable.isExpanded()) {
                expandable.expand(0);
            }
        }
        if (sgroup instanceof DataSgroup) {
            editor.setDataSgroupObject(null);
        }
        if (sgroup instanceof RepeatingUnitSgroup) {
			((RepeatingUnitSgroup) sgroup).removeStarAtoms();
        }

        MolAtom[] atoms = sgroup.getAtomArray();
        for (int i = 0; i < atoms.length; i++) {
            detachAtomFromSgroup(mol, sgroup, atoms[i]);
        }
        removeEmptyChildSgroups(sgroup);
        mol.ungroupSgroup(sgroup, 0);
        if (rn != -1) {
            rxn.splitDisconnectedComponent(rn);
        }
        editor.pntSgroups = new Sgroup[0];
        editor.unselect();
    }

    /**
     * A parent is handled only if it is an expanded MultipleSgroup, and then it is ungrouped.
     * Because ungroupSgroup calls this method first, a chain of such parents is ungrouped from the
     * outermost down.
     */
    private void contractParentSgroup(Sgroup sgroup, Molecule mol) {
        Sgroup parent = sgroup.getParentSgroup();
        if (parent != null && parent instanceof MultipleSgroup && ((MultipleSgroup) parent).isExpanded()) {
            ungroupSgroup(parent, mol);
        }
    }

    /**
     * Acts only when the group has no atoms left. Children are removed from last to first so
     * removals do not shift the indices still to be visited.
     */
    private static void removeEmptyChildSgroups(Sgroup sgroup) {
        if (sgroup.isEmpty()) {
            for (int j = sgroup.getChildSgroupCount() - 1; j >= 0; j--) {
                sgroup.removeChildSgroup(sgroup.getChildSgroup(j));
            }
        }
    }

    /**
     * Each member atom is removed from both the selection graph and the document. For a superatom
     * group, its super-atom is removed as well.
     */
    private void deleteSgroupAtoms(Sgroup sgroup, Molecule mol) {
        MoleculeGraph parentMol = editor.getSelectionDocument().getMainMoleculeGraph();
        MolAtom[] atoms = sgroup.getAtomArray();
        for (int i = 0; i < atoms.length; i++) {
            parentMol.removeAtom(atoms[i]);
            editor.getDocument().removeAtom(atoms[i]); // with its objects, the neighbours' H counted again
        }
        if (sgroup instanceof SuperatomSgroup) {
            SgroupAtom satom = ((SuperatomSgroup) sgroup).getSuperAtom();
            parentMol.removeAtom(satom);
            editor.getDocument().removeAtom(satom);
        }
        editor.pntSgroups = new Sgroup[0];
        editor.unselect();
    }

    /**
     * Removes the atom's membership in the group. If the group no longer directly contains the
     * atom, its attach value is cleared.
     */
    private static void detachAtomFromSgroup(Molecule mol, Sgroup sgroup, MolAtom atom) {
        mol.setSgroupParent(atom, sgroup, false);
        if (mol.findSgroupContaining(atom) != sgroup) {
            int attach = atom.getAttach();
            atom.setAttach(0);
            if (attach != 0) { // attach atom has turned into anysubst, valencecheck needed
                atom.valenceCheck();
            }
        }
        if (sgroup.isEmpty()) { // if empty, no way to specify it    
            mol.ungroupSgroup(sgroup, 0);
        }
    }
}
