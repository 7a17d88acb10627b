/*
 * Adds the atom and bond that a multicenter S-group needs and positions them. addMarkushBond makes
 * sure the group has a central atom, recomputes its position, and bonds a new atom to it. It then
 * moves that atom to one of six points 60 degrees apart on a circle of radius r around the center.
 * It prefers points whose segment from the center crosses a group bond, and steps away from
 * positions where another multicenter group over the same atoms already has a bond. The other
 * public methods renumber attachment point and ligand orders by shifting every order in the
 * affected range.
 */
package beldetia.marvin.sketch;

import beldetia.common.util.GeomCalc;
import beldetia.core.util.GeomUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.List;

public class GroupUtil {

    /**
     * Placement runs only when the central atom has exactly one bond after addMarkushAtom; the
     * other end of that bond is the new atom. All points lie in the center's plane and reuse cc.z.
     */
    public static void addMarkushBond(final MulticenterSgroup sgroup) {
        if (sgroup.getCentralAtom() == null) {
            sgroup.addCentralAtom();
        }
        DPoint3 cc = sgroup.recalcCentralAtom();
        addMarkushAtom(sgroup);
        if (sgroup.getCentralAtom().getBondCount() == 1) {
            MolAtom rAtom = sgroup.getCentralAtom().getBond(0).getOtherAtom(sgroup.getCentralAtom());
            float[][] directions = new float[6][];
            float r = 2.31F;
            DPoint3 direction = new DPoint3(cc.x, cc.y + r, cc.z);

            // Whenever a group atom lies within π/9 (20 degrees) of straight opposite the current
            // start direction, as measured by calculateAngle with the center as middle point, the
            // start turns by π/6 (30 degrees). Each atom is tested against the start as it stands
            // after earlier turns.
            for (int i = 0; i < sgroup.getAtomCount(); i++) {
                if (Math.abs(GeomUtil.calculateAngle(direction, cc, sgroup.getAtom(i).getLocation()) - Math.PI)
                        < Math.PI / 9) {
                    float[] v = getNextDirection(cc, direction, 1, 1, Math.PI / 6);
                    direction.x = v[0];
                    direction.y = v[1];
                }
            }
            int maxNearbyAtomCount = 0;
            int theDirection = -1;
            // Six candidates are tried, rotated 0 to 300 degrees from the start. Only those whose
            // segment crosses a group bond are scored, by the number of group atoms closer than r.
            // The first one with the highest nonzero count wins, so ties keep the earlier
            // direction.
            for (int d = 0; d < directions.length; d++) {
                directions[d] = getNextDirection(cc, direction, d, 1, Math.PI / 3);
                if (!hasCrossingBond(sgroup, directions[d])) {
                    continue;
                }
                DPoint3 anchorNeighbour = new DPoint3(directions[d][0], directions[d][1], cc.z);
                int count = countAtomsWithin(anchorNeighbour, sgroup.getSgroupGraph().getAtomArray(), r);
                if (count > maxNearbyAtomCount) {
                    maxNearbyAtomCount = count;
                    theDirection = d;
                }
            }
            // If no crossing candidate has a nearby group atom, the unrotated start is used.
            if (theDirection == -1) {
                theDirection = 0;
            }
            rAtom.setXYZ(directions[theDirection][0], directions[theDirection][1], cc.z);
            DPoint3 rLocation = rAtom.getLocation();

            // v and w are the placed position turned by +60 and -60 degrees; they pick the sense
            // in which later candidates are swept.
            float[] v = getNextDirection(cc, rLocation, 1, 1, Math.PI / 3);
            float[] w = getNextDirection(cc, rLocation, 1, -1, Math.PI / 3);

            int order = 1;
            boolean veCross = hasCrossingBond(sgroup, v);
            boolean wCross = hasCrossingBond(sgroup, w);
            int vCount = countAtomsWithin(new DPoint3(v[0], v[1], cc.z),
                    sgroup.getSgroupGraph().getAtomArray(), r);
            int wCount = countAtomsWithin(new DPoint3(w[0], w[1], cc.z),
                    sgroup.getSgroupGraph().getAtomArray(), r);
            // With both or neither crossing, the side with more group atoms nearby wins: vCount 1
            // and wCount 3 gives order -1, the sense of w. On a tie the whole parent molecule is
            // counted, and the side with fewer atoms wins. If only one side crosses, its sense is
            // taken.
            if ((wCross && veCross) || ((!wCross && !veCross))) {
                order = vCount < wCount ? -1 : 1;
                if (vCount == wCount) {
                    vCount = countAtomsWithin(new DPoint3(v[0], v[1], cc.z),
                            sgroup.getParentMolecule().getAtomArray(), r);
                    wCount = countAtomsWithin(new DPoint3(w[0], w[1], cc.z),
                            sgroup.getParentMolecule().getAtomArray(), r);
                    order = vCount > wCount ? -1 : 1;
                }
            } else {
                if (wCross) {
                    order = -1;
                }
            }


            // The new atom is stepped through the candidates, crossing ones first, while its bond
            // still coincides with a bond of another multicenter group over the same atoms. It
            // stops at the first position where it no longer does.
            directions = collectDirections(sgroup, cc, rLocation, order);
            for (int d = 0; d < directions.length; d++) {
                if (!isBondShared(sgroup, sgroup.getCentralAtom().getBond(0))) {
                    break;
                }
                rAtom.setXYZ(directions[d][0], directions[d][1], cc.z);
            }
        }
    }

