/*
 * Places a fragment onto a molecule and fuses the atoms where the two meet. The constructor picks
 * the join points. setJoinPoints finds a primary pair by proximity, collectMergedAtoms moves a
 * copy of the fragment into place and records further overlapping atoms as secondary pairs, and
 * collectNearBonds lists the bonds that this placement would cross. join then fuses the fragment
 * into the molecule through those pairs, merging atom, query, charge and sgroup data and settling
 * aromaticity and hydrogens. The object is built first and join is called on it afterwards; the
 * static helpers supply the distance tests and sgroup checks used by both stages.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.modules.SgroupUpdate;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each join-atom array holds pairs with the molecule atom at an even index and its fragment
 * partner at the next odd index. applyJoins, applyFilteredJoins and getFilteredJoinPoints all step
 * through the arrays two at a time on that assumption.
 */
public class MolJoin implements Serializable {

    private static final long serialVersionUID = 1880834186820654343L;

    /**
     * Bits of the alignMode passed to join. AROMATIC enables aromaticity matching, AUTOH forces
     * explicit hydrogens, and LOCAL_MERGE stops sgroup extension. TEMPLATE selects applyJoins only
     * when it is the whole mode value. SIMPLE_MERGE is tested against the flags field instead,
     * where it blocks the second join pair.
     */
    public static final int AROMATIC = 1;
    public static final int AUTOH = 1 << 1;
    public static final int BOND = 1 << 2;
    public static final int LOCAL_MERGE = 1 << 3;
    public static final int TEMPLATE = 1 << 4;
    public static final int SIMPLE_MERGE = 1 << 5;

    /**
     * Keys for getFilteredJoinPoints, which compares them by reference, so callers must pass these
     * constants themselves.
     */
    public static final String PRIMARY = "primary";
    public static final String SECONDARY = "secondary";

    /**
     * The receiving molecule; join fuses the merging fragment's atoms and document objects into
     * it.
     */
    private Molecule molecule;
    /**
     * The placed fragment; joinAtoms removes from it every atom merged away, so it shrinks while
     * join runs.
     */
    private MoleculeGraph fragment;
    /**
     * Copy of the fragment moved to the join position. Its graph union lists atoms and bonds in
     * the same order as the fragment's, because several loops pair the two by index. It is the
     * fragment itself when no primary pair was found.
     */
    private MoleculeGraph transformedGraph = null;
    /**
     * Molecule atoms outside the fragment that may meet it; atoms are taken out of this list once
     * they are paired, so no atom pairs twice.
     */
    private List candidateAtoms = new ArrayList();
    /**
     * Molecule bonds outside the fragment, checked for crossings by the placed fragment.
     */
    private List candidateBonds = new ArrayList();
    /**
     * Two or four atoms, as molecule and fragment atom per pair, or null when setJoinPoints
     * accepted no pair.
     */
    private MolAtom[] primaryAtoms;
    /**
     * Overlap pairs found by collectMergedAtoms in the same molecule/fragment order, or null when
     * no fragment atom came within mergedst of a candidate.
     */
    private MolAtom[] secondaryAtoms;
    /**
     * Bonds the placement crosses; null rather than an empty array when there are none.
     */
    private MolBond[] corruptBonds;
    /**
     * Distance below which a fragment atom overlaps a molecule atom; the same value is the
     * threshold for bond crossings.
     */
    private double mergedst;
    /**
     * Holds the skip-hydrogen value given to the constructor. The SKIP_H bit hides hydrogens from
     * matching, and a SIMPLE_MERGE bit in the same value blocks the second join pair.
     */
    private int flags;

    /**
     * Modes for mergeQProp: MODE_NONE adds the values up to the property's maximum, and MODE_ONE
     * keeps the larger value.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_ONE = 1;
    public static final int SKIP_H = 1;

    /**
     * Skips hydrogens only when the fragment has more than one atom, so a lone hydrogen fragment
     * can still find a partner.
     */
    public MolJoin(
            Molecule that, MoleculeGraph thisGraph, double maxdst, double mergedst,
            MolAtom toMergeAtom, CTransform3D toMergeTransform) {
        this(that, thisGraph, maxdst, mergedst, toMergeAtom, toMergeTransform, ((thisGraph.getAtomCount() > 1) ? SKIP_H : 0));
    }

    /**
     * The order of the steps matters. setJoinPoints fills the candidate lists and primaryAtoms.
     * collectMergedAtoms needs those to build transformedGraph and the overlaps. The crossing
     * scans then need transformedGraph.
     */
    public MolJoin(
            Molecule that, MoleculeGraph thisGraph, double maxdst, double mergedst,
            MolAtom toMergeAtom, CTransform3D toMergeTransform, int skipH) {
        List ensembleMergedAtoms = new ArrayList();

        this.molecule = that;
        this.fragment = thisGraph;
        this.mergedst = mergedst;
        this.flags = skipH;

        setJoinPoints(maxdst, toMergeAtom, toMergeTransform);

        // Without a primary pair the fragment stays where it is. Every molecule atom and bond
        // becomes a candidate, replacing the lists setJoinPoints built, and the atoms are then
        // filtered by isAtomJoinable.
        if (primaryAtoms == null) {
            transformedGraph = thisGraph;

            MoleculeGraph pivotUnion = that.getGraphUnion();

            candidateAtoms = toAtomList(pivotUnion);
            candidateBonds = toBondList(pivotUnion);

            // Runs backwards so that removals do not shift the indices still to be visited.
            for (int idx = candidateAtoms.size() - 1; idx >= 0; --idx) {
                if (!isAtomJoinable((MolAtom) candidateAtoms.get(idx), thisGraph)) {
                    candidateAtoms.remove(idx);
                }
            }

        } else {
            MolAtom a1 = primaryAtoms[0];
            MolAtom a2 = primaryAtoms[1];
            BondMerger bondMerger;

            // Four atoms give two anchors on each side: molecule atoms a1 and a3 against fragment
            // atoms a2 and a4. This lets the merger align a whole bond rather than a single point.
            if (primaryAtoms.length == 4) {
                MolAtom a3 = primaryAtoms[2];
                MolAtom a4 = primaryAtoms[3];

                bondMerger = new BondMerger(new MolAtom[]{a1, a3}, new MolAtom[]{a2, a4}, toMergeTransform);

            } else {
                bondMerger = new BondMerger(a1, a2, toMergeTransform);
            }

            // The overlap atoms plus the primary atoms form the waive list for the crossing scans,
            // because these atoms will be fused rather than crossed.
            ensembleMergedAtoms = collectMergedAtoms(bondMerger);

            for (int idx = 0; idx < primaryAtoms.length; ++idx) {
                ensembleMergedAtoms.add(primaryAtoms[idx]);
            }
        }

        List corruptList = new ArrayList();
        MoleculeGraph twg = transformedGraph.getGraphUnion();
        MoleculeGraph fg = thisGraph.getGraphUnion();

        // First scan: each transformed fragment atom gives a position, and the untransformed
        // fragment atom at the same index gives the identity tested against the molecule's
        // candidate bonds.
        collectNearBonds(toAtomList(twg), candidateBonds,
                toAtomList(fg), candidateBonds,
                corruptList, ensembleMergedAtoms);

        // Second scan: each candidate molecule atom is tested against the transformed fragment
        // bonds, and any crossing is reported as the original fragment bond at the same index.
        collectNearBonds(candidateAtoms, toBondList(twg),
                candidateAtoms, toBondList(fg),
                corruptList, ensembleMergedAtoms);

        int size;

        // An empty result leaves corruptBonds null, which callers of getCorrupt must expect.
        if ((size = corruptList.size()) != 0) {
            this.corruptBonds = new MolBond[size];
            corruptList.toArray(corruptBonds);
        }
    }

    /**
     * A pair is accepted when its two atoms lie in different connected fragments, or when they are
     * already connected but within mindst in untransformed coordinates. If both pairs pass, all
     * four atoms are kept. If only one passes, that pair alone is stored at the front. If neither
     * passes, primaryAtoms stays null.
     */
    private void setJoinAtoms(MolAtom a1, MolAtom a2, MolAtom a3, MolAtom a4,
                              double mindst) {
        boolean dok = a1 != null && a2 != null && isJoinAllowed(a1, a2)
                && (!areBonded(a1, a2) || isCloseEnough(a1, a2, mindst));
        boolean eok = a3 != null && a4 != null && isJoinAllowed(a1, a2) &&
                (!areBonded(a3, a4) || isCloseEnough(a3, a4, mindst));

        if (dok && eok) {
            this.primaryAtoms = new MolAtom[4];
            this.primaryAtoms[0] = a1;
            this.primaryAtoms[1] = a2;
            this.primaryAtoms[2] = a3;
            this.primaryAtoms[3] = a4;

        } else if (dok) {
            this.primaryAtoms = new MolAtom[2];
            this.primaryAtoms[0] = a1;
            this.primaryAtoms[1] = a2;

        } else if (eok) {
            this.primaryAtoms = new MolAtom[2];
            this.primaryAtoms[0] = a3;
            this.primaryAtoms[1] = a4;
        }
    }

    /**
     * When both atoms carry an attachment-point order and one of them is an R-group attachment
     * point, the join is allowed only while their bond counts total less than two. For example, 1
     * and 0 pass but 1 and 1 do not. Any other pair is allowed.
     */
    private boolean isJoinAllowed(MolAtom a1, MolAtom a2) {
        if (a1.getRgroupAttachmentPointOrder() != -1
                && a2.getRgroupAttachmentPointOrder() != -1
                && (a1.getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT
                || a2.getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT)) {
            return a1.getBondCount() + a2.getBondCount() < 2;
        }

        return true;
    }

