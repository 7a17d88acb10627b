/*
 * Finds where a guest fragment should attach to a host fragment, and moves a copy of the guest
 * into place. The constructor runs computeJoins, which picks one or two primary host/guest atom
 * pairs by 2D distance under the given transform. It then transforms a clone of the guest with a
 * BondMerger built from those pairs. computeSecondaryJoins then snaps further transformed guest
 * atoms onto nearby host atoms. Joins are stored as flat lists of pairs, with the host atom at an
 * even index and its guest atom at the next odd index, and both steps draw from and shrink one
 * shared candidate list, so they must run in this order.
 */
package beldetia.marvin.sketch.util.join;

import beldetia.marvin.paint.internal.util.aminoacid.AminoAcidBondContainer;
import beldetia.marvin.paint.internal.util.aminoacid.AminoAcidBondEntity;
import beldetia.marvin.paint.internal.util.aminoacid.AminoAcidBondUtil;
import beldetia.marvin.sketch.util.geometry.BondMerger;
import beldetia.marvin.sketch.util.geometry.DistanceCalculations;
import beldetia.marvin.sketch.util.topology.FragmentFinders;
import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.util.moleculeutil.MergeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * All results are computed in the constructor; the getters only read or filter them.
 */
public class JoinPointsCalculator {
    /**
     * the calculated joins between host and guest atoms
     */
    private List<MolAtom> primaryJoins;
    /**
     * transformed guest
     */
    private MoleculeGraph transformedGuest = null; //just transformed copy
    /**
     * graph union of the start fragment
     */
    private MoleculeGraph hostUnion;
    /**
     * original start fragment
     */
    private MoleculeGraph host;
    /**
     * union of merge substructures
     */
    private MoleculeGraph guestUnion;
    /**
     * Host union atoms that may still take a join. getCandidateAtoms builds the list on first use,
     * and primary and secondary joins remove atoms from it as they claim them.
     */
    private List<MolAtom> candidateAtoms = null;
    /**
     * Pairs found by computeSecondaryJoins, in the same host-then-guest layout as primaryJoins.
     * The list stays null when there is no primary join.
     */
    private List<MolAtom> secondaryJoins;

    /**
     * With no filters this returns the stored list itself, which is null when no primary join was
     * found.
     */
    public List<MolAtom> getPrimaryJoins(JoinPointFilter... filters) {
        return filterJoins(primaryJoins, filters);
    }

    public List<MolAtom> getSecondaryJoins(JoinPointFilter... filters) {
        return filterJoins(secondaryJoins, filters);
    }

    /**
     * Matches the atom in either role, host or guest, in either join list.
     */
    public boolean isJoin(MolAtom molAtom) {
        if (primaryJoins != null && primaryJoins.contains(molAtom)) {
            return true;
        }
        if (secondaryJoins != null) {
            return secondaryJoins.contains(molAtom);
        }
        return false;
    }

    public MoleculeGraph getTransformedGuest() {
        return transformedGuest;
    }

    /**
     * Walks the list two entries at a time and keeps a pair only if every filter accepts it; after
     * the first rejection the remaining filters are not asked. The list must have even length.
     * With no filters, or a null or empty list, the input is returned as it is rather than a new
     * list.
     */
    private List<MolAtom> filterJoins(List<MolAtom> joins, JoinPointFilter... filters) {
        if (filters.length <= 0 || joins == null || joins.size() <= 0) {
            return joins;
        }
        List<MolAtom> resultJoins = new ArrayList<MolAtom>();
        for (int i = 0; i < joins.size(); i += 2) {
            boolean isValid = true;
            for (int j = 0; j < filters.length && isValid; j++) {
                if (!filters[j].isValidJoin(joins.get(i), joins.get(i + 1))) {
                    isValid = false;
                }
            }
            if (isValid) {
                resultJoins.add(joins.get(i));
                resultJoins.add(joins.get(i + 1));
            }
        }
        return resultJoins;
    }