    /**
     * Collects the possible directions around the center, the ones crossing
     * bonds of the group first, followed by the non-crossing ones.
     */
    private static float[][] collectDirections(final MulticenterSgroup sgroup,
                                               final DPoint3 cc,
                                               final DPoint3 direction,
                                               final int rotation) {
        float[][] unsortedDirections = new float[6][];
        List<float[]> crossing = new ArrayList<float[]>();
        List<float[]> noncrossing = new ArrayList<float[]>();
        // Direction d is the start rotated by d times 60 degrees in the given sense, so both lists
        // keep sweep order.
        for (int d = 0; d < unsortedDirections.length; d++) {
            if (!isBondShared(sgroup, sgroup.getCentralAtom().getBond(0))) {
                break;
            }
            unsortedDirections[d] = getNextDirection(cc, direction, d, rotation, Math.PI / 3);
            if (hasCrossingBond(sgroup, unsortedDirections[d])) {
                crossing.add(unsortedDirections[d]);
            } else {
                noncrossing.add(unsortedDirections[d]);
            }
        }
        // The lists are copied back into the same six-slot array, crossing directions ahead of the
        // others.
        crossing.addAll(noncrossing);
        crossing.toArray(unsortedDirections);
        return unsortedDirections;
    }

    /**
     * Tests the segment from the central atom to the candidate, at the center's z, against the
     * bonds of the group's own graph only.
     */
    private static boolean hasCrossingBond(final MulticenterSgroup sgroup, final float[] targetCenter) {
        DPoint3 cc = sgroup.getCentralAtom().getLocation();
        DPoint3 pt2 = new DPoint3(targetCenter[0], targetCenter[1], cc.z);
        MolBond[] crossingBondsIds =
                GeomUtil.getCrossingBonds(sgroup.getSgroupGraph().getBondArray(), cc, pt2, true);
        return crossingBondsIds.length > 0;
    }