    /**
     * Carries out the joins for non-template modes and returns the surviving atoms without
     * duplicates. A pair is fused by joinAtoms only if every filter accepts it. The selection is
     * kept in step: the removed atom leaves it, and the survivor joins it together with its bonds
     * to selected atoms.
     */
    private List applyFilteredJoins(SelectionMolecule subjectSelection, MoleculeGraph mergingFragment,
                                    JoinPointFilter... joinPointFilters) {
        List mergedAtoms = new ArrayList();

        // The first pass handles primaryAtoms and the second the overlaps in secondaryAtoms;
        // either array may be null.
        for (int half = 0; half < 2; ++half) {
            MolAtom[] atoms = (half == 0) ? primaryAtoms : secondaryAtoms;

            if (atoms != null) {
                // When the primary molecule and fragment atoms are in separate fragments, the
                // fragment's atoms take their transformed positions. When they are already
                // connected, the fragment keeps its current coordinates.
                if (half == 0 && !areBonded(atoms[0], atoms[1])) {
                    MoleculeGraph fu = fragment.getGraphUnion();
                    MoleculeGraph twgu = transformedGraph.getGraphUnion();

                    // Pairs atoms by index between the fragment union and the union of its
                    // transformed copy.
                    for (int i = 0; i < fu.getAtomCount(); ++i) {
                        MolAtom src = twgu.getAtom(i);
                        MolAtom dst = fu.getAtom(i);
                        dst.setLocation(src.getLocation());
                    }
                }

                // Applies when a single-bond fragment meets a lone two-atom selection and both
                // fragment-side atoms have element number 0. The fragment is then replaced by a
                // bond with the same flags between the two molecule atoms.
                if (fragment.getAtomCount() == 2 &&
                        fragment.getBondCount() == 1 &&
                        subjectSelection.getAtomCount() == 2 &&
                        subjectSelection.getBondCount() == 1 &&
                        atoms.length == 4 &&
                        atoms[1].getAtno() == 0 && atoms[3].getAtno() == 0) {

                    // interchange for 4 atom join e.g. template onto lone link bond
                    MolBond targetBond = fragment.getBond(0);

                    MolBond newBond = new MolBond(
                            atoms[0], atoms[2], targetBond.getFlags());

                    // we remove the original fragment
                    subjectSelection.removeAll();

                    // If the molecule already reports an index for the new bond, that slot is
                    // overwritten; otherwise the bond is appended.
                    int i = molecule.indexOf(newBond);
                    if (i < 0) {
                        molecule.add(newBond);
                    } else {
                        molecule.setBond(i, newBond);
                    }

                    MolAtom a1 = newBond.getAtom1();
                    MolAtom a2 = newBond.getAtom2();

                    if (!mergedAtoms.contains(a1)) {
                        mergedAtoms.add(a1);
                    }

                    if (!mergedAtoms.contains(a2)) {
                        mergedAtoms.add(a2);
                    }

                    // An sgroup at either end is ungrouped only when no sgroup containing either
                    // end forbids removal.
                    if (isSgroupRemovable(newBond, molecule)) {
                        ungroupBondSgroup(newBond, molecule);

                    }

                    // Afterwards the selection holds just the new bond and its two atoms.
                    subjectSelection.add(newBond.getAtom1());
                    subjectSelection.add(newBond.getAtom2());
                    subjectSelection.add(newBond);

                } else if (fragment.getAtomCount() == 2 &&
                        fragment.getBondCount() == 1 &&
                        subjectSelection.getAtomCount() == 2 &&
                        subjectSelection.getBondCount() == 1 &&
                        atoms.length == 2 &&
                        atoms[0].getAttach() != 0 &&
                        atoms[1].getAtno() == 0 &&
                        !molecule.contains(fragment.getBond(0).getOtherAtom(atoms[1]))) {

                    // handle link bond into normal bond (expand for attachment)
                    MolBond targetBond = fragment.getBond(0);
                    MolAtom newAtom = fragment.getBond(0).getOtherAtom(atoms[1]);
                    // The fragment bond is detached first, so the other atom enters the molecule
                    // carrying only the new bond.
                    fragment.removeBond(targetBond);
                    subjectSelection.removeAll();

                    MolBond newBond = new MolBond(
                            atoms[0], newAtom, targetBond.getFlags());

                    molecule.add(newAtom);
                    molecule.add(newBond);

                } else {
                    // Even index is the molecule atom, odd index the fragment atom.
                    for (int i = 0; i < atoms.length; i += 2) {
                        MolAtom atom = atoms[i];
                        MolAtom tempAtom = atoms[i + 1];
                        boolean joinAllowed = true;

                        for (JoinPointFilter joinPointFilter : joinPointFilters) {
                            if (!joinPointFilter.isValidJoin(atom, tempAtom)) {
                                joinAllowed = false;
                                break;
                            }
                        }

                        if (joinAllowed) {
                            // joinAtoms returns whichever atom survives, which can be either side
                            // of the pair depending on atom kinds.
                            MolAtom mergedAtom = joinAtoms(atom, tempAtom, mergingFragment);

                            // When two multicenter atoms meet, the atoms of the removed atom's
                            // multicenter sgroup are added to the survivor's sgroup, and the
                            // emptied sgroup is then ungrouped.
                            if (atom.getAtno() == MolAtom.MULTICENTER
                                    && tempAtom.getAtno() == MolAtom.MULTICENTER) {

                                MolAtom atom2UngroupSgroup = (mergedAtom == atom) ? tempAtom : atom;
                                MulticenterSgroup mcsg = molecule.findContainingMulticenterSgroup(mergedAtom);
                                MulticenterSgroup mcsgToMerge =
                                        molecule.findContainingMulticenterSgroup(atom2UngroupSgroup);

                                for (int k = 0; k < mcsgToMerge.getAtomCount(); k++) {
                                    mcsg.add(mcsgToMerge.getAtom(k));
                                }
                                molecule.ungroupSgroup(mcsgToMerge);
                            }

                            if (atom != tempAtom) { // 2 atoms -> 1 atom
                                subjectSelection.removeAtom((mergedAtom == atom) ? tempAtom : atom);
                                if (!subjectSelection.contains(mergedAtom)) {
                                    subjectSelection.add(mergedAtom);
                                }

                                // Any bond of the survivor whose other end is selected is added to
                                // the selection, so the selection stays a consistent subgraph
                                // after the merge.
                                for (int j = 0; j < mergedAtom.getBondCount(); ++j) {
                                    MolBond b = mergedAtom.getBond(j);

                                    if (!subjectSelection.contains(b) && subjectSelection.contains(b.getOtherAtom(mergedAtom))) {
                                        subjectSelection.add(b);
                                    }
                                }
                            }

                            // A merged atom that is a free legal attach atom of its smallest
                            // sgroup, when that sgroup has type 0 and is cast to SuperatomSgroup,
                            // keeps all its sgroups.
                            Sgroup parent = molecule.findSmallestSgroupContaining(mergedAtom);
                            boolean isBaseAtom = (parent != null && parent.getType() == 0 && ((SuperatomSgroup) parent).isFreeLegalAttachAtom(mergedAtom));

                            if (!mergedAtoms.contains(mergedAtom)) {
                                mergedAtoms.add(mergedAtom);
                            }

                            if (!isBaseAtom) {
                                // Removable sgroups are ungrouped unless the only join pairs an
                                // atom with itself and there are no overlaps, as happens when a
                                // toMergeAtom was given.
                                Sgroup[] sgroup = getRemovableSgroups(mergedAtom, molecule);
                                if (sgroup != null &&
                                        (atom != tempAtom || atoms.length != 2 ||	// always preserve
                                                this.secondaryAtoms != null)) {			// if actual local overlap
                                    ungroupSgroups(molecule, sgroup);

                                }
                            }
                        }
                    }
                }
            }
        }

        return mergedAtoms;
    }

    /**
     * Template-mode form of applyFilteredJoins. It has no filters, no multicenter sgroup merging
     * and no attach-atom exception for sgroups. Each joinAtoms call gets a fresh clone of the join
     * fragment, so replacing atoms in that graph never changes the caller's graph.
     */
    private List applyJoins(SelectionMolecule subjectSelection, MoleculeGraph mergingFragment) {
        List mergedAtoms = new ArrayList();

        for (int half = 0; half < 2; ++half) {
            MolAtom[] atoms = (half == 0) ? primaryAtoms : secondaryAtoms;

            if (atoms != null) {
                // Unlike the filtered form, this always moves the fragment's atoms to their
                // transformed positions, whether or not the primary atoms are connected.
                if (half == 0) {
                    MoleculeGraph fu = fragment.getGraphUnion();
                    MoleculeGraph twgu = transformedGraph.getGraphUnion();

                    for (int i = 0; i < fu.getAtomCount(); ++i) {
                        MolAtom src = twgu.getAtom(i);
                        MolAtom dst = fu.getAtom(i);
                        dst.setLocation(src.getLocation());
                    }
                }

                // Handles the same two special cases as applyFilteredJoins: a template onto a lone
                // two-atom selection, and a link bond expanded for attachment.
                if (fragment.getAtomCount() == 2 &&
                        fragment.getBondCount() == 1 &&
                        subjectSelection.getAtomCount() == 2 &&
                        subjectSelection.getBondCount() == 1 &&
                        atoms.length == 4 &&
                        atoms[1].getAtno() == 0 && atoms[3].getAtno() == 0) {

                    // interchange for 4 atom join e.g. template onto lone link bond
                    MolBond targetBond = fragment.getBond(0);

                    MolBond newBond = new MolBond(
                            atoms[0], atoms[2], targetBond.getFlags());

                    // we remove the original fragment
                    subjectSelection.removeAll();

                    int i = molecule.indexOf(newBond);
                    if (i < 0) {
                        molecule.add(newBond);
                    } else {
                        molecule.setBond(i, newBond);
                    }

                    MolAtom a1 = newBond.getAtom1();
                    MolAtom a2 = newBond.getAtom2();

                    if (!mergedAtoms.contains(a1)) {
                        mergedAtoms.add(a1);
                    }

                    if (!mergedAtoms.contains(a2)) {
                        mergedAtoms.add(a2);
                    }

                    if (isSgroupRemovable(newBond, molecule)) {
                        ungroupBondSgroup(newBond, molecule);

                    }

                    subjectSelection.add(newBond.getAtom1());
                    subjectSelection.add(newBond.getAtom2());
                    subjectSelection.add(newBond);

                } else if (fragment.getAtomCount() == 2 &&
                        fragment.getBondCount() == 1 &&
                        subjectSelection.getAtomCount() == 2 &&
                        subjectSelection.getBondCount() == 1 &&
                        atoms.length == 2 &&
                        atoms[0].getAttach() != 0 &&
                        atoms[1].getAtno() == 0 &&
                        !molecule.contains(fragment.getBond(0).getOtherAtom(atoms[1]))) {

                    // handle link bond into normal bond (expand for attachment)
                    MolBond targetBond = fragment.getBond(0);
                    MolAtom newAtom = fragment.getBond(0).getOtherAtom(atoms[1]);
                    fragment.removeBond(targetBond);
                    subjectSelection.removeAll();

                    MolBond newBond = new MolBond(
                            atoms[0], newAtom, targetBond.getFlags());

                    molecule.add(newAtom);
                    molecule.add(newBond);

                } else {
                    for (int i = 0; i < atoms.length; i += 2) {
                        MolAtom atom = atoms[i];
                        MolAtom tempAtom = atoms[i + 1];

                        // The survivor is recorded even when the pair was one atom with itself, so
                        // a toMergeAtom join still returns that atom.
                        MolAtom mergedAtom =
                                joinAtoms(atom, tempAtom, (MoleculeGraph) mergingFragment.clone());

                        if (atom != tempAtom) { // 2 atoms -> 1 atom
                            subjectSelection.removeAtom((mergedAtom == atom) ? tempAtom : atom);
                            if (!subjectSelection.contains(mergedAtom)) {
                                subjectSelection.add(mergedAtom);
                            }

                            for (int j = 0; j < mergedAtom.getBondCount(); ++j) {
                                MolBond b = mergedAtom.getBond(j);

                                if (!subjectSelection.contains(b) && subjectSelection.contains(b.getOtherAtom(mergedAtom))) {
                                    subjectSelection.add(b);
                                }
                            }
                        }
                        if (!mergedAtoms.contains(mergedAtom)) {
                            mergedAtoms.add(mergedAtom);
                        }

                        // Follows the same ungroup rule as applyFilteredJoins: a single
                        // self-paired join without overlaps keeps its sgroups.
                        Sgroup[] sgroup = getRemovableSgroups(mergedAtom, molecule);
                        if (sgroup != null &&
                                (atom != tempAtom || atoms.length != 2 || this.secondaryAtoms != null)) { // always preserve
                            ungroupSgroups(molecule, sgroup);

                        }
                    }
                }
            }
        }

        return mergedAtoms;
    }

    // Recursively adds the atoms reachable without crossing the brackets to the sgroup and its parents.
    private void extendSgroup(MolAtom atom, Molecule mol, Sgroup sgroup) {
        // Bonds that cross the sgroup's brackets are not followed, which keeps the extension
        // inside the bracketed region.
        for (int i = 0; i < atom.getBondCount(); ++i) {
            MolBond bond = atom.getBond(i);

            if (!sgroup.isBracketCrossingBond(bond)) {
                MolAtom other = (atom == bond.getAtom1()) ? bond.getAtom2() : bond.getAtom1();

                // A neighbouring sgroup atom makes its own sgroup a child of this one.
                if (other instanceof SgroupAtom) {
                    sgroup.addChildSgroup(((SgroupAtom) other).getSgroup());
                }

                // Only atoms that belong to no sgroup are added and recursed into. Atoms already
                // grouped, including those added earlier in this walk, therefore end the
                // recursion.
                if (mol.findSgroupContaining(other) == null) {
                    mol.setSgroupParent(other, sgroup, true);
                    Sgroup parent = sgroup;

                    // The new atom is registered in every ancestor of the sgroup as well.
                    while ((parent = parent.getParentSgroup()) != null) {
                        mol.setSgroupParent(other, parent, true);
                    }

                    extendSgroup(other, mol, sgroup);
                }
            }
        }
    }