    /**
     * @return the fragment which is active after the merge from the start fragment
     */
    public MoleculeGraph getActiveFrag() {
        SelectionMolecule selFrag = new SelectionMolecule();
        if (primaryJoins != null) {
            for (int i = 0; i < primaryJoins.size(); i++) {
                // Guest atoms in primaryJoins are looked up as well, but they are skipped when
                // hostUnion does not hold them (index -1).
                int joinAtomIndex = hostUnion.indexOf(primaryJoins.get(i));
                if (joinAtomIndex >= 0) {
                    hostUnion.findFrag(joinAtomIndex, 1, selFrag);
                } //join atom from start frag
            }
            // Walks backwards so that removing an atom does not shift the indices still to visit.
            // Guest atoms are stripped only from the fragments gathered so far, before the
            // fragments of secondary join atoms are added.
            for (int i = selFrag.getAtomCount() - 1; i >= 0; i--) {
                MolAtom k = selFrag.getAtom(i);
                if (guestUnion.contains(k)) {
                    selFrag.removeAtom(i); //only start frag part is included
                }
            }
        }
        if (secondaryJoins != null) {
            for (int i = 0; i < secondaryJoins.size(); i++) {
                int joinAtomIndex = hostUnion.indexOf(secondaryJoins.get(i));
                if (joinAtomIndex >= 0) {
                    hostUnion.findFrag(joinAtomIndex, 1, selFrag);
                } //join atom from start frag
            }
        }

        return selFrag;
    }

    /**
     * @param host             the start fragment
     * @param guest            the guest fragment
     * @param maxJoinDistance  maximum distance between a join atom in the guest and
     *                         an atom or a bond in the start fragment
     * @param maxBondDistance  maximum distance between an atom of the transformed guest
     *                         and a start fragment atom for a secondary join
     * @param targetAtom       fixed join atom, or null
     * @param transform        transformation used for the distance calculations
     * @param flags            flags; bit 4 disables searching a second primary join
     */
    public JoinPointsCalculator(
            MoleculeGraph host,
            MoleculeGraph guest,
            double maxJoinDistance,
            double maxBondDistance,
            MolAtom targetAtom,
            CTransform3D transform,
            int flags
    ) {

        this.host = host;
        this.hostUnion = host.getGraphUnion();
        this.guestUnion = guest.getGraphUnion();
        // The guest is kept only until computeJoins replaces it with a transformed clone.
        this.transformedGuest = guest;
        // computeJoins must run first, because computeSecondaryJoins reads primaryJoins and the
        // transformed guest, and both steps share the candidate list.
        computeJoins(maxJoinDistance, targetAtom, transform, flags);
        computeSecondaryJoins(maxBondDistance);
    }