    /**
     * Returns true if another multicenter group of the parent molecule has exactly the same atoms
     * and its central atom's first bond ends at the same locations as markushBond, in either atom
     * order. Positions are compared, not atom identities, within 0.001.
     */
    private static boolean isBondShared(final MulticenterSgroup sgroup, final MolBond markushBond) {
        final Molecule molecule = sgroup.getParentMolecule();
        for (int i = 0; i < molecule.getSgroupCount(); i++) {
            // 14: multicenter S-group
            if (molecule.getSgroup(i).getType() != 14) {
                continue;
            }
            MulticenterSgroup msgroup = (MulticenterSgroup) molecule.getSgroup(i);
            if (sgroup == msgroup) {
                continue;
            }
            boolean sameAtoms = hasSameAtoms(sgroup, msgroup);
            if (!sameAtoms) {
                continue;
            }
            MolBond shared = msgroup.getCentralAtom().getBond(0);
            if (isSameLocation(markushBond.getAtom1(), shared.getAtom1())
                    && isSameLocation(markushBond.getAtom2(), shared.getAtom2())
                    || (isSameLocation(markushBond.getAtom1(), shared.getAtom2())
                        && isSameLocation(markushBond.getAtom2(), shared.getAtom1()))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSameLocation(final MolAtom atom1, final MolAtom atom2) {
        return atom1.getLocation().distance(atom2.getLocation()) < 0.001;
    }

    /**
     * Equal counts, plus each atom of the first graph being found in the second, make the atom
     * sets equal.
     */
    private static boolean hasSameAtoms(final MulticenterSgroup sgroup1, final MulticenterSgroup sgroup2) {
        SelectionMolecule atomSet1 = sgroup1.getSgroupGraph();
        SelectionMolecule atomSet2 = sgroup2.getSgroupGraph();
        if (atomSet1.getAtomCount() != atomSet2.getAtomCount()) {
            return false;
        }
        for (int i = 0; i < atomSet1.getAtomCount(); i++) {
            if (atomSet2.indexOf(atomSet1.getAtom(i)) == -1) {
                return false;
            }
        }
        return true;
    }

    private static int countAtomsWithin(final DPoint3 cc, final MolAtom[] atomArray, final float r) {
        int count = 0;
        for (int i = atomArray.length - 1; i >= 0; i--) {
            DPoint3 loc = atomArray[i].getLocation();
            double d = loc.distance(cc);
            if (d < r) {
                count++;
            }
        }
        return count;
    }

    /**
     * The new atom gets no coordinates here; addMarkushBond positions it afterwards. valenceCheck
     * runs once both the atom and the bond are in the molecule.
     */
    private static void addMarkushAtom(final MulticenterSgroup sgroup) {
        Molecule mol = sgroup.getParentMolecule();
        MolAtom rAtom = new MolAtom(6); // 6 = C atom
        MolBond markushBond = createBond("markush", sgroup.getCentralAtom(), rAtom);
        mol.add(rAtom);
        mol.add(markushBond);
        mol.valenceCheck();
    }

    /**
     * Returns pt rotated about cc in the xy plane by dirId * order * theta, with order (+1 or -1)
     * choosing the sense. For example, dirId 2, order 1 and theta π/3 turn pt by 120 degrees.
     */
    public static float[] getNextDirection(DPoint3 cc, DPoint3 pt, int dirId, int order, double theta) {
        float[] line = new float[2];
        line[0] = (float) (pt.x - cc.x);
        line[1] = (float) (pt.y - cc.y);
        GeomCalc.rotateZ(line, (float) Math.sin(dirId * order * theta),
                               (float) Math.cos(dirId * order * theta));
        line[0] += cc.x;
        line[1] += cc.y;
        return line;
    }

    private static MolBond createBond(final String field, final MolAtom atom1, final MolAtom atom2) {
        MolBond b;
        if (field.equals("multicenter")) {
            b = new MolBond(atom1, atom2, 9);
        } else if (field.equals("markush")) {
            b = new MolBond(atom1, atom2);
        } else {
            b = new MolBond(atom1, atom2);
        }
        return b;
    }

    /** Shifts the attachment point orders within the given range by the correction. */
    private static void shiftAttachmentPointOrders(final int vacantPosition,
                                             final int movedPosition, final int correction,
                                             final MoleculeGraph mol) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            final MolAtom atom = mol.getAtom(i);
            final int j = atom.getRgroupAttachmentPointOrder();
            // Only R-group attachment point atoms are renumbered, and both range ends are
            // inclusive.
            if (atom.getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT
                && (j >= vacantPosition && j <= movedPosition)) {
                atom.setRgroupAttachmentPointOrder(j + correction);
            }
        }
    }

    /**
     * An order of 0 removes the attachment point from its graph. Otherwise the orders between the
     * old and new values move one step to fill the gap. Moving 2 to 4 turns 3 and 4 into 2 and 3;
     * the point itself is shifted too, then set to 4.
     */
    public static void changeAttachmentPointOrder(final MolAtom attachmentPoint, final int newOrder) {
        if (newOrder == 0) {
            MoleculeGraph graph = attachmentPoint.getParent();
            if (graph != null) {
                graph.removeAtom(attachmentPoint);
            }
        } else {
            final int oldValue = attachmentPoint.getRgroupAttachmentPointOrder();
            shiftAttachmentPointOrders(oldValue < newOrder ? oldValue : newOrder,
                oldValue < newOrder ? newOrder : oldValue,
                oldValue < newOrder ? -1 : 1,
                attachmentPoint.getParent());
            attachmentPoint.setRgroupAttachmentPointOrder(newOrder);
        }

    }

    /**
     * Nonpositive orders are ignored. The order of the root atom at the other end of bond is
     * moved, and the orders in between shift by one to make room.
     */
    public static void changeLigandOrder(MolBond bond, MolAtom star, int newligandOrder) {
        if (newligandOrder > 0) {
            MolAtom rootAtom = bond.getOtherAtom(star);
            int oldligandOrder = star.getLigandOrder(rootAtom);
            shiftLigandOrders(oldligandOrder < newligandOrder ? oldligandOrder : newligandOrder,
                    oldligandOrder < newligandOrder ? newligandOrder : oldligandOrder,
                    oldligandOrder < newligandOrder ? -1 : 1, star);
            star.setLigandOrder(newligandOrder, rootAtom);
        }
    }


    /**
     * Moving down shifts the orders in (first, last] and moving up shifts those in [first, last),
     * so the moved ligand is skipped: moving 1 to 3 turns 2 and 3 into 1 and 2. Nothing changes
     * unless star is an R-group atom.
     */
    private static void shiftLigandOrders(final int firstPointIdx, final int lastPointIdx, final int increment, final MolAtom star) {
        if (increment < 0) {
            for (int i = 0; i < star.getBondCount(); i++) {
                int n = star.getLigandOrder(star.getLigand(i));
                if (star.getAtno() == MolAtom.RGROUP && n > firstPointIdx && n <= lastPointIdx) {
                    star.setLigandOrder(n + increment, star.getLigand(i));
                }
            }
        } else {
            for (int i = star.getBondCount() - 1; i >= 0; i--) {
                int n = star.getLigandOrder(star.getLigand(i));
                if (star.getAtno() == MolAtom.RGROUP && n >= firstPointIdx && n < lastPointIdx) {
                    star.setLigandOrder(n + increment, star.getLigand(i));
                }
            }
        }
    }
}