    /**
     * Extends the sgroup of a merged atom over newly bonded atoms, unless LOCAL_MERGE is set. Only
     * types that SgroupUpdate reports as extendable, plus type 2, qualify. Types extended to whole
     * fragments then get their bracket coordinates regenerated using the type of their first
     * bracket.
     */
    private void extendSgroupIfNeeded(MolAtom atom, Molecule mol, Sgroup sgroup, int alignMode) {
        if (sgroup != null && (alignMode & LOCAL_MERGE) == 0
                && (SgroupUpdate.isSgroupToExtendToSubgraph(sgroup.getType())
                || SgroupUpdate.isSgroupToExtendToWholeFragments(sgroup.getType())
                || sgroup.getType() == 2)) {
            extendSgroup(atom, mol, sgroup);

            if (SgroupUpdate.isSgroupToExtendToWholeFragments(sgroup.getType())) {
                CleanUtil.generateBracketCoords(sgroup, ((MBracket) sgroup.getBrackets().get(0)).getType());
            }
        }
    }

    /**
     * Fuses mergingFragment into the molecule at the join points found by the constructor. Returns
     * the selection holding the merged atoms, or null when no atom was merged. alignMode combines
     * the bit constants, but TEMPLATE takes the template path only when it is the entire value.
     */
    public SelectionMolecule join(MoleculeGraph mergingFragment, int alignMode) {
        SelectionMolecule subjectSelection;
        MDocument subjectDocument = molecule.getDocument();
        MDocument mergingDocument = mergingFragment.getDocument();

        // A Molecule supplies its own selection type; any other graph gets a plain
        // SelectionMolecule.
        if (mergingFragment instanceof Molecule) {
            subjectSelection = ((Molecule) mergingFragment).newSelectionMolecule();

        } else {
            subjectSelection = new SelectionMolecule();
        }

        // moveObjectsTo adds objects to the destination's document. So when the merging fragment
        // has a document, both the molecule and the selection are given one first.
        if (mergingDocument != null) {
            if (subjectDocument == null) {
                subjectDocument = new MDocument(molecule);
            }

            if (subjectSelection.getDocument() == null) {
                MSelectionDocument selectionDocument = new MSelectionDocument(subjectSelection);
                assert subjectSelection.getDocument() == selectionDocument;
            }
        }

        // The fragment's atoms and document objects move into the selection, which is later moved
        // into the molecule in one step.
        MolJoin.moveObjectsTo(mergingFragment, subjectSelection);
        // Depends on primaryAtoms and secondaryAtoms, which the constructor has already filled.
        MoleculeGraph joinFragmentSelection = collectJoinFragment();
        boolean aromatize = false, dearomatize = false;
        // Bond types of both sides are recorded before any aromatization. They can then be
        // restored if dearomatizing the result leaves aromatic bonds behind.
        HashMap mergedAtomBondOrders = new HashMap();
        saveBondTypes(joinFragmentSelection, mergedAtomBondOrders);
        saveBondTypes(mergingFragment, mergedAtomBondOrders);

        // Runs only with AROMATIC set and a non-empty join area. An aromatic merging fragment
        // makes a non-aromatic join area aromatic. Otherwise, a merging fragment with more than
        // two atoms and bonds is first tested on a clone; if it aromatizes there, it is aromatized
        // for real, as is the join area unless that is already aromatic.
        if (joinFragmentSelection.getAtomCount() > 0 && (alignMode & AROMATIC) != 0) {
            if (MolJoin.hasAromaticBonds(mergingFragment)) {
                aromatize = !MolJoin.hasAromaticBonds(joinFragmentSelection);

            } else if (mergingFragment.getAtomCount() > 2 && mergingFragment.getBondCount() > 2) {
                MoleculeGraph clonedMergingFragment = (MoleculeGraph) mergingFragment.clone();
                clonedMergingFragment.aromatize();

                if (dearomatize = MolJoin.hasAromaticBonds(clonedMergingFragment)) {
                    aromatize = !MolJoin.hasAromaticBonds(joinFragmentSelection);
                }
            }
        }

        if (aromatize) {
            joinFragmentSelection.aromatize(4);
        }

        if (dearomatize) {
            mergingFragment.aromatize(4);
        }

        List mergedAtoms = null;

        // Uses exact equality, so TEMPLATE combined with any other bit takes the filtered path.
        if (alignMode == TEMPLATE) {
            mergedAtoms = applyJoins(subjectSelection, joinFragmentSelection);

        } else {
            // In the filtered path, every pair is checked by an OwnMultiCenterFilter built on this
            // molecule.
            mergedAtoms = applyFilteredJoins(subjectSelection, joinFragmentSelection, new OwnMultiCenterFilter(this.molecule));
        }

        MoleculeGraph fragmentSelection;

        // No join means nothing merged and the merging fragment already belongs to the molecule.
        // This is judged by documents when both sides have one, and by the graphs otherwise.
        boolean noJoin = mergedAtoms.size() == 0 &&
                ((subjectDocument != null && mergingDocument != null) ?
                        subjectDocument.contains(mergingDocument) : molecule.contains(mergingFragment));
        // Counts are taken before the selection is fused into the molecule, so that the final
        // comparison can detect atoms or bonds that went missing or were added.
        MoleculeGraph mergingFragmentGraphUnion = mergingFragment.getGraphUnion();
        int mergingFragmentAtomCount = mergingFragmentGraphUnion.getAtomCount();
        int mergingFragmentBondCount = mergingFragmentGraphUnion.getBondCount();
        MoleculeGraph subjectMoleculeGraphUnion = molecule.getGraphUnion();
        int subjectMoleculeAtomCount = subjectMoleculeGraphUnion.getAtomCount();
        int subjectMoleculeBondCount = subjectMoleculeGraphUnion.getBondCount();

        if (noJoin) {
            fragmentSelection = mergingFragmentGraphUnion;

        } else {
            // Fuses the selection into the molecule, then extends the sgroup of each merged atom
            // and rechecks its valence.
            MolJoin.moveObjectsTo(subjectSelection, molecule);

            for (int i = 0; i < mergedAtoms.size(); ++i) {
                MolAtom mergedAtom = (MolAtom) mergedAtoms.get(i);
                Sgroup mergedAtomSgroup = molecule.findSmallestSgroupContaining(mergedAtom);

                extendSgroupIfNeeded(mergedAtom, molecule, mergedAtomSgroup, alignMode);

                mergedAtom.valenceCheck();
            }

            // The aromaticity clean-up acts on the whole molecule fragments touched by the join
            // area, or on the merging fragment when that area is empty.
            fragmentSelection = selectJoinedFragment(this.molecule, joinFragmentSelection, mergingFragmentGraphUnion);
        }

        if (!noJoin) {
            // Unmerged merging-fragment atoms with an R or r query property are collected now and
            // get qpropCheck at the end, after bonds and hydrogens have settled.
            List qpropCheckRequiredAtoms = new ArrayList();

            for (int i = mergingFragmentGraphUnion.getAtomCount() - 1; i >= 0; --i) {
                MolAtom mergingFragmentAtom = mergingFragmentGraphUnion.getAtom(i);

                if ((mergingFragmentAtom.getQProp("R") != null ||
                        mergingFragmentAtom.getQProp("r") != null) &&
                        !mergedAtoms.contains(mergingFragmentAtom)) {

                    qpropCheckRequiredAtoms.add(mergingFragmentAtom);
                }
            }

            // Dearomatizes the joined fragments. If aromatic bonds remain, each bond recorded
            // before the join gets its saved type back.
            if (aromatize) {
                fragmentSelection.dearomatize();

                if (MolJoin.hasAromaticBonds(fragmentSelection)) {
                    restoreBondTypes(fragmentSelection, mergedAtomBondOrders);
                }
            }

            if (dearomatize) {
                mergingFragment.dearomatize();
            }

            // Hydrogen clean-up is switched off in three cases: either side has expandable or
            // contractable sgroups, a single-bond merging fragment contains a hydrogen, or a
            // single merging atom has an element number outside 1 to 199.
            boolean hasNoSelectedHydrogen = true;

            if (mergingFragment instanceof Molecule &&
                    ((Molecule) mergingFragment).countExpandableContractableSgroups() != 0 ||
                    molecule.countExpandableContractableSgroups() != 0) {
                hasNoSelectedHydrogen = false;
            }

            if (mergingFragment.getBondCount() == 1 && mergingFragment.getAtomCount() == 2) {
                MolAtom atom1 = mergingFragment.getAtom(0);
                MolAtom atom2 = mergingFragment.getAtom(1);
                hasNoSelectedHydrogen &= atom1.getAtno() != 1 && atom2.getAtno() != 1;

            } else if (mergingFragment.getAtomCount() == 1) {
                int atom1Number = mergingFragment.getAtom(0).getAtno();
                hasNoSelectedHydrogen &= atom1Number >= 1 && atom1Number < 200;
            }

            // Both arrays are built from the merged atoms before addLigandAtoms grows that list.
            MolAtom[] hydrogenAtoms = collectHydrogens(mergedAtoms.iterator(), mergingFragment);
            MolAtom[] nonHydrogenAtoms = collectNeighborAtoms(mergedAtoms.iterator());
            MoleculeGraph subjectMoleculeGraphUnion2 = molecule.getGraphUnion();
            int subjectMoleculeAtomCount2 = subjectMoleculeGraphUnion2.getAtomCount();

            if (hasNoSelectedHydrogen) {
                for (int i = 0; i < hydrogenAtoms.length; ++i) {
                    mergingFragment.removeAtom(hydrogenAtoms[i]);
                    subjectSelection.removeAtom(hydrogenAtoms[i]);
                }
            }

            // Adds each merged atom's direct neighbours, so their valences are rechecked as well.
            addLigandAtoms(mergedAtoms);

            for (int i = 0; i < mergedAtoms.size(); ++i) {
                MolAtom mergedAtom = (MolAtom) mergedAtoms.get(i);

                mergedAtom.valenceCheck();
            }

            // Explicit hydrogens are re-added to the heavy atoms when the union taken before the
            // removals now reports a different atom count, or when AUTOH is set.
            if (hasNoSelectedHydrogen &&
                    (
                            subjectMoleculeGraphUnion2.getAtomCount() != subjectMoleculeAtomCount2 ||
                                    (alignMode & AUTOH) != 0
                    )
            ) {
                molecule.addExplicitHydrogens(0, nonHydrogenAtoms);
            }

            for (int i = 0; i < qpropCheckRequiredAtoms.size(); ++i) {
                MolAtom atom = (MolAtom) qpropCheckRequiredAtoms.get(i);

                atom.qpropCheck();
            }
        }

        // The union is read again because joining has changed the fragment. Any bond of non-zero
        // type clears the molecule's anyBondsFromCoords property.
        mergingFragmentGraphUnion = mergingFragment.getGraphUnion();

        for (int i = 0; i < mergingFragmentGraphUnion.getBondCount(); ++i) {
            if (mergingFragmentGraphUnion.getBond(i).getType() != 0) {
                molecule.setProperty("anyBondsFromCoords", null);
                break;
            }
        }

        subjectMoleculeGraphUnion = molecule.getGraphUnion();

        // The molecule's counts now are compared with the sum of the counts recorded before
        // fusing. For example, recorded counts of 6 and 3 expect 9 atoms; any other count, such as
        // 10, empties the merging fragment.
        if (subjectMoleculeGraphUnion.getAtomCount() != subjectMoleculeAtomCount + mergingFragmentAtomCount ||
                subjectMoleculeGraphUnion.getBondCount() != subjectMoleculeBondCount + mergingFragmentBondCount) {
            mergingFragment.removeAll();
        }

        // Null means no atom was merged, even when a branch that adds nothing to the list still
        // changed the molecule.
        return mergedAtoms.size() > 0 ? subjectSelection : null;
    }