    private void computeJoins(
            double maxDistance,
            MolAtom targetAtom,
            CTransform3D transform,
            int flags
    ) {

        MolAtom startAtom = null;
        MolAtom mergeAtom = null;
        MolAtom startAtom2 = null;
        MolAtom mergeAtom2 = null;
        List<MolAtom> retJoins = new ArrayList<MolAtom>();

        if (targetAtom != null) {
            //fix one join from query menu
            mergeAtom = targetAtom;
            startAtom = targetAtom;
        } else if (hostUnion.getAtomCount() == 1 && guestUnion.getAtomCount() == 1) {
            // Two lone atoms join only when one atom's label area contains the other. An Sgroup
            // guest must also have at least as many free attachment points as the host atom has
            // bonds.
            if (!(guestUnion.getAtom(0) instanceof SgroupAtom) || hostUnion.getAtom(0).getBondCount() <= ((SgroupAtom) guestUnion.getAtom(0)).getSgroup().getFreeAttachmentPointCount()) {
                if (DistanceCalculations.isLabelOfAtomContainingAtom(hostUnion.getAtom(0), guestUnion.getAtom(0), transform) || DistanceCalculations.isLabelOfAtomContainingAtom(guestUnion.getAtom(0), hostUnion.getAtom(0), transform)) {
                    startAtom = hostUnion.getAtom(0);
                    mergeAtom = guestUnion.getAtom(0);
                }
            }
        } else if (hostUnion.getAtomCount() == 1) {
            // The partner of the lone host atom is sought among the guest atoms; findPartnerAtom
            // applies the capacity check and the label rule.
            MolAtom partner = findPartnerAtom(transform, maxDistance, hostUnion.getAtom(0), true, guestUnion.getAtomArray());
            if (partner != null) {
                startAtom = hostUnion.getAtom(0);
                mergeAtom = partner;
            }
        } else if (guestUnion.getAtomCount() == 1) {
            MolAtom partner = findPartnerAtom(transform, maxDistance, guestUnion.getAtom(0), false, hostUnion.getAtomArray());
            if (partner != null && isJoinAllowed(partner, guestUnion.getAtom(0))) {
                mergeAtom = guestUnion.getAtom(0);
                startAtom = partner;
            }
        } else if (guestUnion.getAtomCount() > 1) {
            // Each host atom is matched with its nearest guest atom, and the closest allowed pair
            // overall is kept. adist shrinks as better pairs are found, so only a pair nearer than
            // every earlier one, and nearer than maxDistance, replaces the current choice.
            double adist = maxDistance;
            for (MolAtom q : hostUnion.getAtomArray()) {
                MolAtom near = DistanceCalculations.findNearestAtom(q, transform, guestUnion.getAtomArray());
                if (near != null) {
                    double dist = DistanceCalculations.calculate2DDistance(q, near, transform);
                    if (!isSameAtom(q, near) && dist < adist && isJoinAllowed(q, near)) {
                        adist = dist;
                        mergeAtom = near;
                        startAtom = q;
                    }
                }
            }

        }

        // No atom pair was found, so the code falls back to the nearest host bond, and the guest
        // atom closest to that bond becomes the merge atom.
        if (startAtom == null || mergeAtom == null) {
            // nearest bond AND nearest host atom
            double dist = maxDistance;

            MolBond bond = null;

            // Amino acid bond entities of the host are tried first. dist carries over into the
            // plain bond loop, so a host bond wins only if it is nearer than the best amino acid
            // match.
            AminoAcidBondContainer bondContainer = AminoAcidBondUtil.initBondContainerFromMoleculeGraph(host);
            if (bondContainer != null) {
                for (Iterator iterator = bondContainer.iterator(); iterator.hasNext(); ) {
                    AminoAcidBondEntity aminoAcidBondEntity = (AminoAcidBondEntity) iterator.next();

                    for (MolAtom molAtom : guestUnion.getAtomArray()) {
                        double distance = aminoAcidBondEntity.getDistanceTo(molAtom, transform);
                        if (distance < dist) {
                            dist = distance;
                            mergeAtom = molAtom;
                            bond = aminoAcidBondEntity.getBond();
                        }
                    }


                }
            }


            for (MolBond bb : hostUnion.getBondArray()) {
                // A bond qualifies when neither end is in the guest. When guestUnion.isBond() is
                // true, neither end may be an Sgroup atom that still has free attach atoms. Unless
                // the guest is a single atom, neither end may be hydrogen.
                if (!guestUnion.contains(bb.getAtom1()) && !guestUnion.contains(bb.getAtom2()) && (!guestUnion.isBond() || (!(bb.getAtom1() instanceof SgroupAtom) || ((SgroupAtom) bb.getAtom1()).getSgroup().getFreeAttachAtoms().length == 0) && (!(bb.getAtom2() instanceof SgroupAtom) || ((SgroupAtom) bb.getAtom2()).getSgroup().getFreeAttachAtoms().length == 0)) && (guestUnion.getAtomCount() == 1 || bb.getAtom1().getAtno() != 1 && bb.getAtom2().getAtno() != 1)) {
                    for (MolAtom k : guestUnion.getAtomArray()) {
                        double ddistance = DistanceCalculations.distanceFromBond(bb, transform, k);
                        if (ddistance < dist) {
                            dist = ddistance;
                            mergeAtom = k;
                            bond = bb;
                        }
                    }
                }
            }

            // The host join atom is the bond end nearer the merge atom; for example, d1 = 0.8 and
            // d2 = 1.2 picks atom 1. An Sgroup bond end, or an Sgroup merge atom, yields no join
            // at all.
            if (mergeAtom != null && bond != null && !(mergeAtom instanceof SgroupAtom)) {
                double d1 = DistanceCalculations.calculate2DDistance(bond.getAtom1(), mergeAtom, transform);
                double d2 = DistanceCalculations.calculate2DDistance(bond.getAtom2(), mergeAtom, transform);
                MolAtom startAtom3 = d1 < d2 ? bond.getAtom1() : bond.getAtom2();
                if (startAtom3 instanceof SgroupAtom) {
                    startAtom3 = null;
                } else {
                    retJoins.add(startAtom3);
                    retJoins.add(mergeAtom);
                }
            }
        } else {
            retJoins.add(startAtom);
            retJoins.add(mergeAtom);
            // flag bit 4 disables searching a second join
            if ((flags & 4) == 0 && guestUnion.getAtomCount() > 1 && hostUnion.getAtomCount() > 1) {
                double dist2 = maxDistance;
                // The second pair links a non-hydrogen, non-Sgroup guest neighbour of the merge
                // atom to the candidate host atom nearest it within maxDistance. Candidates
                // already bonded to the first host atom are skipped unless both are Sgroup atoms.
                for (MolAtom ligand : mergeAtom.getLigands()) {
                    if (guestUnion.contains(ligand) && ligand.getAtno() != 1 && !(ligand instanceof SgroupAtom)) {
                        for (MolAtom candidate : getCandidateAtoms()) {
                            if (candidate != startAtom && candidate != mergeAtom && candidate != ligand && (candidate.getBondTo(startAtom) == null || (candidate instanceof SgroupAtom) && (startAtom instanceof SgroupAtom))) {
                                double dd = DistanceCalculations.calculate2DDistance(candidate, ligand, transform);
                                if (dd < dist2) {
                                    startAtom2 = candidate;
                                    mergeAtom2 = ligand;
                                    dist2 = dd;
                                }
                            }
                        }
                    }
                }
            }

            if (startAtom2 != null && mergeAtom2 != null) {
                retJoins.add(startAtom2);
                retJoins.add(mergeAtom2);
            }
        }

        if (retJoins.size() == 2 || retJoins.size() == 4) {
            //remove joins which are too far from each other
            for (int i = 0; i < retJoins.size(); i += 2) {
                // A pair is dropped when its atoms are in the same fragment, the guest has more
                // than one atom, and their untransformed locations lie farther apart than
                // maxDistance. Pairs involving an R-group attachment point that has a set order
                // and more than one bond between the two atoms are exempt. The host atom of each
                // kept pair leaves the candidate list, so secondary joins cannot reuse it.
                if ((retJoins.get(i).getAtno() != MolAtom.RGROUP_ATTACHMENT_POINT && retJoins.get(i + 1).getAtno() != MolAtom.RGROUP_ATTACHMENT_POINT || retJoins.get(i).getRgroupAttachmentPointOrder() == -1 || retJoins.get(i + 1).getRgroupAttachmentPointOrder() == -1 || retJoins.get(i).getBondCount() + retJoins.get(i + 1).getBondCount() <= 1) && FragmentFinders.inSameFragment(retJoins.get(i), retJoins.get(i + 1)) && this.guestUnion.getAtomCount() != 1 && retJoins.get(i).getLocation().distance(retJoins.get(i + 1).getLocation()) > maxDistance) {
                    retJoins.remove(i);
                    retJoins.remove(i);
                    // After the two removals the next pair has shifted down to index i, so i is
                    // stepped back to check it.
                    i -= 2;
                } else {
                    getCandidateAtoms().remove(retJoins.get(i));
                }
            }
        }
        // Pruning can leave zero entries, which is stored as null, meaning no primary join.
        primaryJoins = (retJoins.size() == 2 || retJoins.size() == 4) ? retJoins : null;
        // With null joins, transformGuest returns the clone untransformed.
        transformedGuest = transformGuest(
                primaryJoins,
                (MoleculeGraph) transformedGuest.clone(), transform);
    }

