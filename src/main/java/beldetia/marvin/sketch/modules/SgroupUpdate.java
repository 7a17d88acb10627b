/*
 * Fits S-group membership to the geometry of its brackets and widens partial selections so that
 * whole S-groups are covered. Content fitting works in two steps: bonds that cross a bracket yield
 * an "inside" list of atoms to start from and an "endpoint" list of atoms that stop growth, then
 * growSgroupAtoms flood-fills from the inside list until it reaches those endpoints. The two lists
 * are created by the caller and filled in place by each helper. The selection methods first
 * enlarge the selection graph, either to whole fragments or to what a generated bracket encloses,
 * then collect the S-groups still only partly selected and select their brackets.
 */
package beldetia.marvin.sketch.modules;

import beldetia.core.util.GeomUtil;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SgroupUpdate {

    /**
     * The class holds only static helpers, so it has no instances.
     */
    private SgroupUpdate() {
    }

    // Collects the S-groups lying inside the selection but not totally selected, and selects their brackets.
    private static ArrayList collectPartlySelectedSgroups(MoleculeGraph graph, MSelectionDocument document, Molecule struc) {
        int n = struc.getSgroupCount();
        // Created lazily, so the method returns null, not an empty list, when no S-group
        // qualifies; callers must check for null.
        ArrayList partlySelectedSgroups = null;
        for (int i = 0; i < n; ++i) {
            Sgroup sgroup = struc.getSgroup(i);
            MoleculeGraph sgroupGraph = sgroup.getSgroupGraph();
            if (graph.contains(sgroupGraph) && !sgroupGraph.contains(graph) && !sgroup.isTotalSelected(graph)) {
                if (null == partlySelectedSgroups) {
                    partlySelectedSgroups = new ArrayList();
                }
                partlySelectedSgroups.add(sgroup);
                int nBrackets = sgroup.getBracketCount();
                if (0 != nBrackets) {
                    ArrayList brackets = sgroup.getBrackets();
                    for (int j = 0; j < brackets.size(); ++j) {
                        // Each bracket is added to the selection document as well as flagged, so
                        // it becomes part of what is selected.
                        document.addObject((MObject) brackets.get(j));
                        ((MBracket) brackets.get(j)).setSelected(true);
                    }
                }
            }
        }
        return partlySelectedSgroups;
    }

    static public ArrayList extendSgroupSelectionToWholeFragments(MoleculeGraph graph, MSelectionDocument document, Molecule struc) {
        MoleculeGraph allGraph = struc.getGraphUnion();
        // The bound is read again on every pass, so any atoms that findFrag adds to graph are
        // visited as well.
        for (int i = 0; i < graph.getAtomCount(); ++i) {
            int idx = allGraph.indexOf(graph.getAtom(i));
            allGraph.findFrag(idx, graph);
        }
        return SgroupUpdate.collectPartlySelectedSgroups(graph, document, struc);
    }

    public static ArrayList extendSgroupSelectionToSubgraph(MoleculeGraph graph, MSelectionDocument document, Molecule struc) {
        Sgroup dummySgroup = new Sgroup(null, 12);
        // The cast throws ClassCastException unless graph is a SelectionMolecule.
        dummySgroup.setSgroupGraph((SelectionMolecule) graph);
        CleanUtil.generateBracketCoords(dummySgroup, 12, false);
        
        // With searchForSelected false, atoms that growth reaches go in through Sgroup.add on the
        // dummy rather than being re-parented in struc; the change flag returned here is ignored.
        SgroupUpdate.adjustSingleBracketSgroup(struc, dummySgroup, false);
        return SgroupUpdate.collectPartlySelectedSgroups(graph, document, struc);
    }
    
    public static boolean isSgroupToExtendToWholeFragments(int type) {
        // These type codes do not overlap with the ones in isSgroupToExtendToSubgraph, so at most
        // one extension path applies to any type.
        return type == 3 || type == 4 || type == 13 || type == 9 || type == 8;
    }
    
    public static boolean isSgroupToExtendToSubgraph(int type) {
        return type == 1 || type == 12;
    }

    // Detaches every atom of the molecule from the S-group.
    private static void detachAtomsFromSgroup(Molecule struc, Sgroup sgroup) {
        for (int i = 0; i < struc.getAtomCount(); ++i) {
            MolAtom matom = struc.getAtom(i);
            struc.setSgroupParent(matom, sgroup, false);
        }
    }
    
    private static void growSgroupAtoms(Molecule struc, Sgroup sgroup, List queue, List endpoints, boolean searchForSelected) {
        // Growth needs at least one endpoint; with an empty endpoint list nothing is added at all,
        // even when the queue holds atoms.
        while (!(queue.isEmpty()) && (endpoints.size() > 0)) {
            // Taking the last element makes this a depth-first walk.
            MolAtom matom = (MolAtom) queue.remove(queue.size() - 1);
            // An endpoint is neither added nor expanded, so it marks the border the walk may not
            // cross.
            if (!endpoints.contains(matom)) {
                if (!sgroup.hasAtom(matom)) {
                    if (searchForSelected) {
                        struc.setSgroupParent(matom, sgroup, true);
                    } else {
                        sgroup.add(matom);
                    }
                }
                MolAtom[] ligands = matom.getLigands();
                for (int i = 0; i < ligands.length; ++i) {
                    // Members are never queued, and each expanded atom becomes a member, so an
                    // atom is not walked twice.
                    if (!queue.contains(ligands[i]) && !sgroup.hasAtom(ligands[i])) {
                        queue.add(ligands[i]);
                    }
                }
            }
        }
    }
    
    private static boolean findPathThroughAtoms(MolAtom startAtom, MolAtom endAtom, List acceptableAtoms, List queue, List endpoints) {
        MolAtom[] ligands = startAtom.getLigands();
        
        List stack = new ArrayList();
        for (int i = 0; i < ligands.length; ++i) {
            // Skipping endAtom in the first step stops the bond itself from counting as the path.
            if (ligands[i] != endAtom) {
                stack.add(ligands[i]);
            }
        }

        List visitedAtoms = new ArrayList();
        visitedAtoms.add(startAtom);
        boolean isIngroup = false;
        
        while (!stack.isEmpty() && !isIngroup) {
            MolAtom current = (MolAtom) stack.remove(stack.size() - 1);
            visitedAtoms.add(current);
            // The search ends at the first atom that belongs to another crossing bond; endAtom can
            // still be passed through later by another route.
            isIngroup = ((current != endAtom) && acceptableAtoms.contains(current));
            
            if (!isIngroup) {
                ligands = current.getLigands();
                for (int j = 0; j < ligands.length; ++j) {
                    if (!visitedAtoms.contains(ligands[j])) {
                        stack.add(ligands[j]);
                    }
                }
            }
        }
        
        // Example: for bonds X–C1 and C2–Y crossing two brackets, a search from C1 reaches C2, so
        // C1 and C2 are queued as inside atoms and X becomes an endpoint.
        if (isIngroup) {
            queue.addAll(visitedAtoms);
            endpoints.add(endAtom);
        }
        
        return isIngroup;
    }
    
    private static void classifyBondAtomsBySide(MolBond currentBond, List brackets, MolBond[][] crossingBonds, List in, List out) {
        DPoint3 c1, c2, brC1, brC2;
        
        int sgroupIdx = -1;
        // Finds the first bracket whose crossing bonds include currentBond; only bonds taken from
        // crossingBonds are passed in, so a match exists.
        for (int i = 0; i < crossingBonds.length && sgroupIdx == -1; ++i) {
            for (int j = 0; j < crossingBonds[i].length && sgroupIdx == -1; ++j) {
                if (crossingBonds[i][j] == currentBond) {
                    sgroupIdx = i;
                }
            }
        }
        
        MBracket bracket = (MBracket) brackets.get(sgroupIdx);
        brC1 = bracket.getPoint(0).getLocation();
        brC2 = bracket.getPoint(3).getLocation();
        
        // Each other bracket that has crossing bonds casts a vote when both of its tested points
        // lie strictly on one side of this bracket's line; mixed or zero results do not vote.
        int side = 0;
        for (int i = 0; i < brackets.size(); ++i) {
            if (sgroupIdx != i) {
                if (0 != crossingBonds[i].length) {
                    bracket = (MBracket) brackets.get(i);
                    c1 = bracket.getPoint(0).getLocation();
                    c2 = bracket.getPoint(1).getLocation();
                    int s1 = GeomUtil.side(brC1, brC2, c1);
                    int s2 = GeomUtil.side(brC1, brC2, c2);
                    if (s1 > 0 && s2 > 0) {
                        side--;
                    } else if (s1 < 0 && s2 < 0) {
                        side++;
                    }
                }
            }
        }
        // A tie of zero counts as 1, so a bracket with no voting neighbours still yields a side.
        side = (side < 0) ? -1 : 1;

        MolAtom a1 = currentBond.getAtom1();
        MolAtom a2 = currentBond.getAtom2();
        c1 = a1.getLocation();
        // The inside atom is the one on the side where the other brackets lie. Example: if the
        // other brackets give positive side values, then side is -1, so an a1 with a positive side
        // makes the product negative and a1 goes in.
        if (side * GeomUtil.side(brC1, brC2, c1) < 0) {
            in.add(a1);
            out.add(a2);
        } else {
            in.add(a2);
            out.add(a1);
        }
    }
    
    private static boolean isAtomOnInnerSide(MBracket bracket, MolAtom atom) {
        DPoint3 c1 = bracket.getPoint(0).getLocation();
        DPoint3 c2 = bracket.getPoint(3).getLocation();
        DPoint3 inner = bracket.getPoint(2).getLocation();
        DPoint3 atomLoc = atom.getLocation();
        // Point 2 marks the inner side; an atom lying exactly on the line gives zero and counts as
        // not inner.
        return GeomUtil.side(c1, c2, inner) * GeomUtil.side(c1, c2, atomLoc) > 0;
    }
    
    private static void classifyCrossingBondAtoms(Sgroup sgroup, MolBond[][] crossingBonds, List in, List out) {
        MolBond bond;
        MolAtom a1, a2;
        
        // Holds the atoms of every crossing bond, used as targets for the path search; an atom may
        // appear more than once.
        List crossingAtoms = new ArrayList();
        for (int i = 0; i < crossingBonds.length; ++i) {
            for (int j = 0; j < crossingBonds[i].length; ++j) {
                bond = crossingBonds[i][j];
                crossingAtoms.add(bond.getAtom1());
                crossingAtoms.add(bond.getAtom2());
            }
        }
        
        for (int i = 0; i < crossingBonds.length; ++i) {
            for (int j = 0; j < crossingBonds[i].length; ++j) {
                bond = crossingBonds[i][j];
                
                a1 = bond.getAtom1();
                a2 = bond.getAtom2();

                // If one atom is already known to be inside, its partner on this bond is the
                // outside endpoint.
                if (in.contains(a1) && !out.contains(a2)) {
                    out.add(a2);
                } else if (in.contains(a2) && !out.contains(a1)) {
                    out.add(a1);
                } else {
                    // Swapping makes the search start from the atom that is already a member.
                    if (sgroup.hasAtom(a2) && !sgroup.hasAtom(a1)) {
                        MolAtom tmp = a1;
                        a1 = a2;
                        a2 = tmp;
                    }
                    // Topology comes first: try a path from either atom to another crossing bond,
                    // and fall back to bracket geometry only when both searches fail.
                    if (!findPathThroughAtoms(a1, a2, crossingAtoms, in, out)) {
                        if (!findPathThroughAtoms(a2, a1, crossingAtoms, in, out)) {
                            classifyBondAtomsBySide(bond, sgroup.getBrackets(), crossingBonds, in, out);
                        }
                    }
                }
            }
        }
    }
    
    private static void collectBracketCrossingAtoms(Molecule struc, Sgroup sgroup, List queue, List endpoints) {

        List brackets = sgroup.getBrackets();
        MolBond[][] crossingBonds = new MolBond[brackets.size()][];
        int nCrossingBonds = 0;
        for (int i = 0; i < brackets.size(); ++i) {
            MBracket bracket = (MBracket) brackets.get(i);
            DPoint3 p1 = bracket.getPoint(0).getLocation();
            DPoint3 p2 = bracket.getPoint(3).getLocation();
            // The crossing bonds for each bracket are found along the segment from its point 0 to
            // its point 3.
            crossingBonds[i] = GeomUtil.getCrossingBonds(struc.getBondArray(), p1, p2, true);
            nCrossingBonds += crossingBonds[i].length;
        }
        // With no crossing bonds both lists stay empty, so later growth adds nothing.
        if (nCrossingBonds == 0) {
            return;
        }
        // A single crossing bond has no other bond to find a path to, so the bracket's inner side
        // decides; the search loop ends because exactly one bracket has a bond.
        if (nCrossingBonds == 1) {
            int idx = 0;
            while (crossingBonds[idx].length == 0) {
                ++idx;
            }
            MolBond bond = crossingBonds[idx][0];
            
            MolAtom a1 = bond.getAtom1();
            MolAtom a2 = bond.getAtom2();
            if (isAtomOnInnerSide((MBracket) brackets.get(idx), a1)) {
                queue.add(a1);
                endpoints.add(a2);
            } else {
                endpoints.add(a1);
                queue.add(a2);
            }

            return;
        }
        
        classifyCrossingBondAtoms(sgroup, crossingBonds, queue, endpoints);
    }
    
    private static boolean adjustMultiBracketSgroup(Molecule struc, Sgroup sgroup) throws IllegalArgumentException {
        ArrayList brackets = sgroup.getBrackets();
        // Brackets with orientation 5 are rejected before any membership change is made.
        for (MBracket bracket : (ArrayList<MBracket>) brackets) {
            if (bracket.getBracketOrientation() == 5) {
                throw new IllegalArgumentException("Illegal brackets: double S-group bracket where should be single.");
            }
        }
        
        MolAtom[] originalAtoms = sgroup.getAtomArray();

        ArrayList topAtoms = new ArrayList();
        ArrayList bottomAtoms = new ArrayList();

        collectBracketCrossingAtoms(struc, sgroup, topAtoms, bottomAtoms);
        
        // Every atom is detached first, so after regrowth only atoms reached from the inside atoms
        // remain members.
        SgroupUpdate.detachAtomsFromSgroup(struc, sgroup);
        SgroupUpdate.growSgroupAtoms(struc, sgroup, topAtoms, bottomAtoms, true);
        
        MolAtom[] adjustedAtoms = sgroup.getAtomArray();
        // Returns true when membership changed. Example: {A,B} to {A,C} has the same length but
        // fails containsAll, giving true, while {A,B} to {B,A} gives false.
        return originalAtoms.length != adjustedAtoms.length || !Arrays.asList(originalAtoms).containsAll(Arrays.asList(adjustedAtoms));
    }

    private static void assignAtomsInsideBracket(Molecule struc, MBracket bracket, Sgroup sgroup) {
        for (int i = 0; i < struc.getAtomCount(); ++i) {
            MolAtom matom = struc.getAtom(i);
            DPoint3 loc = matom.getLocation();
            // Only x and y are tested, so afterwards membership matches the bracket's 2D
            // enclosure.
            if (bracket.enclosesPoint(loc.x, loc.y) && !sgroup.hasAtom(matom)) {
                struc.setSgroupParent(matom, sgroup, true);
            } else if (!bracket.enclosesPoint(loc.x, loc.y) && sgroup.hasAtom(matom)) {
                struc.setSgroupParent(matom, sgroup, false);
            }
        }
    }
    
    private static boolean adjustSingleBracketSgroup(Molecule struc, Sgroup sgroup, boolean searchForSelected) throws IllegalArgumentException {
        ArrayList brackets = sgroup.getBrackets();
        // There must be at least one bracket; the public entry point checks this before calling.
        MBracket bracket = (MBracket) brackets.get(0);
        if (bracket.getBracketOrientation() == 4) {
            throw new IllegalArgumentException("Illegal brackets: no pair for a single bracket.");
        }
        
        MolAtom[] originalAtoms = sgroup.getAtomArray();
        if (searchForSelected) {
            assignAtomsInsideBracket(struc, bracket, sgroup);
        }
        
        // Bonds are collected against both the outer segment (points 0 to 3) and the inner segment
        // (points 1 to 2).
        MolBond[] crossingBonds = GeomUtil.getCrossingBonds(struc.getBondArray(), bracket.getPoint(0).getLocation(), bracket.getPoint(3).getLocation(), true);
        MolBond[] crossingBondsInner = GeomUtil.getCrossingBonds(struc.getBondArray(), bracket.getPoint(1).getLocation(), bracket.getPoint(2).getLocation(), true);
        
        List endpoints = new ArrayList();
        // The atom of each crossing bond that is not a member becomes an endpoint; when neither
        // atom is a member, atom1 is used.
        for (MolBond bond : crossingBonds) {
            if (sgroup.hasAtom(bond.getAtom1())) {
                endpoints.add(bond.getAtom2());
            } else {
                endpoints.add(bond.getAtom1());
            }
        }
        for (MolBond bond : crossingBondsInner) {
            if (sgroup.hasAtom(bond.getAtom1())) {
                endpoints.add(bond.getAtom2());
            } else {
                endpoints.add(bond.getAtom1());
            }
        }
        // Growth starts from a copy of the current members, so removing from the queue leaves the
        // S-group's own array untouched.
        growSgroupAtoms(struc, sgroup, new ArrayList(Arrays.asList(sgroup.getAtomArray())), endpoints, searchForSelected);
        
        MolAtom[] adjustedAtoms = sgroup.getAtomArray();
        return originalAtoms.length != adjustedAtoms.length || !Arrays.asList(originalAtoms).containsAll(Arrays.asList(adjustedAtoms));
    }
    
    public static boolean adjustSgroupContentToBrackets(Molecule struc, Sgroup sgroup) throws IllegalArgumentException {
        int nBrackets = sgroup.getBracketCount();
        // Without brackets there is nothing to fit, so nothing changes and false is returned;
        // exactly one bracket takes the single-bracket path, and two or more take the
        // multi-bracket path.
        if (nBrackets == 0) {
            return false;
        } 
        if (nBrackets == 1) {
            return adjustSingleBracketSgroup(struc, sgroup, true);
        }
        return adjustMultiBracketSgroup(struc, sgroup);
    }

}