    /**
     * Only the atoms present at the start are expanded, so the list grows by one bond layer; atoms
     * already present are not added again.
     */
    private static void addLigandAtoms(List atoms) {
        int atomCount = atoms.size();

        for (int c = 0; c < atomCount; ++c) {
            MolAtom a = (MolAtom) atoms.get(c);

            for (int i = 0; i < a.getBondCount(); ++i) {
                MolAtom l = a.getLigand(i);

                if (!atoms.contains(l)) {
                    atoms.add(l);
                }
            }
        }
    }

    /**
     * Returns hydrogens next to the merged atoms, for removal. These are merged terminal hydrogens
     * bonded to a non-hydrogen, and hydrogen ligands of merged non-hydrogen atoms. An atom reached
     * both ways appears twice.
     */
    private MolAtom[] collectHydrogens(Iterator mergedAtomIterator, MoleculeGraph mergingFragment) {
        MolAtom hydrogenTempAtom = null;

        // When a lone hydrogen is both the merging atom and the placed fragment atom, that
        // hydrogen is kept.
        if (mergingFragment.isAtom() && fragment.isAtom()) {
            MolAtom mergingHydrogenAtom = mergingFragment.getAtom(0);

            if (mergingHydrogenAtom == fragment.getAtom(0) && mergingHydrogenAtom.getAtno() == 1) {
                hydrogenTempAtom = mergingFragment.getAtom(0);
            }
        }

        List hydrogenList = new ArrayList();

        while (mergedAtomIterator.hasNext()) {
            MolAtom atom = (MolAtom) mergedAtomIterator.next();
            int atno = atom.getAtno();

            if (atno == 1 &&
                    atom != hydrogenTempAtom && // skip the lone merged H itself
                    atom.getBondCount() == 1 &&
                    atom.getBond(0).getOtherAtom(atom).getAtno() != 1) {
                hydrogenList.add(atom);

            } else if (atno != 1) {
                for (int j = 0; j < atom.getBondCount(); ++j) {
                    MolAtom lig = atom.getLigand(j);

                    if (lig.getAtno() == 1) {
                        hydrogenList.add(lig);
                    }
                }
            }
        }

        MolAtom[] hydrogens = new MolAtom[hydrogenList.size()];
        hydrogenList.toArray(hydrogens);

        return hydrogens;
    }

    /**
     * Lists the atoms that need hydrogens re-added: the neighbour for a terminal hydrogen, and the
     * atom itself otherwise. Hydrogens bonded to hydrogen, or with other than one bond, contribute
     * nothing.
     */
    private MolAtom[] collectNeighborAtoms(Iterator nhit) {
        List neighbors = new ArrayList();

        while (nhit.hasNext()) {
            MolAtom atom = (MolAtom) nhit.next();
            int atno = atom.getAtno();

            if (atno == 1 && atom.getBondCount() == 1 && atom.getBond(0).getOtherAtom(atom).getAtno() != 1) {
                neighbors.add(atom.getBond(0).getOtherAtom(atom));

            } else if (atno != 1) {
                neighbors.add(atom);

            }
        }

        MolAtom[] nh = new MolAtom[neighbors.size()];
        neighbors.toArray(nh);

        return nh;
    }

    /**
     * Returns the live field rather than a copy, as do getSecondary and getCorrupt.
     */
    public MolAtom[] getPrimary() {
        return this.primaryAtoms;
    }

    public MolAtom[] getSecondary() {
        return this.secondaryAtoms;
    }

    /**
     * Compares by identity across primary and secondary atoms, on both the molecule and the
     * fragment side.
     */
    public boolean isJoin(MolAtom atom) {
        if (this.primaryAtoms != null) {
            for (int i = 0; i < this.primaryAtoms.length; ++i) {
                if (this.primaryAtoms[i] == atom) {
                    return true;
                }
            }
        }

        if (this.secondaryAtoms != null) {
            for (int i = 0; i < this.secondaryAtoms.length; ++i) {
                if (this.secondaryAtoms[i] == atom) {
                    return true;
                }
            }
        }

        return false;
    }

    public MolBond[] getCorrupt() {
        return this.corruptBonds;
    }

    /**
     * Finds the primary pair by proximity after applying toMergeTransform to both sides, fills
     * candidateAtoms and candidateBonds, and hands the pairs to setJoinAtoms. mindst is a
     * one-element array that the helpers shrink to the best distance so far, so a later match
     * replaces an earlier one only by being closer or by a label hit.
     */
    private void setJoinPoints(double maxdst, MolAtom toMergeAtom, CTransform3D toMergeTransform) {
        MolAtom a1 = null;
        MolAtom a2 = null;
        double[] mindst = new double[1];
        mindst[0] = maxdst;

        MoleculeGraph mu = this.molecule.getGraphUnion();
        MoleculeGraph fg = this.fragment.getGraphUnion();

        int mcount = mu.getAtomCount();
        // When either side has at most one atom, matching also accepts points inside atom labels.
        boolean k = mcount <= 1 || fg.getAtomCount() <= 1;

        DPoint3 p = new DPoint3();
        DPoint3 pfg = new DPoint3();

        for (int i = 0; i < mcount; ++i) {
            MolAtom o = mu.getAtom(i);

            // The molecule atom's position goes through the same transform as the fragment atoms
            // it is compared with.
            o.getLocation(p);
            toMergeTransform.transform(p);

            if (!isSkippedHydrogen(o) && !this.fragment.contains(o)) {
                MolAtom c = findNearestAtom(this.fragment.getAtomArray(), p.x, p.y,
                        mindst, k, toMergeTransform, this.flags);

                // A fragment sgroup atom with fewer free attach atoms than the molecule atom has
                // bonds cannot be the partner.
                if (c != null && !canAttachToSgroup(c, o)) {
                    c = null;
                }

                // A label hit can push mindst beyond maxdst, so it is capped again and the next
                // atom is still held to maxdst.
                if (mindst[0] > maxdst) {
                    mindst[0] = maxdst;
                }

                // Fallback for tiny graphs: a fragment atom whose transformed position lies inside
                // the molecule atom's label.
                if (c == null && k) {
                    for (int j = 0; j < fg.getAtomCount(); ++j) {
                        MolAtom f = fg.getAtom(j);

                        f.getLocation(pfg);
                        toMergeTransform.transform(pfg);

                        if (o.insideLabel(pfg.x, pfg.y) && canAttachToSgroup(f, o)) {
                            c = f;
                            break;
                        }
                    }
                }

                // The last accepted molecule atom overwrites earlier ones.
                if (c != null) {
                    a1 = o;
                    a2 = c;
                }

                // Every molecule atom outside the fragment that is not a skipped hydrogen becomes
                // a candidate, whether matched or not.
                this.candidateAtoms.add(o);
            }
        }

        for (int i = 0; i < mu.getBondCount(); ++i) {
            MolBond bond = mu.getBond(i);

            if (!this.fragment.contains(bond)) {
                this.candidateBonds.add(bond);
            }
        }

        // An explicit toMergeAtom overrides the search and pairs the atom with itself, which
        // joinAtoms treats as no merge.
        if (toMergeAtom != null) {
            a1 = a2 = toMergeAtom;
        }

        // Looks for a second pair so that a bond can be aligned at both ends. A fragment neighbour
        // of the matched fragment atom is set against the candidate molecule atom closest to it.
        if (a1 != null) {

            mindst[0] = maxdst;
            DPoint3 aux2 = new DPoint3();

            MolAtom c = null;
            MolAtom d = null;

            for (int i = 0; i < a2.getBondCount(); ++i) {
                MolAtom a = a2.getLigand(i);

                if (isSkippedHydrogen(a) ||
                        !this.fragment.contains(a) ||
                        a instanceof SgroupAtom) {

                    continue;
                }

                a.getLocation(aux2);
                toMergeTransform.transform(aux2);

                for (Iterator iterator = this.candidateAtoms.iterator(); iterator.hasNext(); ) {
                    MolAtom b = (MolAtom) iterator.next();

                    if (!isAtomJoinable(b, this.fragment)) {
                        continue;
                    }

                    boolean v = isCloserToAtom2D(b, aux2.x, aux2.y, mindst,
                            toMergeTransform);

                    if (!v && k) {
                        v = b.insideLabel(aux2.x, aux2.y);
                    }

                    // SIMPLE_MERGE in flags forbids the second pair entirely.
                    boolean insertingBond = (this.flags & SIMPLE_MERGE) != 0;

                    // The candidate must differ from both atoms of the first pair and from the
                    // neighbour, and must not already be bonded to the first molecule atom.
                    if (b != a1 && b != a2 && b != a && v && b.getBondTo(a1) == null &&
                            !insertingBond) {

                        c = b;
                        d = a;
                    }
                }
            }

            setJoinAtoms(a1, a2, c, d, maxdst);

        } else {
            // Without an atom pair, falls back to molecule bonds whose two ends are both not
            // joinable and both outside the fragment.
            List multISgroupSpanningBonds = new ArrayList();

            for (int i = 0; i < mu.getBondCount(); ++i) {
                MolBond bond = mu.getBond(i);
                MolAtom b1 = bond.getAtom1();
                MolAtom b2 = bond.getAtom2();

                if (isAtomJoinable(b1, this.fragment) || isAtomJoinable(b2, this.fragment)) {
                    continue;
                }

                if (this.fragment.contains(b1) || this.fragment.contains(b2)) {
                    continue;
                }

                multISgroupSpanningBonds.add(bond);
            }

            MolAtom c = null;
            MolBond d = null;

            mindst[0] = maxdst;
            DPoint3 aux2 = new DPoint3();

            for (int i = 0; i < fg.getAtomCount(); ++i) {
                MolAtom b = fg.getAtom(i);

                b.getLocation(aux2);
                toMergeTransform.transform(aux2);

                final MolBond[] bondArray = new MolBond[multISgroupSpanningBonds.size()];
                multISgroupSpanningBonds.toArray(bondArray);

                // mindst shrinks with every hit, so the final c and d are the fragment atom and
                // bond line that lie closest together.
                MolBond f = findNearestBond(bondArray, aux2.x, aux2.y, mindst, toMergeTransform, this.flags);

                if (f != null) {
                    c = b;
                    d = f;
                }
            }

            // Of the bond's two ends, the one nearer the fragment atom in transformed coordinates
            // becomes its partner. For example, squared distances of 0.2 and 1.1 pick the first
            // end.
            if (c != null) {
                MolAtom e = d.getAtom1();
                MolAtom j = d.getAtom2();

                DPoint3 p1 = e.getLocation();
                DPoint3 p2 = j.getLocation();
                DPoint3 p3 = c.getLocation();

                toMergeTransform.transform(p1);
                toMergeTransform.transform(p2);
                toMergeTransform.transform(p3);

                double dx1 = p1.x - p3.x;
                double dy1 = p1.y - p3.y;
                double dx2 = p2.x - p3.x;
                double dy2 = p2.y - p3.y;

                setJoinAtoms((dx1 * dx1 + dy1 * dy1 < dx2 * dx2 + dy2 * dy2) ? e : j,
                        c, null, null, maxdst);
            }
        }
    }

