package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The S-group logic of Molecule: lookups, ungrouping, expansion and the upkeep of
 * the groups when the molecule changes.
 */
public final class MoleculeSgroups {

    private MoleculeSgroups() {
    }

    private static List<Sgroup> list(Molecule mol) {
        List<Sgroup> l = new ArrayList<Sgroup>();
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            l.add(mol.getSgroup(i));
        }
        return l;
    }

    /** Copies the S-groups of src into its copy dst; map gives each atom's and bond's copy. */
    public static void copySgroups(Molecule src, Molecule dst, Map<Object, Object> map) {
        Sgroup.copyAll(list(src), dst, map);
    }

    /** Called when the graph g is fused into g2: a molecule taking over the atoms of another takes over its S-groups. */
    public static void fused(MoleculeGraph g2, MoleculeGraph g) {
        if (g2 instanceof Molecule && g instanceof Molecule && g2 != g && ((Molecule) g).getSgroupCount() > 0) {
            Molecule mol = (Molecule) g2;
            for (Sgroup sg : list((Molecule) g)) {
                ((Molecule) g).removeSgroup(sg);
                sg.setParentMolecule(mol);
                mol.addSgroup(sg, false);
            }
        }
    }

    /**
     * Called before an atom of the molecule is removed: the atom leaves every group
     * and its attachment points; a group that it empties goes, and so does a
     * contracted group whose superatom it is.
     */
    public static void atomRemoved(Molecule mol, MolAtom a) {
        for (Sgroup sg : list(mol)) {
            if (sg.hasAtom(a)) {
                sg.removeAtom(a);
                if (sg instanceof SuperatomSgroup) {
                    ((SuperatomSgroup) sg).removeAttachmentPoints(a);
                }
                if (sg.isEmpty()) {
                    remove(mol, sg);
                }
            } else if (a instanceof SgroupAtom && ((SgroupAtom) a).getSgroup() == sg
                    && !((SuperatomSgroup) sg).isExpanded()) {
                remove(mol, sg);
            }
        }
    }

    /** Removes a group and its descendants from the molecule. */
    private static void remove(Molecule mol, Sgroup sg) {
        if (sg.getParentSgroup() != null) {
            sg.getParentSgroup().removeChildSgroup(sg);
        }
        mol.removeSgroup(sg);
        for (int i = sg.getChildSgroupCount() - 1; i >= 0; i--) {
            remove(mol, sg.getChildSgroup(i));
        }
    }

    /** Adds (add = true) the atom to the group, which joins the molecule if it was not in it, or removes it. */
    public static void setSgroupParent(Molecule mol, MolAtom a, Sgroup sg, boolean add) {
        if (add) {
            sg.add(a);
            if (mol.indexOf(sg) < 0) {
                mol.addSgroup(sg, false);
            }
        } else {
            sg.removeAtom(a);
        }
    }

    /** Gets the outermost group containing the atom, or null. */
    public static Sgroup findSgroupContaining(Molecule mol, MolAtom a) {
        Sgroup found = null;
        for (Sgroup sg : list(mol)) {
            if (sg.hasAtom(a) && (found == null || depth(sg) < depth(found))) {
                found = sg;
            }
        }
        return found;
    }

    /** Gets the smallest group containing the atom (the innermost of equal ones), or null. */
    public static Sgroup findSmallestSgroupContaining(Molecule mol, MolAtom a) {
        Sgroup found = null;
        for (Sgroup sg : list(mol)) {
            if (sg.hasAtom(a) && (found == null || sg.getAtomCount() < found.getAtomCount()
                    || sg.getAtomCount() == found.getAtomCount() && depth(sg) > depth(found))) {
                found = sg;
            }
        }
        return found;
    }

    /** Gets the innermost group containing the atom, or the group whose superatom it is, or null. */
    public static Sgroup findSgroupOf(Molecule mol, MolAtom a) {
        if (a instanceof SgroupAtom && mol.indexOf(((SgroupAtom) a).getSgroup()) >= 0) {
            return ((SgroupAtom) a).getSgroup();
        }
        return findSmallestSgroupContaining(mol, a);
    }

    public static Sgroup[] findAllSgroupContaining(Molecule mol, MolAtom a) {
        List<Sgroup> l = new ArrayList<Sgroup>();
        for (Sgroup sg : list(mol)) {
            if (sg.hasAtom(a)) {
                l.add(sg);
            }
        }
        return l.toArray(new Sgroup[l.size()]);
    }

    /** Gets the multicentre group whose central atom or member the atom is, or null. */
    public static MulticenterSgroup findContainingMulticenterSgroup(Molecule mol, MolAtom a) {
        MulticenterSgroup member = null;
        for (Sgroup sg : list(mol)) {
            if (sg instanceof MulticenterSgroup) {
                if (((MulticenterSgroup) sg).getCentralAtom() == a) {
                    return (MulticenterSgroup) sg;
                }
                if (member == null && sg.hasAtom(a)) {
                    member = (MulticenterSgroup) sg;
                }
            }
        }
        return member;
    }

    /**
     * Removes the group, keeping its atoms (a contracted group is expanded first);
     * its children move to its parent.
     */
    public static void ungroupSgroup(Molecule mol, Sgroup sg, int opts) {
        if (sg instanceof Expandable && !((Expandable) sg).isExpanded() && sg instanceof SuperatomSgroup) {
            ((Expandable) sg).expand(0);
        }
        Sgroup parent = sg.getParentSgroup();
        for (int i = sg.getChildSgroupCount() - 1; i >= 0; i--) {
            Sgroup c = sg.getChildSgroup(i);
            sg.removeChildSgroup(c);
            if (parent != null) {
                parent.addChildSgroup(c);
            }
        }
        if (parent != null) {
            parent.removeChildSgroup(sg);
        }
        mol.removeSgroup(sg);
    }

    /** Expands every contracted group, the ones inside others too. @return true if one was expanded */
    public static boolean expandSgroups(Molecule mol) {
        boolean changed = false;
        boolean again = true;
        while (again) {
            again = false;
            for (Sgroup sg : list(mol)) {
                if (sg instanceof Expandable && !((Expandable) sg).isExpanded() && sg.isVisible()) {
                    again |= ((Expandable) sg).expand(0);
                }
            }
            changed |= again;
        }
        return changed;
    }

    /**
     * Gets the molecule itself if none of its superatom groups is contracted, else a
     * copy with them expanded, whose getXState() still tells they were contracted
     * (for writers, which write every atom).
     */
    public static Molecule expandedCopy(Molecule mol) {
        boolean contracted = false;
        for (Sgroup sg : list(mol)) {
            contracted |= sg instanceof SuperatomSgroup && !((SuperatomSgroup) sg).isExpanded();
        }
        if (!contracted) {
            return mol;
        }
        Molecule c = mol.cloneMolecule();
        boolean again = true;
        while (again) {
            again = false;
            for (Sgroup sg : list(c)) {
                if (sg instanceof SuperatomSgroup && ((SuperatomSgroup) sg).expandKeepingXState()) {
                    again = true;
                }
            }
        }
        return c;
    }

    /** Contracts the superatom groups whose state says contracted (set while they were read), the innermost first. */
    public static void applyXStates(Molecule mol) {
        List<Sgroup> l = list(mol);
        for (int depth = maxDepth(l); depth >= 0; depth--) {
            for (Sgroup sg : l) {
                if (sg instanceof SuperatomSgroup && depth(sg) == depth
                        && ((SuperatomSgroup) sg).getXState() == SuperatomSgroup.XSTATE_C) {
                    ((SuperatomSgroup) sg).contract(0);
                }
            }
        }
    }

    /** Contracts every expandable group, the innermost first. */
    public static void contractSgroups(Molecule mol) {
        List<Sgroup> l = list(mol);
        for (int depth = maxDepth(l); depth >= 0; depth--) {
            for (Sgroup sg : l) {
                if (sg instanceof Expandable && depth(sg) == depth && ((Expandable) sg).isExpanded()) {
                    ((Expandable) sg).contract(0);
                }
            }
        }
    }

    private static int depth(Sgroup sg) {
        int d = 0;
        for (Sgroup g = sg.getParentSgroup(); g != null; g = g.getParentSgroup()) {
            d++;
        }
        return d;
    }

    private static int maxDepth(List<Sgroup> l) {
        int d = 0;
        for (Sgroup sg : l) {
            d = Math.max(d, depth(sg));
        }
        return d;
    }

    /** Gets the number of groups that can be expanded or contracted. */
    public static int countExpandableContractableSgroups(Molecule mol) {
        int n = 0;
        for (Sgroup sg : list(mol)) {
            if (sg instanceof Expandable) {
                n++;
            }
        }
        return n;
    }

    /** Gets the atoms outside S-group 0 bonded to it, or null if there are none. */
    public static MolAtom[] getSgroupLigands(Molecule mol) {
        Sgroup sg = mol.getSgroup(0);
        List<MolAtom> l = new ArrayList<MolAtom>();
        for (MolBond b : sg.findCrossingBonds()) {
            MolAtom o = sg.hasAtom(b.getAtom1()) ? b.getAtom2() : b.getAtom1();
            if (sg instanceof SuperatomSgroup && o == ((SuperatomSgroup) sg).getSuperAtom()) {
                o = b.getOtherAtom(o);
            }
            if (!l.contains(o)) {
                l.add(o);
            }
        }
        return l.isEmpty() ? null : l.toArray(new MolAtom[l.size()]);
    }
}
