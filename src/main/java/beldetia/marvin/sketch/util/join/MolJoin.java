package beldetia.marvin.sketch.util.join;

import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.marvin.sketch.modules.SgroupUpdate;
import beldetia.struc.CTransform3D;
import beldetia.struc.MDocument;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SgroupBracketGenerator;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.struc.sgroup.SuperatomSgroupUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Joins a molecular graph to a base graph at the join points computed by a
 * {@link JoinPointsCalculator}. After the join, S-group membership of the join atoms
 * is updated, aromaticity is fixed if needed and valence / query property checks are run.</p>
 *
 * @see JoinPointsCalculator
 * @see JoinPointMerger
 **/
public class MolJoin implements Serializable {


    /**
     * Commands passed on to JoinPointsCalculator; the two-graph constructor uses CMD_SUM.
     */
    private static final long serialVersionUID = 1880834186820654343L;
    static final int CMD_SUM = 0;
    static final int CMD_MIN = 1;
    
    private JoinPointsCalculator joinCalculator = null;
    
    //graph to be joined
    private MoleculeGraph attachGraph = null;
    //graph which is updated through the join
    private MoleculeGraph baseGraph = null;
    
    public MolJoin(MoleculeGraph g1, MoleculeGraph g2, double primDist, double secDist, MolAtom hintBaseAtom, CTransform3D rotMx) {
        this(g1, g2, primDist, secDist, hintBaseAtom, rotMx, CMD_SUM);
    }
     
    public MolJoin(MoleculeGraph g1, MoleculeGraph g2, double primDist, double secDist, MolAtom hintBaseAtom, CTransform3D rotMx, int bondCmd) {
        baseGraph = g1;
        attachGraph = g2;
        // Join points are computed once, here, from the graphs as they stand at construction;
        // join() and the getters reuse this calculator.
        joinCalculator = new JoinPointsCalculator(g1, g2, primDist, secDist, hintBaseAtom, rotMx, bondCmd);
    }
    
    /**
     * Merges the join points and returns the atoms collected by the merger.
     */ 
    private List<MolAtom> collectJoinPoints(SelectionMolecule acceptor, MoleculeGraph donor, JoinPointFilter...filters) {
        JoinPointMerger joinMerger = new JoinPointMerger(acceptor, donor, joinCalculator, baseGraph, attachGraph, filters);
        //main join method
        joinMerger.mergeJoinPoints();
        // The collected atoms are the join atoms; an empty list means the merger joined nothing.
        return joinMerger.getCollectedAtoms();
    }

    /**
     * Recursively adds the atoms connected to the given atom (not through bracket
     * crossing bonds) to the sgroup and its parent sgroups.
     * @param atom atom at join point being part of sgroup
     * @param fragmentGraph molecule in which join was done
     * @param sgBase sgroup to extend
     */
    private void attachAtomsToSgroup(MolAtom atom, MoleculeGraph fragmentGraph, Sgroup sgBase) {
        // Only bonds that do not cross a bracket of sgBase are followed, so the walk stays on the
        // sgroup's side.
        for (int ii = 0; ii < atom.getBondCount(); ii++) {
            MolBond b = atom.getBond(ii);
            if (!sgBase.isBracketCrossingBond(b)) {
                MolAtom nextAtom = atom == b.getAtom1() ? b.getAtom2() : b.getAtom1();
                if (nextAtom instanceof SgroupAtom) {
                    sgBase.addChildSgroup(((SgroupAtom)nextAtom).getSgroup());
                }
                
                // Atoms already in an sgroup, including ones added earlier in this walk, are
                // skipped; this also ends the recursion on rings. Recursion depth grows with the
                // length of the chain reached.
                if (((Molecule)fragmentGraph).findSgroupContaining(nextAtom) == null) {
                    ((Molecule)fragmentGraph).setSgroupParent(nextAtom, sgBase, true);
                    Sgroup sgParent = sgBase;
                    // Every ancestor of sgBase also gets the atom, so nested sgroups stay
                    // consistent.
                    while ((sgParent = sgParent.getParentSgroup()) != null) {
                        ((Molecule)fragmentGraph).setSgroupParent(nextAtom, sgParent, true);
                    }
                    // Recursion continues with sgBase, not with the last ancestor reached.
                    attachAtomsToSgroup(nextAtom, fragmentGraph, sgBase);
                }
            }
        }
    }
    