    /**
     * Returns true at once for a partner whose parent graph holds just one atom; otherwise it is
     * true when the untransformed distance is below mindst.
     */
    private boolean isCloseEnough(MolAtom a1, MolAtom a2, double mindst) {
        if (a2.getParent() != null && a2.getParent().getAtomCount() == 1) {
            return true;
        }

        DPoint3 p1 = a1.getLocation();
        DPoint3 p2 = a2.getLocation();
        double dst = p1.distance(p2);

        if (dst < mindst) {
            return true;
        }

        return false;
    }

    /**
     * Builds transformedGraph and returns the overlap pairs as molecule atom then fragment atom.
     * Distances are compared squared; for example, mergedst 0.5 gives a threshold of 0.25.
     */
    private List collectMergedAtoms(BondMerger bondMerger) {
        final double mind2 = this.mergedst * this.mergedst; // square
        final List overlapUnionList = new ArrayList();

        if (this.primaryAtoms != null) {
            // The primary molecule atoms are taken out of the candidates so they cannot also be
            // matched as overlaps.
            candidateAtoms.remove(primaryAtoms[0]);

            if (this.primaryAtoms.length == 4) {
                candidateAtoms.remove(primaryAtoms[2]);

                // When the fragment holds a bond between its two primary atoms, the molecule bond
                // between their partners is dropped from the crossing candidates, since the two
                // bonds will lie on top of each other.
                if (this.fragment.contains(new MolBond(primaryAtoms[1], primaryAtoms[3]))) {
                    candidateBonds.remove(new MolBond(primaryAtoms[0], primaryAtoms[2]));
                }
            }
        }

        transformedGraph = (MoleculeGraph) this.fragment.clone();

        // A single-bond fragment keeps its coordinates; any other fragment is moved by the
        // transform built from the primary pairs.
        if (!this.fragment.isBond()) {
            CTransform3D ct = bondMerger.buildTransform();
            transformedGraph.transform(ct);
        }

        MoleculeGraph fgu = this.fragment.getGraphUnion();
        MoleculeGraph tfgu = transformedGraph.getGraphUnion();
        DPoint3 coord = new DPoint3();

        // Atoms are paired by index between the transformed copy and the fragment.
        for (int i = 0; i < tfgu.getAtomCount(); ++i) {
            MolAtom atom = tfgu.getAtom(i);

            if (!isSkippedHydrogen(atom)) {
                MolAtom origAtom = fgu.getAtom(i);

                if (!(origAtom instanceof SgroupAtom)) {
                    // The fragment's primary atoms are snapped exactly onto their molecule
                    // partners.
                    if (this.primaryAtoms != null) {
                        if (origAtom == primaryAtoms[1]) {
                            this.primaryAtoms[0].getLocation(coord);
                            atom.setLocation(coord);

                        } else if (primaryAtoms.length == 4 && origAtom == primaryAtoms[3]) {
                            primaryAtoms[2].getLocation(coord);
                            atom.setLocation(coord);
                        }
                    }

                    // Molecule-side primary atoms are excluded from the overlap search by
                    // identity.
                    if (this.primaryAtoms == null ||
                            (this.primaryAtoms[0] != origAtom &&
                                    (primaryAtoms.length < 4 || primaryAtoms[2] != origAtom))) {

                        // Scans backwards so that removals keep the earlier indices valid. A
                        // candidate that is matched is removed and cannot pair again.
                        for (int j = candidateAtoms.size() - 1; j >= 0; --j) {
                            MolAtom canAtom = (MolAtom) candidateAtoms.get(j);

                            if (isSkippedHydrogen(canAtom)) continue;

                            // The fragment atom itself is dropped from the candidates when it is
                            // met.
                            if (canAtom == origAtom) {
                                candidateAtoms.remove(j);
                                continue;
                            }

                            double d2 = (atom.getX() - canAtom.getX()) * (atom.getX() - canAtom.getX())
                                    + (atom.getY() - canAtom.getY()) * (atom.getY() - canAtom.getY())
                                    + (atom.getZ() - canAtom.getZ()) * (atom.getZ() - canAtom.getZ());

                            // Within mergedst in 3D, the transformed atom snaps onto the candidate
                            // and the pair is recorded.
                            if (d2 < mind2) {
                                atom.setLocation(canAtom.getLocation());
                                overlapUnionList.add(canAtom);
                                overlapUnionList.add(origAtom);
                                candidateAtoms.remove(j);
                            }
                        }
                    }
                }
            }
        }

        int size;

        if ((size = overlapUnionList.size()) != 0) {
            this.secondaryAtoms = new MolAtom[size];
            overlapUnionList.toArray(this.secondaryAtoms);
        }

        return overlapUnionList;
    }

    /**
     * A hydrogen counts as skipped only when the SKIP_H bit is in flags.
     */
    private boolean isSkippedHydrogen(MolAtom a) {
        return ((this.flags & SKIP_H) != 0 && a.getAtno() == 1);
    }

    /**
     * True for a bond with a multicenter end. It is also true for every bond while a four-atom
     * join has a multicenter molecule atom. Such bonds are never reported as crossed.
     */
    private boolean isMultiCenterBond(MolBond b) {
        if (b.getAtom1().getAtno() == MolAtom.MULTICENTER
                || b.getAtom2().getAtno() == MolAtom.MULTICENTER) {

            return true;
        }

        if (this.primaryAtoms != null && this.primaryAtoms.length == 4 &&
                (primaryAtoms[0].getAtno() == MolAtom.MULTICENTER ||
                        primaryAtoms[2].getAtno() == MolAtom.MULTICENTER)) {
            return true;
        }

        return false;
    }

    /**
     * Adds to the crossing list each identity bond whose geometry bond passes within mergedst of
     * an atom position. The lists come in parallel pairs: position atoms share an index with
     * identity atoms, and geometry bonds share one with identity bonds. Each pair of lists must
     * therefore be in the same order.
     */
    private void collectNearBonds(
            List fragmentAtoms, List fragmentBonds,
            List candaidateAtoms, List candidateBonds,
            List corruptBonds, List waiveList) {

        double[] mindst = new double[1];
        DPoint3 p = new DPoint3();

        for (int k = 0; k < fragmentAtoms.size(); ++k) {
            MolAtom a = (MolAtom) fragmentAtoms.get(k);
            MolAtom u = (MolAtom) candaidateAtoms.get(k);

            a.getLocation(p);

            // Hydrogens, multicenter atoms and atoms that will be fused are not tested.
            if (a.getAtno() == 1 || a.getAtno() == MolAtom.MULTICENTER || waiveList.contains(u)) {
                continue;
            }

            for (int i = 0; i < fragmentBonds.size(); ++i) {
                MolBond bond = (MolBond) candidateBonds.get(i);

                // A bond is not crossed by its own end atom, and bonds touching skipped hydrogens
                // are ignored.
                if (bond.getAtom1() == u || bond.getAtom2() == u ||
                        isSkippedHydrogen(bond.getAtom1()) || isSkippedHydrogen(bond.getAtom2())) continue;

                // Reset before each test, so the distance acts as a plain threshold rather than a
                // running minimum.
                mindst[0] = this.mergedst;

                MolBond b = (MolBond) fragmentBonds.get(i);
                // Factor 1.0 rejects points farther from the bond's second atom than the bond is
                // long.
                boolean c = isNearBondLine3D(b.getAtom1(), b.getAtom2(), p.x, p.y, p.z, mindst, 1.0);

                // Fragment-internal crossings are ignored when the bond and the tested atom all
                // belong to the fragment.
                if (c && !corruptBonds.contains(bond)) {
                    // ignore this if frag-frag crossing without overlap
                    if (this.fragment.contains(bond.getAtom1()) &&
                            this.fragment.contains(bond.getAtom2()) &&
                            this.fragment.contains(u)) {

                        continue;
                    }

                    // Multicenter bonds never enter the result.
                    if (!isMultiCenterBond(bond)) {
                        corruptBonds.add(bond);
                    }
                }
            }
        }
    }

    /**
     * Returns the pairs of the chosen join points that every filter accepts, flattened as molecule
     * atom then fragment atom. An unknown key, or absent join points, gives an empty list.
     */
    public ArrayList getFilteredJoinPoints(String joinPoint, JoinPointFilter... joinPointFilters) {
        ArrayList joinPointFilterResult = new ArrayList();

        int length = 0;
        MolAtom[] joinPointArray = null;

        // Compares by reference, so only the PRIMARY and SECONDARY constants themselves select an
        // array.
        if (joinPoint == MolJoin.PRIMARY) {
            joinPointArray = this.getPrimary();
        } else if (joinPoint == MolJoin.SECONDARY) {
            joinPointArray = this.getSecondary();
        }

        if (joinPointArray != null) {
            length = joinPointArray.length;
        }

        for (int i = 0; i < length; i += 2) {
            MolAtom atom = joinPointArray[i];
            MolAtom tempAtom = joinPointArray[i + 1];
            boolean joinAllowed = true;

            for (JoinPointFilter joinPointFilter : joinPointFilters) {
                if (!joinPointFilter.isValidJoin(atom, tempAtom)) {
                    joinAllowed = false;
                    break;
                }
            }

            if (joinAllowed) {
                joinPointFilterResult.add(atom);
                joinPointFilterResult.add(tempAtom);
            }
        }

        return joinPointFilterResult;
    }

    /**
     * Ungroups at most one sgroup containing an end of the bond. It picks the first end's sgroup
     * when both ends share one, or when that end has no attachment value. Otherwise it picks the
     * second end's sgroup, if that end has no attachment value.
     */
    static void ungroupBondSgroup(MolBond mb, Molecule m) {
        if (!isSgroupRemovable(mb, m)) {
            return;
        }

        MolAtom a1 = mb.getAtom1();
        MolAtom a2 = mb.getAtom2();
        Sgroup sg1 = m.findSgroupContaining(a1);
        Sgroup sg2 = m.findSgroupContaining(a2);

        if (sg1 != null || sg2 != null) {
            if (sg1 == sg2 || (sg1 != null && a1.getAttach() == 0)) {
                m.ungroupSgroup(sg1);
            } else {
                if (sg2 != null && a2.getAttach() == 0) {
                    m.ungroupSgroup(sg2);
                }
            }
        }
    }

    /**
     * Each sgroup is ungrouped through its own parent molecule by index, which need not be mol.
     * Returns whether an array was given.
     */
    static boolean ungroupSgroups(Molecule mol, Sgroup[] sgroups) {
        if (sgroups != null) {
            for (int i = 0; i < sgroups.length; ++i) {
                Molecule mm = sgroups[i].getParentMolecule();
                mm.ungroupSgroup(mm.indexOf(sgroups[i]), 0);
            }

            return true;
        }

        return false;
    }

    /**
     * Walks from the smallest sgroup holding the atom up through its parents while they still
     * contain it, collecting those that may be removed. Returns null rather than an empty array
     * when none qualify.
     */
    public static Sgroup[] getRemovableSgroups(MolAtom atom, Molecule mol) {
        Sgroup sgroup = mol.findSmallestSgroupContaining(atom);

        if (sgroup != null) {
            List sgroups = new ArrayList();

            while (sgroup != null && sgroup.indexOf(atom) >= 0) {
                if (isSgroupAtomRemovable(sgroup, atom)) {
                    sgroups.add(sgroup);
                }

                sgroup = sgroup.getParentSgroup();
            }

            if (sgroups.size() == 0) {
                return null;
            }

            Sgroup[] sa = new Sgroup[sgroups.size()];
            sgroups.toArray(sa);

            return sa;
        }

        return null;
    }