    /**
     * When only the guest atom is an Sgroup, its free attachment points must be at least the host
     * atom's bond count; for example, 2 points against 3 bonds refuses. The reverse check applies
     * to an Sgroup host atom unless guestUnion is a SelectionMolecule. Two Sgroup atoms defer to
     * MergeUtil, and plain atoms always pass.
     */
    private boolean isJoinAllowed(MolAtom startAtom, MolAtom mergeAtom) {

        boolean isMergePossible = true;

        if ((startAtom instanceof SgroupAtom) && (mergeAtom instanceof SgroupAtom)) {
            isMergePossible = MergeUtil.isMergePossible(startAtom, mergeAtom);
            return isMergePossible;
        }
        if (mergeAtom instanceof SgroupAtom) {
            isMergePossible = ((SgroupAtom) mergeAtom).getSgroup().getFreeAttachmentPointCount() >= startAtom.getBondCount();
            return isMergePossible;
        }
        if (startAtom instanceof SgroupAtom && !(guestUnion instanceof SelectionMolecule)) {

            isMergePossible = ((SgroupAtom) startAtom).getSgroup().getFreeAttachmentPointCount() >= mergeAtom.getBondCount();
            return isMergePossible;
        }
        return isMergePossible;


    }

    private boolean isSameAtom(MolAtom q, MolAtom near) {
        return q == near;
    }