    /**
     * Does nothing when the join atom is in no sgroup or when flags has the bit of value 2 set.
     */
    private void assignSgroupToJoinAtom(MolAtom atom, MoleculeGraph fragmentGraph, Sgroup sgBase, int flags) {
        if (sgBase == null || hasFlag(flags)) {
            return;
        }
        // sgroups of type 2 and the extendable ones take over the atoms connected to the join atom
        if (SgroupUpdate.isSgroupToExtendToSubgraph(sgBase.getType()) || SgroupUpdate.isSgroupToExtendToWholeFragments(sgBase.getType()) || sgBase
                                                                             .getType() == 2) {
            attachAtomsToSgroup(atom, fragmentGraph, sgBase);
            if (SgroupUpdate.isSgroupToExtendToWholeFragments(sgBase.getType())) {
                // Brackets are regenerated with the type of the first existing bracket, as the
                // sgroup now spans more atoms.
                SgroupBracketGenerator.generateBracketCoords(sgBase, ((MBracket) sgBase.getBrackets().get(0)).getType());
            }
        }else if (sgBase.getType() == 0) {
            // For the super atom sgroup the attachment point and the bonds
            // joined to sgroup have to be logged into the Sgroup object
            SuperatomSgroup sup = (SuperatomSgroup)sgBase;
            // Type 0 is handled as a superatom sgroup. Only bonds that belong to attachGraph are
            // logged as crossing bonds.
            atom.setAttachParentSgroup(sup);
            for (int bi = atom.getBondCount(); bi-- > 0;){
                MolBond bond = atom.getBond(bi);
                if(!attachGraph.contains(bond)){
                    continue;
                }
                // A true result throws; crossing bonds added by earlier iterations of this loop
                // stay added.
                if (SuperatomSgroupUtil.checkCrossingBondType(atom, sup, bond.getType())) {
                    throw new IllegalStateException("The type of the given bond is not the same as the defined crossing bond type of the leaving group.");
                }
                SuperatomSgroupUtil.addCrossingBond(sup, atom, bond);
            }
        }
    }
    
    private boolean hasFlag(int flags) {
        // True when the bit of value 2 is set in flags.
        return (flags & 2) != 0;
    }
    
    /**
     * All available join points are collected and fragment set joined at these points.
         @return the joined selection, null if no join happened 
     **/

    public SelectionMolecule join(MoleculeGraph attachGraph, int flags) {
        SelectionMolecule resMol = null;
        
        // The result selection and its document must exist before join points are merged into it.
        resMol = createJoinTarget(attachGraph);
        
        MDocument d1 = baseGraph.getDocument();
        MoleculeGraph secondaryG = joinCalculator.getActiveFrag();
        //dearomatizes the joined structure afterwards if needed
        AromatizationHelper aromatizeHelper = new AromatizationHelper(attachGraph, joinCalculator, flags, baseGraph, resMol);
        
        List<MolAtom> joinAtoms = collectJoinPoints(resMol, secondaryG, new OwnMultiCenterFilter((Molecule)baseGraph));
        
        boolean noActiveJoinOccurred = false;
        // Containment is tested by document when both graphs have one, otherwise by graph. With no
        // join atoms and attachGraph already inside the base, nothing is fused.
        if (joinAtoms.size() == 0 && (d1 != null && attachGraph.getDocument() != null ? d1.contains(attachGraph.getDocument()) : baseGraph.contains(attachGraph))) {
            //in this case even fused doc is not created
            noActiveJoinOccurred = true;
        }
        
        // These counts are taken after merging; clearIfGraphChanged compares the base union
        // against their sums.
        MoleculeGraph gU = attachGraph.getGraphUnion();
        int origSecAtomCount = gU.getAtomCount();
        int origSecBondCount = gU.getBondCount();
        int origPrimAtomCount = baseGraph.getGraphUnion().getAtomCount();
        int origPrimBondCount = baseGraph.getGraphUnion().getBondCount();

        if (!noActiveJoinOccurred) {
            // The fuse comes before the sgroup lookup, which searches baseGraph.
            MDocumentHandler.fuseDoc(resMol, baseGraph);
            
            for (MolAtom ma : joinAtoms) {
                Sgroup sg = ((Molecule)baseGraph).findSmallestSgroupContaining(ma);
                assignSgroupToJoinAtom(ma, baseGraph, sg, flags);
                valenceCheckAtom(ma);
            }
            aromatizeHelper.dearomatizeIfNeeded();
            // The join atoms are checked again so the check sees the bonds left by
            // dearomatizeIfNeeded.
            valenceCheckAtoms(joinAtoms);
            checkCollectedAtoms(attachGraph, joinAtoms);
        }
        
        // Runs even when no join happened.
        updateCoordinateFlag(attachGraph);
        clearIfGraphChanged(attachGraph, origSecAtomCount, origSecBondCount, origPrimAtomCount, origPrimBondCount);

        baseGraph.valenceCheck();
        // Null whenever no join atom was collected, even if documents were fused.
        return joinAtoms.size() > 0 ? resMol : null;
    }
    