    /**
     * For a type-0 sgroup, cast to SuperatomSgroup, and an atom with an attachment value, removal
     * also needs enough external connections. The count must exceed 1 for values 1 and 2, exceed 2
     * for 3, and exceed 0 otherwise. For example, value 1 with two external connections is
     * removable if the sgroup allows it.
     */
    private static boolean isSgroupAtomRemovable(Sgroup sgroup, MolAtom atom) {
        if (sgroup.getType() == 0 && atom.getAttach() > 0) {
            int ecCount = ((SuperatomSgroup) sgroup).getExternalConnections(atom);

            int minECCount = 0;

            switch (atom.getAttach()) {
                case 1:
                case 2: {
                    minECCount = 1;

                    break;
                }

                case 3: {
                    minECCount = 2;

                    break;
                }
            }

            return sgroup.isRemovable() && ecCount > minECCount;

        } else {
            return sgroup.isRemovable();

        }
    }

    /**
     * True unless an sgroup containing either end forbids removal; ends outside any sgroup never
     * block.
     */
    public static boolean isSgroupRemovable(MolBond mb, Molecule m) {
        Sgroup sg1 = m.findSgroupContaining(mb.getAtom1());
        Sgroup sg2 = m.findSgroupContaining(mb.getAtom2());
        boolean removable = (sg1 == null || sg1.isRemovable()) && (sg2 == null || sg2.isRemovable());

        return removable;
    }

    /**
     * Copies target's data onto source, which is the atom that stays: position, map number, charge
     * and radical, query properties, alias, extra label, attachment, element data, query string
     * and stereo group. Implicit hydrogens are reset. Returns at once for a null or identical
     * target.
     */
    private static void mergeAtomProperties(MolAtom source, MolAtom target) {
        if (target == null || target == source) {
            return;
        }

        int sourceNumber = source.getAtno();
        int targetNumber = target.getAtno();
        int targetMapNumber = target.getAtomMap();

        // Copying the map number is allowed unless the target has one and the source is not
        // mappable.
        boolean forceMapper = !(targetMapNumber != 0 && !source.isMappable());

        source.setLocation(target.getLocation());
        source.setImplicitHcount(0);

        // Targets with element numbers 209 and 210 transfer only their map number.
        if (targetNumber == 209 ||
                targetNumber == 210) {

            if (forceMapper) {
                source.setAtomMap(targetMapNumber);
            }

            return;
        }

        if (forceMapper && source.getAtomMap() == 0) { // not preserve old mappers
            source.setAtomMap(targetMapNumber);
        }

        String sourceQueryString = source.getQuerystr();
        String targetQueryString = target.getQuerystr();
        boolean isSourceHasQuery = source.hasQProps();

        // An ANY target with a query string and no bonds is handled as element number 0, so it
        // does not overwrite the source's element.
        if (targetNumber == MolAtom.ANY &&
                targetQueryString != null && target.getBondCount() == 0) {

            targetNumber = 0;
        }

        if (sourceQueryString != null) {
            sourceQueryString = source.getQuerystr();
        }

        if (targetQueryString != null) {
            targetQueryString = target.getQuerystr();
        }

        // Sgroup atoms keep their own charge and radical.
        if (!(source instanceof SgroupAtom)) {
            mergeChargeAndRadical(source, target);
        }

        // A target with an element replaces the source's query properties instead of being
        // combined with them.
        if (targetNumber != 0) {
            source.clearQProps();
        }

        mergeQueryProperties(source, target);

        String aliasstr = target.getAliasstr();

        if (aliasstr != null && aliasstr.length() != 0) {
            source.setAliasstr(aliasstr);
        }

        String extraLabel = target.getExtraLabel();

        if (extraLabel != null && extraLabel.length() != 0) {
            source.setExtraLabel(extraLabel);
        }

        if (source.getAttach() == 0) {
            source.setAttach(target.getAttach());
        }

        // Element, R-group, mass number and atom list come from the target only when it has an
        // element number.
        if (targetNumber != 0) {
            source.setAtno(targetNumber);
            source.setRgroup(target.getRgroup());
            source.setMassno(target.getMassno());
            source.setList(target.getList());
        }

        // The query string is copied only to a source that lacks one. The target must either be
        // bare (no element, charge, query properties or bonds), or the source must have element 0
        // and had no query properties before clearing.
        if (sourceQueryString == null && targetQueryString != null) {
            if (targetNumber == 0 && target.getCharge() == 0 && !target.hasQProps() && target.getBondCount() == 0
                    || (sourceNumber == 0 && !isSourceHasQuery)) {
                source.setQuerystr(targetQueryString);
            }
        }

        // Applying the same stereo group a second time switches it off, to type 0 and number 1;
        // any other group replaces the source's.
        int sge = target.getStereoGroupType();

        if (targetNumber == 0 && sge != 0) {
            int lbit = target.getStereoGroupNumber();

            if (source.getStereoGroupType() == sge && source.getStereoGroupNumber() == lbit) {
                source.setStereoGroupType(0);
                source.setStereoGroupNumber(1);

            } else {
                source.setStereoGroupType(sge);
                source.setStereoGroupNumber(lbit);

            }
        }
    }

    /**
     * Charges add up unless the target is an R-group; for example, +1 onto +1 gives +2. Electron
     * and radical changes apply only when the target is uncharged and is not an element-0,
     * unbonded atom with no valence property and no radical.
     */
    static void mergeChargeAndRadical(MolAtom source, MolAtom target) {
        int sourceNumber = source.getAtno();
        int targetNumber = target.getAtno();
        int targetCharge = target.getCharge();
        int new_charge = (
                (targetNumber == MolAtom.RGROUP) ? 0 : source.getCharge()
        );

        int target_rad = target.getRadical();
        boolean t_plain = targetNumber == 0 && target.getBondCount() == 0;

        boolean t_type_pos_chg = t_plain
                && !target.hasQProps() && target.getValenceProp() == 0
                && target_rad == 0 && targetCharge != 0;

        boolean target_only_qprops = t_plain &&
                target.hasQProps() && target.getValenceProp() == 0 &&
                target_rad == 0 && targetCharge == 0;

        boolean t_full_reset = t_plain &&
                !target.hasQProps() && target.getValenceProp() == 0 &&
                target_rad == 0 && targetCharge == 0;

        source.setCharge(targetCharge + new_charge);

        if (targetCharge == 0 &&
                !t_type_pos_chg &&
                !target_only_qprops &&
                !t_full_reset) {

            // Electron property -2 leaves lone pairs alone. -1 adds one to the lone pairs
            // currently shown, wrapping after four, so 4 becomes 0. Values of 0 and up are copied
            // from the target.
            if (target.getElectronProp() != -2) {

                int ep = source.getElectronProp();

                if (target.getElectronProp() == -1) {
                    source.valenceCheck(); // adding starts from the count shown
                    ep = (MolPainter.getLonePairCount(source) + 1) % 5;

                } else if (target.getElectronProp() >= 0) {
                    ep = target.getElectronProp();

                }

                if (target.getElectronProp() >= -1) { // a lone pair tool's count is drawn, 0 included
                    source.setExplicitLonePairs(targetNumber == 0);
                }
                source.setElectronProp(ep);
            }
        }

        if (targetCharge == 0 &&
                !t_type_pos_chg &&
                !target_only_qprops &&
                !t_full_reset) {

            // For the radical, -2 toggles it between 0 and 1. -4 steps the radical count modulo 5,
            // except that a count of 2 sets 11. -3, or any target with an element, copies the
            // target's radical.
            if (target.getElectronProp() == -2) {

                source.setRadical((source.getRadical() + 1) % 2);

            } else if (target.getElectronProp() == -4) {
                if (source.getRadicalCount() == 2) {
                    source.setRadical(11);

                } else {
                    source.setRadical((source.getRadicalCount() + 1) % 5);

                }

            } else if (
                    target.getElectronProp() == -3 ||
                            targetNumber != 0) {

                source.setRadical(target_rad);

            }
        }

        // The aromatic flag is the union of both atoms' flags, but it is cleared when both atoms
        // have elements and neither is a query.
        int aromflag = (source.getFlags() | target.getFlags()) & MolAtom.AROMATIC_FLAG;

        if (sourceNumber != 0 && targetNumber != 0 && !source.isQuery() && !target.isQuery()) {
            aromflag = 0;
        }

        source.setFlags(aromflag, MolAtom.AROMATIC_FLAG);
    }

    /**
     * Each mergeQProp call passes target first, so values flow from the target into the source. r
     * keeps the larger value; every other property adds up.
     */
    private static void mergeQueryProperties(MolAtom source, MolAtom target) {
        mergeQProp("H", target, source, MODE_NONE);
        mergeQProp("v", target, source, MODE_NONE); // aliased to valenceprop
        mergeQProp("X", target, source, MODE_NONE);
        mergeQProp("R", target, source, MODE_NONE);
        mergeQProp("r", target, source, MODE_ONE);
        mergeQProp("rb", target, source, MODE_NONE);
        mergeQProp("s", target, source, MODE_NONE);
        mergeQProp("D", target, source, MODE_NONE);
        mergeQProp("h", target, source, MODE_NONE);

        int ai = source.getQueryAromaticity();
        int tai = target.getQueryAromaticity();

        // Query aromaticity is copied into an unset source; otherwise a bare target with value 1
        // steps the source's value up.
        if (ai == 0) {
            source.setQueryAromaticity(tai);

        } else if (tai == 1 && target.getAtno() == 0) {
            source.incQueryAromaticity();

        }

        // handle unsaturation
        int tmpint = target.getQPropAsInt("u");

        // Unsaturation toggles: an unset source takes the target's value, and a set one is cleared
        // to -1. For example, 1 onto 1 gives -1.
        if (tmpint != -1) {
            source.setQProp("u", (source.getQPropAsInt("u") == -1) ? tmpint : -1);
        }
    }

    /**
     * Reads the value from its second argument and writes into its third, with v meaning the
     * valence property. 255 and 257 step the receiver down or up, and 256 is copied as is. A giver
     * with element 0 passes any set value. Other non-negative values are combined according to
     * mode, and -2 is copied.
     */
    private static void mergeQProp(String qprop, MolAtom source,
                                   MolAtom target, int mode) {

        int tqp = -1;
        boolean is_val = qprop.equals("v");

        tqp = (is_val) ?
                source.getValenceProp() : source.getQPropAsInt(qprop);

        if (tqp == 255) {
            if (is_val) {
                target.decValenceProp();

            } else {
                target.decQProp(qprop);

            }

        } else if (tqp == 257) {
            if (is_val) {
                target.incValenceProp();

            } else {
                target.incQProp(qprop);

            }

        } else if (tqp == 256) {
            target.setQProp(qprop, 256);

        } else if (tqp != -1 && source.getAtno() == 0) {
            if (is_val) {
                target.setValenceProp(tqp);

            } else {
                target.setQProp(qprop, tqp);

            }

        } else if (tqp >= 0) {
            int tactual = -1;

            if (is_val) {
                tactual = target.getValenceProp();

            } else {
                tactual = target.getQPropAsInt(qprop);

            }

            int max = (is_val) ?
                    target.getValencePropMinMax()[1] : target.getQPropMinMax(qprop)[1];

            // An unset receiver counts as 0; for example, 2 plus 3 with a maximum of 4 gives 4.
            if (mode == MODE_NONE) {
                if (tactual < 0) {
                    tactual = 0; // reset atom qprop
                }

                // additive expression
                tactual += tqp;

                // clamp to the maximum
                if (tactual > max) {
                    tactual = max;
                }

            } else if (mode == MODE_ONE) { // highest expression
                // For example, an unset receiver or a value of 1, against 3, both give 3.
                if (tactual < 0) {
                    tactual = tqp;

                } else if (tactual < tqp) {
                    tactual = tqp;

                }

            } else {
                tactual = tqp;

            }

            if (is_val) {
                target.setValenceProp(tactual);

            } else {
                target.setQProp(qprop, tactual);

            }

        } else if (tqp == -2) {
            target.setQProp(qprop, -2);

        }
    }