    /**
     * Returns the atom in atoms nearest to atom within maxDistance, after the Sgroup capacity
     * check oriented by searchInMergeAtom. When searching guest atoms, an atom inside atom's label
     * area also qualifies beyond maxDistance if it is nearer than the current partner. For
     * example, with maxDistance 1.0, a first such atom at 1.5 becomes the partner while mdist
     * stays 1.0.
     */
    private MolAtom findPartnerAtom(CTransform3D transform, double maxDistance, MolAtom atom, boolean searchInMergeAtom, MolAtom... atoms) {
        MolAtom partner = null;
        double mdist = maxDistance;
        for (MolAtom q : atoms) {
            if (!isSameAtom(q, atom)) {
                if ((!searchInMergeAtom || !(q instanceof SgroupAtom) || atom.getBondCount() <= ((SgroupAtom) q).getSgroup().getFreeAttachmentPointCount()) && (searchInMergeAtom || !(atom instanceof SgroupAtom) || q.getBondCount() <= ((SgroupAtom) atom).getSgroup().getFreeAttachmentPointCount())) {
                    double dist = DistanceCalculations.calculate2DDistance(atom, q, transform);
                    if (dist < mdist || searchInMergeAtom && DistanceCalculations.isLabelOfAtomContainingAtom(atom, q, transform)
                            && (partner == null || DistanceCalculations.calculate2DDistance(partner, atom, transform) > dist)) {
                        partner = q;
                        mdist = Math.min(mdist, dist);
                    }
                }
            }
        }
        return partner;
    }

    /**
     * @param maxDistance maximum distance between an atom in the transformed guest fragment and
     *                    a candidate atom of the start fragment
     */
    private void computeSecondaryJoins(double maxDistance) {
        // Without a primary join, secondaryJoins stays null.
        if (primaryJoins == null) {
            return;
        }
        secondaryJoins = new ArrayList<MolAtom>();

        MoleculeGraph gg = transformedGuest.getGraphUnion();
        for (int i = 0; i < gg.getAtomCount(); i++) {
            MolAtom ma = gg.getAtom(i);
            // Transformed and original guest atoms are paired by index, so the clone's union must
            // list its atoms in the same order as guestUnion.
            MolAtom ma2 = guestUnion.getAtom(i);

            // A guest primary join atom is moved onto its host partner, which sits just before it
            // in the list.
            if (primaryJoins.indexOf(ma2) == 1 || primaryJoins.indexOf(ma2) == 3) {
                ma.setLocation(primaryJoins.get(primaryJoins.indexOf(ma2) - 1).getLocation());
            }
            // The && binds before the ||. Hydrogens are skipped unless the guest is a lone atom,
            // and Sgroup atoms are skipped, as are guest atoms that are also host join atoms, as
            // with a fixed target atom.
            if (transformedGuest.getAtomCount() > 1 && ma.getAtno() == 1 || (ma instanceof SgroupAtom) || primaryJoins.indexOf(ma2) == 0 || primaryJoins.indexOf(ma2) == 2) {
                continue;
            }

            // Runs backwards so that removals keep the remaining indices valid. A guest atom
            // within maxDistance of a candidate is moved onto it and paired with it, and the
            // claimed candidate is removed. The scan continues afterwards, so one guest atom can
            // pair with several candidates.
            for (int j = getCandidateAtoms().size() - 1; j >= 0; j--) {
                MolAtom candidate = getCandidateAtoms().get(j);
                if (candidate != ma2 && ma.getLocation().distance(candidate.getLocation()) < maxDistance) {
                    ma.setLocation(candidate.getLocation());
                    secondaryJoins.add(candidate);
                    secondaryJoins.add(ma2);
                    getCandidateAtoms().remove(j);
                }
                if (candidate == ma2) {
                    getCandidateAtoms().remove(j);
                }
            }
        }
    }

    private List<MolAtom> getCandidateAtoms() {
        // The list is built once from host union atoms that are not in the guest union, leaving
        // out hydrogens unless the guest is a single atom. All callers share and shrink this one
        // list.
        if (candidateAtoms == null) {
            candidateAtoms = new ArrayList<MolAtom>();
            for (MolAtom atom : Arrays.asList(hostUnion.getAtomArray())) {
                if ((guestUnion.getAtomCount() == 1 || atom.getAtno() != 1) && !guestUnion.contains(atom)) {
                    candidateAtoms.add(atom);
                }
            }
        }
        return candidateAtoms;
    }

    /**
     * Four entries build the BondMerger from both host atoms and both guest atoms, and two entries
     * build it from the single pair. The transform is applied to mol in place, and mol is
     * returned.
     */
    private MoleculeGraph transformGuest(List<MolAtom> currentJoins, MoleculeGraph mol, CTransform3D tf) {
        if (currentJoins == null) {
            return mol;
        }
        BondMerger bm;
        if (currentJoins.size() == 4) {
            bm = new BondMerger(new MolAtom[]{currentJoins.get(0), currentJoins.get(2)}, new MolAtom[]{currentJoins.get(1), currentJoins.get(3)}, tf);
        } else {
            bm = new BondMerger(currentJoins.get(0), currentJoins.get(1), tf);
        }
        mol.transform(bm.getTransform());
        return mol;
    }
}