    private void clearIfGraphChanged(MoleculeGraph g1, int origSecAtomCount, int origSecBondCount, int origPrimAtomCount,
            int origPrimBondCount) {
        MoleculeGraph gMerged = baseGraph.getGraphUnion();
        // For example, 10 base atoms and 6 attached atoms need exactly 16 atoms in the union, and
        // likewise for bonds; otherwise g1 is emptied.
        if (!(gMerged.getAtomCount() == origSecAtomCount+origPrimAtomCount && gMerged.getBondCount() == origSecBondCount + origPrimBondCount)) {
            g1.removeAll();
        }
    }

    private void updateCoordinateFlag(MoleculeGraph g1) {
        MoleculeGraph gU = g1.getGraphUnion();
        for (int ii = 0; ii < gU.getBondCount(); ii++) {
            // One bond of a type other than 0 is enough to clear the property.
            if (gU.getBond(ii).getType() != 0){
                ((Molecule)baseGraph).setProperty("anyBondsFromCoords", null);
                break;
            }
        }
    }
    
    private void valenceCheckAtom(MolAtom ma) {
        // Options are installed on the parent only when its valence check is enabled; the atom is
        // checked either way.
        if (ma.getParent().isValenceCheckEnabled()) {
            ma.getParent().setValenceCheckOptions(createValenceCheckOptions());
        }
        ma.valenceCheck();
    }
    
    private void checkCollectedAtoms(MoleculeGraph af, List<MolAtom> collectedAtoms) {
        // All atoms of the attached union are scanned, not just the join atoms.
        List<MolAtom> rAtoms = collectRAtoms(collectedAtoms, af.getGraphUnion());
        qpropCheckAtoms(rAtoms);
    }

    private void valenceCheckAtoms(List<MolAtom> joinAtoms) {
        for (MolAtom ma : joinAtoms) {
            valenceCheckAtom(ma);
        }
    }

    private void qpropCheckAtoms(List<MolAtom> rAtoms) {
        for (MolAtom ma : rAtoms) {
            ma.qpropCheck();
        }
    }
    
    private List<MolAtom> collectRAtoms(List<MolAtom> joinAtoms, MoleculeGraph totalUnion) {
        // collects atoms with an "R" or "r" query property that are not join atoms
        List<MolAtom> result = new ArrayList<MolAtom>();
        // Scans from the last index, so the result is in reverse index order.
        for (int ii = totalUnion.getAtomCount() - 1; ii >= 0; ii--) {
            MolAtom ma = totalUnion.getAtom(ii);
            if ((ma.getQProp("R") != null || ma.getQProp("r") != null) && 
                          !joinAtoms.contains(ma)) {
                result.add(ma);
            }
        }
        return result;
    }


    /**
     * Creates the temporary join result molecule and fuses the document of the given graph into it.
     **/
    private SelectionMolecule createJoinTarget(MoleculeGraph mg) {
        // A Molecule creates its own selection type; any other graph gets a plain
        // SelectionMolecule.
        SelectionMolecule resMol = newSelectionCopy(mg);
        ensureDocuments(mg.getDocument(), resMol);
        MDocumentHandler.fuseDoc(mg, resMol);
        return resMol;
    }

    /**
     * Creates the missing documents of the base graph and the result molecule
     * if the parent document exists.
         @param parentDoc
         @param resMol 
     **/
    private void ensureDocuments(MDocument parentDoc, SelectionMolecule resMol) {
        // Documents are created only when the attached graph has one, and only where missing, so
        // fuseDoc finds documents on both sides.
        if (parentDoc != null) {
            if (baseGraph.getDocument() == null) {
                new MDocument(baseGraph);
            }
            if (resMol.getDocument() == null) {
                new MSelectionDocument(resMol);
            }
        }
    }

    private SelectionMolecule newSelectionCopy(MoleculeGraph mg) {
        SelectionMolecule resMol;
        if (mg instanceof Molecule) {
            resMol = ((Molecule)mg).newSelectionMolecule();
        }else {
            resMol = new SelectionMolecule();
        }
        return resMol;
    }

    private ValenceCheckOptions createValenceCheckOptions() {
        ValenceCheckOptions.Builder options = new ValenceCheckOptions.Builder();
        // Local aromaticity checking is off and traditional nitrogen is allowed for join atoms.
        options.setLocalAromatiChecking(false);
        options.setTraditionalNitrogenAllowed(true);
        return options.build();
    }

    /** 
     * Checks whether the given atom is a join point.
         @param ma
         @return true if the atom is a join point
     **/
    public boolean isJoin(MolAtom ma) {
        return joinCalculator.isJoin(ma);
    }
    
    /**
     * get all available primary join points
     * @return list of primary join points
     */
    public List<MolAtom> getPrimaryJoinPoints(JoinPointFilter...filters) {
        return joinCalculator.getPrimaryJoins(filters);
    }
    
    public List<MolAtom> getSecondaryJoinPoints(JoinPointFilter...filters) {
        return joinCalculator.getSecondaryJoins(filters);
    }

}