    // A star atom of a repeating unit takes the element of the atom merged onto it.
    private void setStarAtomNumber(MolAtom atom, MolAtom tempAtom) {
        if (atom != null && atom.getSymbol() != null && atom.getSymbol().equals("*")) {
            MoleculeGraph parent = atom.getParent();

            if (parent instanceof Molecule) {
                Molecule mol = (Molecule) parent;

                // Checked against every repeating unit sgroup of the atom's parent molecule.
                for (int i = 0; i < mol.getSgroupCount(); ++i) {
                    if (mol.getSgroup(i) instanceof RepeatingUnitSgroup
                            && ((RepeatingUnitSgroup) mol.getSgroup(i)).isStarAtom(atom)) {
                        atom.setAtno(tempAtom.getAtno());
                    }
                }
            }
        }
    }

    /**
     * Fuses a molecule atom with a fragment atom and returns the survivor, which depends on the
     * atom kinds. The other atom is merged away in the molecule and removed from the fragment, and
     * its entry in graph is replaced by the survivor. Afterwards, loop bonds and bonds the
     * survivor no longer lists are removed.
     */
    private MolAtom joinAtoms(MolAtom atom, MolAtom tempAtom, MoleculeGraph graph) {
        if (atom == null || atom == tempAtom) {
            return atom;
        }

        int atno = tempAtom.getAtno();
        setStarAtomNumber(atom, tempAtom);

        // A fragment sgroup atom survives, and the molecule atom is merged into it.
        if (tempAtom instanceof SgroupAtom) {
            molecule.mergeAtoms(tempAtom, atom);
            fragment.removeAtom(atom);
            replaceAtomInGraph(atom, tempAtom, graph);

        } else if (atom instanceof SgroupAtom && tempAtom.getBondCount() != 0) {
            if (canAttachToSgroup(atom, tempAtom)) {
                MolAtom swap = atom;
                atom = tempAtom;
                tempAtom = swap;

            } else if (tempAtom.getAtno() == 0) {
                tempAtom.setAtno(6);
            }

            molecule.mergeAtoms(tempAtom, atom);
            fragment.removeAtom(atom);
            replaceAtomInGraph(atom, tempAtom, graph);

        } else {
            // A bond-free fragment atom with element 0, an ANY query with a query string, or
            // element number 200 to 215 only carries properties. These are copied onto the
            // molecule atom, which survives, and graph entries are redirected to it.
            if ((atno == 0 || atno == MolAtom.ANY && tempAtom.getQuerystr() != null || atno >= 200 && atno <= 215)
                    && tempAtom.getBondCount() == 0) {
                mergeAtomProperties(atom, tempAtom);
                replaceAtomInGraph(tempAtom, atom, graph);

                return atom;
            }

            // R-group joins keep the molecule atom unchanged.
            if (isRgroupJoin(atno, atom, tempAtom)) {
                replaceAtomInGraph(tempAtom, atom, graph);

                return atom;
            }

            // A multicenter molecule atom survives. Before the swap, a single-bonded fragment
            // atom's neighbour is pushed outward; for example, with the fragment atom at (0,0), a
            // neighbour at (1.5,0) moves to (2.25,0).
            if (atom.getAtno() == MolAtom.MULTICENTER) {
                if (tempAtom.getBondCount() == 1) {
                    // move the neighbour half a bond further away
                    DPoint3 location = tempAtom.getLocation();
                    MolAtom otherAtom = tempAtom.getBond(0).getOtherAtom(tempAtom);
                    DPoint3 otherLocation = otherAtom.getLocation();

                    otherLocation.x += (otherLocation.x - location.x) * 0.5;
                    otherLocation.y += (otherLocation.y - location.y) * 0.5;
                    otherLocation.z += (otherLocation.z - location.z) * 0.5;
                    otherAtom.setLocation(otherLocation);
                }

                MolAtom swap = atom;
                atom = tempAtom;
                tempAtom = swap;
            }

            // A fragment atom with element 0 first takes the molecule atom's data, because it is
            // the atom that survives.
            if (tempAtom.getAtno() == 0) {
                mergeAtomProperties(tempAtom, atom);
            }

            tempAtom.twicesumbonds(false, false);
            // Keeps tempAtom and merges the other atom into it.
            mergeAtomInto(tempAtom, atom, graph);
        }

        // remove loop bonds and bonds no longer attached to the merged atom
        MoleculeGraph mu = molecule.getGraphUnion();

        bonds:
        for (int i = mu.getBondCount() - 1; i >= 0; --i) {
            MolBond bond = mu.getBond(i);
            boolean remove = false;

            if (bond.getAtom1() == bond.getAtom2()) {
                remove = true;

            } else if (bond.getAtom1() == tempAtom || bond.getAtom2() == tempAtom) {
                for (int j = 0; j < tempAtom.getBondCount(); ++j) {
                    if (tempAtom.getBond(j) == bond) {
                        continue bonds;
                    }
                }

                remove = true;
            }

            if (remove) {
                molecule.removeBond(bond);
                fragment.removeBond(bond);
            }
        }

        // Loop bonds left inside the fragment are removed too.
        MoleculeGraph fu = fragment.getGraphUnion();

        for (int i = fu.getBondCount() - 1; i >= 0; --i) {
            MolBond bond = fu.getBond(i);

            if (bond.getAtom1() == bond.getAtom2()) {
                fragment.removeBond(bond);
            }
        }

        return tempAtom;
    }

    /**
     * Applies only to a one-atom fragment. Either an R-group atom whose R-group number matches the
     * molecule atom's rgroup id in an RgMolecule, or an R-group attachment point with no order.
     */
    private boolean isRgroupJoin(int atno, MolAtom atom, MolAtom tempAtom) {
        boolean rgroupReference = atno == MolAtom.RGROUP && fragment.isAtom() && molecule instanceof RgMolecule
                && ((RgMolecule) molecule).rgroupIdOf(atom) == tempAtom.getRgroup();
        boolean attachmentPoint = fragment.isAtom() && tempAtom.getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT
                && tempAtom.getRgroupAttachmentPointOrder() == -1;

        return rgroupReference || attachmentPoint;
    }

    // Whether the two atoms lie in the same connected fragment.
    private boolean areBonded(MolAtom atom, MolAtom other) {
        // Builds the whole connected set before testing membership, so the cost grows with the
        // fragment's size.
        SelectionMolecule sel = new SelectionMolecule();
        collectConnected(sel, atom);

        return sel.contains(other);
    }

    /**
     * Depth-first walk that adds each reachable atom once.
     */
    private void collectConnected(SelectionMolecule sel, MolAtom atom) {
        sel.add(atom);

        for (int i = 0; i < atom.getBondCount(); ++i) {
            if (sel.indexOf(atom.getBond(i).getOtherAtom(atom)) == -1) {
                collectConnected(sel, atom.getBond(i).getOtherAtom(atom));
            }
        }
    }

    /**
     * The removed atom's location is read before merging. If the two atoms were already connected,
     * the survivor moves there; otherwise it keeps its own position.
     */
    private void mergeAtomInto(MolAtom atom, MolAtom removed, MoleculeGraph graph) {
        DPoint3 location = removed.getLocation();
        boolean connected = areBonded(atom, removed);

        molecule.mergeAtoms(atom, removed);
        fragment.removeAtom(removed);
        replaceAtomInGraph(removed, atom, graph);

        if (connected) {
            atom.setLocation(location);
        }
    }

    public double getMergedst() {
        return this.mergedst;
    }

    public Molecule getThatMolecule() {
        return this.molecule;
    }

    /**
     * Selects the molecule fragments holding the primary atoms, minus the placed fragment's atoms.
     * Fragments of the overlap atoms are added after that removal and are not filtered. The result
     * is empty when there are no join points.
     */
    private MoleculeGraph collectJoinFragment() {
        SelectionMolecule sel = new SelectionMolecule();
        MoleculeGraph mu = this.molecule.getGraphUnion();

        if (this.primaryAtoms != null) {
            for (int i = 0; i < this.primaryAtoms.length; ++i) {
                int ai = mu.indexOf(this.primaryAtoms[i]);

                if (ai >= 0) {
                    mu.findFrag(ai, sel);
                }
            }

            for (int i = sel.getAtomCount() - 1; i >= 0; --i) {
                MolAtom atom = sel.getAtom(i);

                if (this.fragment.contains(atom)) {
                    sel.removeAtom(i);
                }
            }
        }

        if (this.secondaryAtoms != null) {
            for (int i = 0; i < this.secondaryAtoms.length; ++i) {
                int ai = mu.indexOf(this.secondaryAtoms[i]);

                if (ai >= 0) {
                    mu.findFrag(ai, sel);
                }
            }
        }

        return sel;
    }

    /**
     * Expands each atom of sel to its fragment in fu; with sel empty, ofu is returned unchanged.
     */
    private static MoleculeGraph selectJoinedFragment(MoleculeGraph fu, MoleculeGraph sel, MoleculeGraph ofu) {
        SelectionMolecule sel2 = new SelectionMolecule();

        if (sel.getAtomCount() > 0) {
            fu = fu.getGraphUnion();

            for (int i = 0; i < sel.getAtomCount(); ++i) {
                int ai = fu.indexOf(sel.getAtom(i));

                if (ai >= 0) {
                    fu.findFrag(ai, 2, sel2);
                }
            }

            return sel2;
        }

        return ofu;
    }

    /**
     * True as soon as any bond in the graph union has the aromatic type.
     */
    private static boolean hasAromaticBonds(MoleculeGraph graph) {
        MoleculeGraph graphUnion = graph.getGraphUnion();

        for (int j = 0; j < graphUnion.getBondCount(); ++j) {
            if (graphUnion.getBond(j).getType() == MolBond.AROMATIC) {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps each bond object to its type; saving the same bond again overwrites the earlier entry.
     */
    private static void saveBondTypes(MoleculeGraph graph, Map bondAtomTable) {
        MoleculeGraph graphUnion = graph.getGraphUnion();

        for (int j = 0; j < graphUnion.getBondCount(); ++j) {
            MolBond bond = graphUnion.getBond(j);

            bondAtomTable.put(bond, new Integer(bond.getType()));
        }
    }

    /**
     * Bonds missing from the map keep their current type.
     */
    private static void restoreBondTypes(MoleculeGraph graph, Map bondAtomTable) {
        MoleculeGraph graphUnion = graph.getGraphUnion();

        for (int j = 0; j < graphUnion.getBondCount(); ++j) {
            MolBond bond = graphUnion.getBond(j);
            Integer type = (Integer) bondAtomTable.get(bond);

            if (type != null) {
                bond.setType(type.intValue());
            }
        }
    }

    /**
     * Nothing happens when atom is not in graph, or when toMergeAtom is already there, so graph
     * never lists an atom twice.
     */
    private static void replaceAtomInGraph(MolAtom atom, MolAtom toMergeAtom, MoleculeGraph graph) {
        int idx = graph.indexOf(atom);

        if (idx >= 0) {
            if (!graph.contains(toMergeAtom)) {
                graph.setAtom(idx, toMergeAtom);
            }
        }
    }

    /**
     * Moves graph's document objects into dst's document, then fuses graph into dst. The structure
     * object wrapping graph itself and internally selectable objects stay behind. dst must have a
     * document whenever graph has one.
     */
    private static void moveObjectsTo(MoleculeGraph graph, MoleculeGraph dst) {
        MDocument graphDocument = graph.getDocument();
        MDocument dstDocument = dst.getDocument();

        if (graphDocument != null) {
            List toRemove = new ArrayList();

            for (int i = 0; i < graphDocument.getObjectCount(); ++i) {
                MObject o = graphDocument.getObject(i);

                if ((o instanceof MChemicalStruct &&
                        ((MChemicalStruct) o).getMoleculeGraph() == graph)
                        || o.isInternalSelectable()) {
                    continue;
                } else if (!dstDocument.contains(o)) {
                    dstDocument.addObject(o);
                }

                toRemove.add(new Integer(i));
            }

            // Removes from the highest index down, so that earlier indices stay valid.
            for (int i = toRemove.size() - 1; i >= 0; --i) {
                graphDocument.removeObject(((Integer) toRemove.get(i)).intValue());
            }
        }

        dst.fuse(graph);
    }

    /**
     * Returns mutable lists, which the candidate handling needs for its removals.
     */
    private static List toAtomList(MoleculeGraph mg) {
        ArrayList list = new ArrayList();
        Collections.addAll(list, mg.getAtomArray());

        return list;
    }

    private static List toBondList(MoleculeGraph mg) {
        ArrayList list = new ArrayList();
        Collections.addAll(list, mg.getBondArray());

        return list;
    }

    // ----------------------------------static interface-----------------------

    private static MolAtom findNearestAtom(MolAtom[] atoms, double x, double y, double[] mindst, boolean k,
                                           CTransform3D dxy, int flags) {
        double tmpd;
        double dst = Double.MAX_VALUE;
        MolAtom atom = null;

        for (int i = atoms.length - 1; i >= 0; --i) {
            MolAtom o = atoms[i];

            if ((flags & SKIP_H) != 0 && (o.getAtno() == 1)) continue;

            tmpd = distanceToAtom2D(o, x, y, dxy);

            if (tmpd < dst) {
                dst = tmpd;
                atom = o;
            }
        }

        // a point inside the nearest atom's label also counts as near
        if (dst <= mindst[0] || (k && atom != null && atom.insideLabel(x, y))) {
            mindst[0] = dst;
            return atom;
        }

        return null;
    }

    /**
     * Public form with its own distance limit and no hydrogen skipping.
     */
    public static MolAtom findNearAtom(MolAtom[] atoms, double x, double y,
                                       double maxdst, boolean k, CTransform3D dxy) {
        double[] mindst = new double[1];
        mindst[0] = maxdst;

        return MolJoin.findNearestAtom(atoms, x, y, mindst, k, dxy, 0);
    }

    public static MolAtom[] findNearAtomPair(MolAtom[][] candidates,
                                             double x, double y, double maxdst, double factor, CTransform3D toMergeTransform) {
        double[] mindst = new double[1];
        mindst[0] = maxdst;

        return findNearestAtomPair(candidates, x, y, mindst, factor, toMergeTransform);
    }

    /**
     * Each pair that beats the shrinking mindst replaces the previous one. The result is therefore
     * the nearest pair within the limit, with ties keeping the earlier pair, or null.
     */
    private static MolAtom[] findNearestAtomPair(MolAtom[][] candidates,
                                                 double x, double y, double[] mindst, double factor, CTransform3D dxy) {
        MolAtom[] atoms = null;

        for (int i = 0; i < candidates.length; ++i) {
            boolean c =
                    isNearBondLine2D(candidates[i][0], candidates[i][1], x, y,
                            mindst, factor, dxy);

            if (c) {
                atoms = new MolAtom[2];
                atoms[0] = candidates[i][0];
                atoms[1] = candidates[i][1];
            }
        }

        return atoms;
    }

    /**
     * Updates mindst when the atom is closer, so repeated calls keep the best distance seen.
     */
    private static boolean isCloserToAtom2D(MolAtom atom, double x, double y,
                                            double[] mindst, CTransform3D dxy) {
        double d = distanceToAtom2D(atom, x, y, dxy);

        if (d < mindst[0]) {
            mindst[0] = d;

            return true;
        } else {
            return false;
        }
    }

    private static boolean isCloserToAtom3D(MolAtom atom, double x, double y,
                                            double z, double[] mindst) {
        double d = distanceToAtom3D(atom, x, y, z);

        if (d < mindst[0]) {
            mindst[0] = d;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Measures the perpendicular distance from (x, y) to the transformed bond, counted only when
     * the projection falls strictly between the ends. For example, ends (0,0) and (2,0) with the
     * point (1,0.3) give projection 1 and distance 0.3, which is accepted and stored if mindst was
     * larger.
     */
    private static boolean isNearBondLine2D(MolAtom o1, MolAtom o2, double x,
                                            double y, double[] mindst, double factor, CTransform3D dxy) {
        DPoint3 p1 = o1.getLocation();
        DPoint3 p2 = o2.getLocation();

        dxy.transform(p1);
        dxy.transform(p2);

        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        double maxlen = Math.sqrt(dx * dx + dy * dy);

        // A zero-length bond falls back to the distance from its first atom.
        if (maxlen < 1.0E-8) {
            return isCloserToAtom2D(o1, x, y, mindst, dxy);
        }

        // for long bonds, points too far from the second atom are not near the bond
        double ddx = p2.x - x;
        double ddy = p2.y - y;
        double mlen2 = Math.sqrt(ddx * ddx + ddy * ddy);

        if (maxlen >= 1.54D && mlen2 > maxlen * factor) return false;

        double d = ((x - p1.x) * dx + (y - p1.y) * dy) / maxlen;

        if (d > 0.0D && d < maxlen) {
            d = (dy * (x - p1.x) - dx * (y - p1.y)) / maxlen;

            if (d < 0.0D) {
                d = -d;
            }

            if (d < mindst[0]) {
                mindst[0] = d;

                return true;
            }
        }

        return false;
    }

    /**
     * 3D form: the distance to the line comes from the cross product of the bond and offset
     * vectors divided by the bond length. The far-end test applies at every bond length.
     */
    private static boolean isNearBondLine3D(MolAtom o1, MolAtom o2, double x,
                                            double y, double z, double[] mindst, double factor) {
        final double dx = o2.getX() - o1.getX();
        final double dy = o2.getY() - o1.getY();
        final double dz = o2.getZ() - o1.getZ();

        double maxlen = Math.sqrt(dx * dx + dy * dy);

        if (maxlen < 1.0E-8) {
            return isCloserToAtom3D(o1, x, y, z, mindst);
        }

        // points too far from the second atom are not near the bond
        double ddx = o2.getX() - x;
        double ddy = o2.getY() - y;
        double mlen2 = Math.sqrt(ddx * ddx + ddy * ddy);

        if (mlen2 > maxlen * factor) return false;

        double dx0 = x - o1.getX();
        double dy0 = y - o1.getY();
        double dz0 = z - o1.getZ();
        double d = (dx * dx0 + dy * dy0 + dz * dz0) / maxlen;

        if (d > 0.0D && d < maxlen) {

            double x1 = (dy * dz0 - dz * dy0) / maxlen;
            double y1 = (dz * dx0 - dx * dz0) / maxlen;
            double z1 = (dx * dy0 - dy * dx0) / maxlen;
            d = Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1);

            if (d < mindst[0]) {
                mindst[0] = d;

                return true;
            }
        }

        return false;
    }

    /**
     * The point is expected to be already transformed; only the atom's location is transformed
     * here.
     */
    private static double distanceToAtom2D(MolAtom atom, double x, double y,
                                           CTransform3D dxy) {
        DPoint3 p0 = atom.getLocation();

        dxy.transform(p0);

        double dx = p0.x - x;
        double dy = p0.y - y;

        return Math.sqrt(dx * dx + dy * dy);
    }

    private static double distanceToAtom3D(MolAtom atom, double x, double y,
                                           double z) {
        double dx = atom.getX() - x;
        double dy = atom.getY() - y;
        double dz = atom.getZ() - z;

        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    // Whether the atom can take part in a new bond.
    public static boolean canBeBound(MolAtom f) {
        if (f instanceof SgroupAtom) {
            return ((SgroupAtom) f).getSgroup().getFreeLegalAttachAtoms().length != 0;
        } else if (f.getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT) {
            return f.getBondCount() == 0;
        } else {
            return true;
        }
    }

    /**
     * An sgroup atom accepts f only if f's bond count does not exceed its free legal attach atoms;
     * for example, two bonds need two free atoms. A null f or a non-sgroup atom always passes.
     */
    static boolean canAttachToSgroup(MolAtom sg, MolAtom f) {
        if (f != null && sg instanceof SgroupAtom) {
            MolAtom[] free =
                    ((SgroupAtom) sg).getSgroup().getFreeLegalAttachAtoms();

            if (f.getBondCount() > free.length) {
                return false;
            }
        }

        return true;
    }

    /**
     * A first atom that is not an sgroup atom always passes. An sgroup atom needs a free attach
     * atom; then a second sgroup atom also needs one, while a plain second atom needs implicit
     * hydrogens.
     */
    static boolean canMergeSgroupAtom(MolAtom first, MolAtom second) {
        if (second == null || !(first instanceof SgroupAtom)) {
            return true;
        }else {
            if (((SgroupAtom) first).getSgroup().getFreeLegalAttachAtoms().length == 0) {
                return false;
            }else{ //first is an Sgroup atom
                if (second instanceof SgroupAtom){
                    return ((SgroupAtom) second).getSgroup().getFreeLegalAttachAtoms().length > 0;
                }else{
                    return second.getImplicitHcount() > 0;
                }
            }
        }
    }

    /**
     * True when a plain atom with several bonds meets an sgroup atom that has exactly one free
     * attach atom.
     */
    static boolean isSgroupSingleAttach(MolAtom sg, MolAtom f) {

        if (f.getBondCount() > 1 &&
                !(f instanceof SgroupAtom) &&
                sg instanceof SgroupAtom) {

            MolAtom[] free =
                    ((SgroupAtom) sg).getSgroup().getFreeLegalAttachAtoms();
            return free.length == 1;
        }

        return false;
    }

    /**
     * True when the sgroup atom has exactly one free attach atom and the other atom has exactly
     * one bond.
     */
    static boolean isSgroupTerminalAttach(MolAtom sg, MolAtom joinFragment) {
        if (sg instanceof SgroupAtom) {
            MolAtom[] free =
                    ((SgroupAtom) sg).getSgroup().getFreeLegalAttachAtoms();

            if (joinFragment.getBondCount() == 1) {
                return free.length == 1;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Sgroup atoms are joinable only when the fragment is a single bond and they can take a bond;
     * any other atom is joinable unless it is a skipped hydrogen.
     */
    private boolean isAtomJoinable(MolAtom atom, MoleculeGraph fragment) {
        if (atom instanceof SgroupAtom) {
            return fragment.isBond() && canBeBound(atom);
        }

        return !isSkippedHydrogen(atom);
    }

    /**
     * Returns the bond whose line lies nearest to (x, y) within mindst, skipping bonds with a
     * hydrogen end under SKIP_H. Factor 1.0 rejects points farther from the second end than one
     * bond length.
     */
    private static MolBond findNearestBond(MolBond[] bonds, double x, double y, double[] mindst, CTransform3D dxy,
                                           int flags) {
        MolBond b = null;

        for (int i = 0; i < bonds.length; ++i) {
            MolBond bond = bonds[i];
            MolAtom a1 = bond.getAtom1();
            MolAtom a2 = bond.getAtom2();

            if ((flags & SKIP_H) != 0) {
                if (a1.getAtno() == 1 || a2.getAtno() == 1) continue;
            }

            boolean c = isNearBondLine2D(a1, a2, x, y, mindst, 1.0, dxy);

            if (c) {
                b = bond;
            }
        }

        return b;
    }

    /**
     * Public form with its own distance limit and no hydrogen skipping.
     */
    public static MolBond findNearBond(MolBond[] bonds, double x, double y, double maxdist, CTransform3D dxy) {
        double[] mindst = new double[1];
        mindst[0] = maxdist;

        return findNearestBond(bonds, x, y, mindst, dxy, 0);
    }
}
