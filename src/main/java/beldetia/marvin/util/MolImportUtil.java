/*
 * Post-processes molecules after reading. It copies properties, links S-groups into parent and
 * child trees, refits or generates S-group brackets, and turns R-group attachment data into
 * attachment-point atoms with ligand orders. The R-group work starts at convertRgroupAttachments.
 * That method takes the data-driven path when an RgMolecule carries ORDER R or ATTACH data
 * S-groups, and the attach-value path otherwise; for an RgMolecule, both recurse from R atoms into
 * the R-group members they reference. Attachment points are created through
 * addCleanedRgroupAttachmentPoint, which also positions them. Several entry points change the
 * molecule's GUI-contracted flag and restore the earlier value before returning.
 */
package beldetia.marvin.util;

import beldetia.common.util.IntVector;
import beldetia.core.util.GeomUtil;
import beldetia.formats.MolFormatException;
import beldetia.marvin.paint.internal.util.DrawingUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupBracketGenerator;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * All members are static and the only fields are string constants, so calls share no state beyond
 * the molecules passed in.
 */
public class MolImportUtil {

    /**
     * Prefix of data S-group field names and atom property keys holding a ligand order, completed
     * with an R-group id: rg 3 gives "ORDER R3".
     */
    private static final String ORDER_R_PREFIX = "ORDER R";
    /**
     * Field name of data S-groups whose data lists attachment orders for the S-group's first atom.
     */
    private static final String ATTACH_FIELD = "ATTACH";
    /**
     * Separator of ATTACH data, so "1,2" yields orders 1 and 2.
     */
    private static final String SEPARATOR = ",";

    /**
     * Copies every key of pc2 into pc1, overwriting values pc1 already holds under the same key.
     * Returning early when both are the same container skips copying a container onto itself.
     */
    public static void addProperties(MPropertyContainer pc1, MPropertyContainer pc2) {
        if (pc1 == pc2) {
            return;
        }
        for (int i = 0; i < pc2.size(); i++) {
            String property = pc2.getKey(i);
            pc1.set(property, pc2.get(property));
        }
    }

    /**
     * Acts only on an empty molecule whose structure sits in a property value: the first
     * Molecule-valued property, in key order, becomes its content.
     */
    public static void fixBeilsteinRDF(Molecule mol) {
        if (mol == null) {
            return;
        }
        // A molecule that already has atoms or other content is left as it is.
        if (!mol.isEmpty()) {
            return;
        }

        MPropertyContainer mpc = mol.properties();
        String[] keys = mpc.getKeys();
        Molecule molfound = null;
        // Flat list of alternating key and value that keeps every non-null property in key order,
        // so all of them can be set again after the structure is copied in.
        List propPairs = new ArrayList();

        for (int i = 0; i < keys.length; ++i) {
            Object obj = mpc.getObject(keys[i]);
            if (obj != null) {
                if (molfound == null) {
                    if (obj instanceof Molecule) {
                        molfound = (Molecule)obj;
                    }
                }
                propPairs.add(keys[i]);
                propPairs.add(obj);
            }
        }
        if (molfound != null) {
            // An RgMolecule receiving a plain molecule gets it as its root; any other combination
            // copies the found molecule into mol.
            if (mol instanceof RgMolecule && !(molfound instanceof RgMolecule)) {
                ((RgMolecule)mol).setRoot(molfound);
            } else {
                molfound.clonecopy(mol);
            }
            // The saved properties are all set again on mol once the structure has been placed in
            // it.
            for (int i = 0; i < propPairs.size(); i+=2) {
                String property = (String)propPairs.get(i);
                Object obj = propPairs.get(i+1);
                // The property that held the found molecule now points at mol itself, or at its
                // root for an RgMolecule, so it refers to the structure inside mol.
                if (obj == molfound) {
                    mol.setPropertyObject(property, mol instanceof RgMolecule ? ((RgMolecule)mol).getRoot() : mol);
                } else {
                    mol.setPropertyObject(property, obj);
                }
            }
        }
    }

    /**
     * Call setParentSgroup() for each Sgroup in mol.
     */
    public static void setSgroupParentSgroups(Molecule mol) throws IOException {
        // Reused for each candidate parent sg and cleared before each inner scan.
        List mayBeChilds = new ArrayList();
        int i, j, k;
        // Checks every ordered pair of S-groups: for each sg, the other S-groups whose atoms all
        // lie in sg become child candidates.
        for (i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup sg = mol.getSgroup(i);
            // data S-groups are skipped
            if (sg.getType() == 10) {
                continue;
            }
            int natoms = sg.getAtomCount();
            mayBeChilds.clear();
            for (j = 0; j < mol.getSgroupCount(); j++) {
                if (j == i) {
                    continue;
                }
                // Tie-break example: S-groups at indices 0 and 2 share the same five atoms. For i
                // = 2, index 0 is a candidate (same size, lower index). For i = 0, index 2 is
                // neither a candidate nor an error, so the higher index becomes the parent.
                Sgroup sg2 = mol.getSgroup(j);
                int natoms2 = sg2.getAtomCount();
                // Only S-groups whose atoms all lie in sg can be descendants; data S-groups are
                // skipped only as parents and can still become candidates here.
                if (!sg.containsAllAtomsOf(sg2)) {
                    continue;
                }

                // if the sgroup is not smaller in atom count
                // or if it's of the same size, it is not in higher index
                // then its not child
                if (natoms2 < natoms || (natoms2 == natoms && j < i)) {
                    mayBeChilds.add(sg2); // atom set may be the same as in sg
                } else if (natoms2 > natoms) {
                    // Reached when sg2's atoms all lie in sg yet sg2 has more atoms; the import
                    // then fails with MolFormatException.
                    throw new MolFormatException("a parent S-group has smaller number of atoms than its child");
                }
            }
            if (mayBeChilds.size() == 0) {
                continue;
            }
            // add a maybeChild sg as child if its not a descendant of
            // the other sgs
            attachChildSgroups(sg, mayBeChilds);
        }

    }

    /**
     * these sgroups are the ones that may be childs of this one, but contain atoms of overlapping descendant sgroups
     * we get rid of the sgroups that are not truly children because there is a descendant among these child candidates
     *
     * @param sg
     * @param mayBeChilds Sgroups who may be direct childs of sg
     * @throws java.io.IOException
     */
    private static void attachChildSgroups(Sgroup sg, List mayBeChilds) throws IOException {
        // Keeps only the candidates that no other candidate contains. Example: candidate A has 4
        // atoms and B has 2 atoms, all inside A. While i points at A, B is removed, so only A
        // becomes a direct child of sg.
        int i;
        int j;
        for (i = 0; i < mayBeChilds.size(); i++) {
            Sgroup child_i = (Sgroup)mayBeChilds.get(i);
            int nchildatoms_i = child_i.getAtomCount();

            // remove the children of child_i from the candidates list
            for (j = mayBeChilds.size() - 1; j >= 0; j--) {
                // j runs downward, so remove(j) never shifts the indices still to be visited in
                // this loop.
                if (i == j) {
                    continue;
                }
                Sgroup child_j = (Sgroup)mayBeChilds.get(j);
                int nchildatoms_j = child_j.getAtomCount();

                if (!child_i.containsAllAtomsOf(child_j)) {
                    continue;
                }

                // A contained candidate with more atoms than its container makes the counts
                // inconsistent and aborts with IOException.
                if (nchildatoms_j > nchildatoms_i) {
                    throw new IOException("a parent S-group does not have greater number of atoms than its child");
                }

                // child_j is a descendant of child_I thus cannot be a child
                mayBeChilds.remove(j);
                // Removing an entry before i shifts child_i one place down. i is decremented to
                // keep pointing at it, and the outer i++ then moves on to the next candidate.
                if (j < i) {
                    i--;
                }
            }
        }
        // now current candidate list has members that may be children
        for (int k = 0; k < mayBeChilds.size(); k++) {
            Sgroup child = (Sgroup)mayBeChilds.get(k);
            // A candidate already given a parent by an earlier sg in the caller's loop keeps that
            // parent, so the first S-group to claim a child wins.
            if (child.getParentSgroup() == null) {
                sg.addChildSgroup(child);
            }
        }

    }

    /**
     * Move lost child Sgroups to the same Molecule as their parent Sgroup is
     */
    public static void reparentEmptySgroups(Molecule mol) {
        // Adds each child S-group missing from its parent S-group's molecule to that molecule. The
        // loop bound is re-read every pass, so children added to mol itself are visited as parents
        // too.
        Sgroup child;
        Molecule pmol;
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup sg = mol.getSgroup(i);
            pmol = sg.getParentMolecule();
            for (int j = 0; j < sg.getChildSgroupCount(); j++) {
                child = sg.getChildSgroup(j);
                // A result of -1 means the child is not in pmol's S-group list.
                if (pmol.indexOf(child) == -1) {
                    pmol.addSgroup(child, true);
                }
            }
        }
    }

    /**
     * Refits both brackets of each two-bracket S-group and replaces them with one rectangular
     * bracket. The exception is a repeating unit with crossing bonds whose refitted ends do not
     * form a rectangle; it keeps its two brackets.
     */
    public static void recalcBrackets(Molecule mol, double avgBL) {
        Sgroup sg;
        MBracket newBracket = null;
        boolean prevGuiContracted = mol.isGUIContracted();
        // The GUI-contracted flag is set during the bracket work and the caller's value is put
        // back at the end.
        mol.setGUIContracted(true);
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            sg = mol.getSgroup(i);
            ArrayList brs = sg.getBrackets();
            // Only S-groups with exactly two brackets are handled; all others keep their brackets
            // untouched.
            if (sg.getBracketCount() == 2) {

                DPoint3[] bracketCoords = new DPoint3[4];

                // Both brackets are refitted before their ends are read, so the rectangle spans
                // the updated positions.
                updateBracket((MBracket)brs.get(0), sg, avgBL);
                updateBracket((MBracket)brs.get(1), sg, avgBL);

                // Points 0 and 3 hold a bracket's two ends, as setBracketPoints stores them; the
                // four ends of both brackets give the rectangle's corners.
                bracketCoords[0] = ((MBracket)brs.get(0)).getPoint(0).getLocation();
                bracketCoords[1] = ((MBracket)brs.get(0)).getPoint(3).getLocation();

                bracketCoords[2] = ((MBracket)brs.get(1)).getPoint(0).getLocation();
                bracketCoords[3] = ((MBracket)brs.get(1)).getPoint(3).getLocation();

                if (sg instanceof RepeatingUnitSgroup) {

                    // When findCrossingBonds returns null, or when the four ends already form a
                    // rectangle, a repeating unit is merged into one bracket like any other
                    // S-group.
                    if (sg.findCrossingBonds() != null && !DrawingUtil.isRectangle(bracketCoords[0], bracketCoords[1], bracketCoords[2], bracketCoords[3])) {
                        // new brackets are not created.
                        newBracket = null;
                    } else {
                        newBracket = rectangleFromPoints(bracketCoords, (MBracket)brs.get(0));
                    }
                } else {
                    newBracket = rectangleFromPoints(bracketCoords, (MBracket)brs.get(0));
                }

                if (newBracket != null) {
                    // one rectangular bracket replaces the two brackets
                    newBracket.setBracketOrientation(5);


                    // remove old ones, add new one
                    sg.initBrackets();
                    sg.addBracket(newBracket);
                    newBracket = null;
                }
            }
        }
        // Restores the flag value the caller had.
        mol.setGUIContracted(prevGuiContracted);
    }

    /**
     * Spans the top-left and bottom-right of the four points and copies the type of the first old
     * bracket.
     */
    private static MBracket rectangleFromPoints(DPoint3[] bracketCoords, MBracket typeSource) {
        MBracket bracket = new MBracket(new MPoint(DrawingUtil.findTopLeft(bracketCoords)),
                new MPoint(DrawingUtil.findBottomRight(bracketCoords)));
        bracket.setType(typeSource.getType());
        return bracket;
    }

    /**
     * Refits br's inner points only when at least one of the S-group's crossing bonds crosses the
     * finite segment between its two ends (last argument false); otherwise br is left unchanged.
     */
    private static void updateBracket(MBracket br, Sgroup sg, double avgBL) {
        MolBond[] cbonds = null;
        MolBond[] passingBonds;

        DPoint3[] bracketEndCoords;

        bracketEndCoords = new DPoint3[]{br.getPoint(0).getLocation(), br.getPoint(3).getLocation()};
        cbonds = sg.findCrossingBonds();
        passingBonds = GeomUtil.getCrossingBonds(cbonds, bracketEndCoords[0], bracketEndCoords[1], false);
        if (passingBonds.length > 0) {
            setBracketPoints(br, bracketEndCoords, avgBL, sg, cbonds);
        }
    }

    /**
     * Creates a bracket for the Sgroup from the given end points and adds it to the Sgroup.
     *
     * @param sg       Sgroup where this bracket comes from
     * @param pxy      the coords of the 2 end points
     * @param infinite whether the bracket line is treated as infinite when finding crossing bonds
     * @param avgBL    average bond length
     */
    public static void readBrackets(Sgroup sg, DPoint3[] pxy, boolean infinite, double avgBL) {
        // Two paths. A repeating unit with crossing bonds builds its points from the bonds that
        // cross the given line and records that pair as head or tail. Every other S-group takes
        // its inner points from its first atom, or from the parent molecule's first atom when it
        // has no atoms.
        MBracket newBracket = null;
        MolAtom rgAtom = null;
        if (sg instanceof RepeatingUnitSgroup && sg.findCrossingBonds().length != 0) {
            RepeatingUnitSgroup rsg = (RepeatingUnitSgroup)sg;
            MolBond[] cbonds = rsg.findCrossingBonds();
            cbonds = GeomUtil.getCrossingBonds(cbonds, pxy[0], pxy[1], infinite);
            // A repeating unit without atoms gets generated brackets instead of one built from
            // pxy.
            if (rsg.getAtomCount() > 0) {
                newBracket = new MBracket();
                // calculate coords
                setBracketPoints(newBracket, pxy, avgBL, rsg, cbonds);
                newBracket.setBracketOrientation(4);
                newBracket.setType(1);

                // Only a pair of crossing bonds is recorded. The first pair becomes the head set,
                // a later pair unequal to the head becomes the tail set, and any further pair is
                // ignored.
                if (cbonds.length == 2) {
                    if (rsg.getHeadCrossingBonds() == null) {
                        rsg.setHeadCrossingBonds(cbonds);
                    } else if (!rsg.equalsHead(cbonds) && rsg.getTailCrossingBonds() == null) {
                        rsg.setTailCrossingBonds(cbonds);
                    }
                }
                newBracket.setType(1); // default: RU
                rsg.addBracket(newBracket);
                newBracket = null;
            } else {
                SgroupBracketGenerator.generateBracketCoords(rsg, 1, false);
            }

        } else {
            // setup coords
            newBracket = new MBracket();
            if (sg.getAtomCount() > 0) {
                rgAtom = sg.getAtom(0);
            } else {
                rgAtom = sg.getParentMolecule().getAtom(0);
            }
            // calcBracketEndPoints derives two inner points from the ends, the reference atom's
            // location and the average bond length; the four points run end, inner, inner, end.
            DPoint3[] endCoords = SgroupBracketGenerator.calcBracketEndPoints(pxy, rgAtom.getLocation(), avgBL);
            MPoint[] mpoints = new MPoint[4];
            mpoints[0] = new MPoint(pxy[0]);
            mpoints[1] = new MPoint(endCoords[0]);
            mpoints[2] = new MPoint(endCoords[1]);
            mpoints[3] = new MPoint(pxy[1]);
            newBracket.setPoints(mpoints);
            newBracket.setType(1); // default: RU
            newBracket.setBracketOrientation(4);
            sg.addBracket(newBracket);
        }
    }

    /**
     * The reference atom is whichever end of the first crossing bond lies inside sg, or sg's first
     * atom when no bond is given. Points are stored as pxy[0], two computed inner points, then
     * pxy[1], and the same bracket object is returned.
     */
    private static MBracket setBracketPoints(MBracket newBracket, DPoint3[] pxy, double avgBL, Sgroup sg, MolBond[] crossingBondSet) {
        MolAtom rgAtom = null;
        if (crossingBondSet.length > 0) {
            rgAtom = sg.indexOf(crossingBondSet[0].getAtom1()) >= 0 ? crossingBondSet[0].getAtom1() : crossingBondSet[0].getAtom2();
        } else {
            rgAtom = sg.getAtom(0);
        }
        DPoint3[] endCoords = SgroupBracketGenerator.calcBracketEndPoints(pxy, rgAtom.getLocation(), avgBL);
        MPoint[] mpoints = new MPoint[4];
        mpoints[0] = new MPoint(pxy[0]);
        mpoints[1] = new MPoint(endCoords[0]);
        mpoints[2] = new MPoint(endCoords[1]);
        mpoints[3] = new MPoint(pxy[1]);
        newBracket.setPoints(mpoints);
        return newBracket;
    }

    /**
     * Only S-groups with no bracket get generated ones; existing brackets are kept.
     */
    public static void generateBrackets(Molecule mol) {
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i).getBracketCount() == 0) {
                SgroupBracketGenerator.generateBracketCoords(mol.getSgroup(i), 1);
            }
        }
    }

    /**
     * The data-driven path runs only when mol is an RgMolecule and has ORDER R or ATTACH data
     * S-groups; otherwise attachments come from per-atom attach values. The GUI-contracted flag is
     * cleared for the conversion and restored afterwards.
     */
    public static void convertRgroupAttachments(Molecule mol) {
        boolean prevGuiContracted = mol.isGUIContracted();
        mol.setGUIContracted(false);
        if (hasRgroupDataSgroups(mol) && mol instanceof RgMolecule) {
            convertRgroupMolecule((RgMolecule)mol);
            VMNAttributeUtil.convertAtomAttributes(mol);
        } else {
            convertSgroupLikeRgroupAttachments(mol);
        }
        mol.setGUIContracted(prevGuiContracted);
    }

    /**
     * Scans from the last S-group and stops at the first type-10 S-group, which the code casts to
     * DataSgroup, whose field starts with ORDER R or equals ATTACH.
     */
    private static boolean hasRgroupDataSgroups(Molecule mol) {
        for (int i = mol.getSgroupCount() - 1; i >= 0; i--) {
            Sgroup sg = mol.getSgroup(i);
            if (sg.getType() == 10) {
                String field = ((DataSgroup)sg).getFieldName();
                if (field.startsWith(ORDER_R_PREFIX) || field.equals(ATTACH_FIELD)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes all DataSgroups containing orders and attachments.
     *
     * @param mol
     */
    private static void removeRgroupDataSgroups(Molecule mol) {
        // Walks from the end, so ungrouping an S-group during the loop does not shift the indices
        // still to be visited.
        for (int i = mol.getSgroupCount() - 1; i >= 0; i--) {
            Sgroup sg = mol.getSgroup(i);
            if (sg.getType() == 10) {
                String field = ((DataSgroup)sg).getFieldName();
                if (field.startsWith(ORDER_R_PREFIX) || field.equals(ATTACH_FIELD)) {
                    mol.ungroupSgroup(sg);
                }
            }
        }
        // Remove what is left over from S-group info.
        MoleculeGraph g = mol.getGraphUnion();
        MolAtom a;
        // Attachment-point atoms lose all their properties, including any ORDER R values copied
        // onto them earlier in the conversion.
        for (int i = g.getAtomCount() - 1; i >= 0; i--) {
            a = mol.getAtom(i);
            // attachment point atom
            if (a.getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT) {
                a.clearProperties();
            }
        }
    }

    /**
     * Order matters here. R atoms across the whole graph are converted first, recursing into the
     * members they reference; then members still without attachment points; then the root. The
     * ORDER R and ATTACH data S-groups are removed only at the end, because every earlier step
     * reads them.
     */
    private static void convertRgroupMolecule(RgMolecule rmol) {

        int natoms = rmol.getGraphUnion().getAtomCount();
        MolAtom a;

        for (int i = 0; i < natoms; i++) {
            a = rmol.getAtom(i);
            // R atom
            if (a.getAtno() == MolAtom.RGROUP) {
                convertRAtom(rmol, a);
            }
        }
        // Now convert attachments that were not connected to an ATOM_R, but to an actual atom. 
        for (int i = rmol.getRgroupCount() - 1; i >= 0; i--) {
            // Members of an R-group are visited from the last. Meeting a member that already has
            // an attachment point stops work on that group's remaining members.
            for (int j = rmol.getRgroupMemberCount(i) - 1; j >= 0; j--) {
                Molecule comp = rmol.getRgroupMember(i, j);
                if (hasAttachment(comp)) {
                    // attachments were already converted.
                    break;
                } else {
                    convertMemberAttachments(rmol, comp, null);
                }
            }
        }
        // The root is converted with no R atom, so it gets ATTACH data and attach values but no
        // order copying.
        convertMemberAttachments(rmol, rmol.getRoot(), null);

        removeRgroupDataSgroups(rmol);
    }

    /**
     * Orders the R atom's ligands, from ORDER R data when every ligand has it and otherwise by
     * atom index. Then, unless some member of its R-group already has an attachment point, it adds
     * attachment points to every member and recurses into R atoms found inside those members.
     */
    private static void convertRAtom(RgMolecule rmol, MolAtom ratom) {
        int rgroupIndex = rmol.findRgroupIndex(ratom.getRgroup());
        if (rgroupIndex == -1) {
            return;
        }

        // A false return means some ligand lacks order data; orderLigands then assigns every order
        // afresh, overwriting those set partway.
        if (!setLigandOrdersFromData(ratom)) {
            orderLigands(rmol, ratom);
        }
        // R-Group contains attachment - no need to shift attachments
        if (hasAttachmentInRgroup(rmol, rgroupIndex)) {
            return;
        }

        int ncomp = rmol.getRgroupMemberCount(rgroupIndex);
        Molecule comp;
        ArrayList ratoms = new ArrayList();
        for (int j = 0; j < ncomp; j++) {
            comp = rmol.getRgroupMember(rgroupIndex, j);
            // R atoms are collected before this member's attachments are converted, and recursion
            // into them waits until all members are done.
            collectRAtoms(ratoms, comp);
            convertMemberAttachments(rmol, comp, ratom);
        }

        MolAtom a;
        for (Iterator it = ratoms.iterator(); it.hasNext();) {
            a = (MolAtom)it.next();
            convertRAtom(rmol, a);
        }
    }

    /**
     * Returns how many attachment points were counted for comp. ATTACH data S-groups come first:
     * data "1,2" adds orders 1 and 2 to that S-group's first atom. Attach values fill in when no R
     * atom is given, or when fewer points were found than the R atom has bonds.
     */
    private static int convertMemberAttachments(RgMolecule rmol, Molecule comp, MolAtom ratom) {
        int natt = 0;
        MolAtom a;

        for (int j = comp.getSgroupCount() - 1; j >= 0; j--) {
            Sgroup sg = comp.getSgroup(j);
            if (sg.getType() != 10) {
                continue;
            }
            DataSgroup dg = (DataSgroup)sg;
            if (!dg.getFieldName().equals(ATTACH_FIELD)) {
                continue;
            }

            a = dg.getAtom(0);
            int[] orders = parseIntList(dg.getData());
            for (int i : orders) {
                addCleanedRgroupAttachmentPoint(a, i, 1);
            }
            natt += orders.length;
        }

        if (ratom == null || natt < ratom.getBondCount()) {
            natt += addAttachmentPoints(rmol, comp);
        }

        // Add attachments to single atom 
        if (ratom != null && comp.getAtomCount() == 1) {
            // A single-atom member gets orders 1 to n, where n is the R atom's bond count, and the
            // returned count becomes n, replacing the earlier total. Example: an R atom with 2
            // bonds gives the lone atom attachment points 1 and 2.
            a = comp.getAtom(0);
            natt = ratom.getBondCount();
            for (int i = 1; i <= natt; i++) {
                addCleanedRgroupAttachmentPoint(a, i, 1);
            }
        }

        // Copy order properties to attachment points
        if (ratom != null) {
            // For each attachment point i, in order, whose neighbour is an R atom, ORDER R data on
            // the R atom's i-th ligand is copied onto it. getAttachments throws
            // IllegalArgumentException when the orders are not exactly 1 to n.
            int rg = ratom.getRgroup();
            MolAtom[] atts = getAttachments(comp);
            for (int i = 0, n = Math.min(ratom.getBondCount(), atts.length); i < n; i++) {
                if ((atts[i].getLigand(0).getAtno()) == MolAtom.RGROUP) {
                    copyOrderProperties(ratom.getLigand(i), atts[i], rg);
                }
            }
        }

        return natt;
    }

    /**
     * Copies ORDER R data from the data S-groups containing src as properties of att, skipping
     * fields that end in the current id: with rg 2, ORDER R3 is copied and ORDER R2 is skipped.
     */
    private static void copyOrderProperties(MolAtom src, MolAtom att, int rg) {
        Sgroup[] sgs = ((Molecule)src.getParent()).findAllSgroupContaining(src);
        DataSgroup sg;
        String prop;
        for (int j = 0; j < sgs.length; j++) {
            if (sgs[j].getType() != 10) {
                continue;
            }
            sg = (DataSgroup)sgs[j];
            prop = sg.getFieldName();
            if (!prop.startsWith(ORDER_R_PREFIX) || prop.endsWith("" + rg)) {
                continue;
            }
            att.putProperty(prop, sg.getData());
        }
    }

    /**
     * Returns the first data S-group containing the atom whose field is exactly ORDER R followed
     * by rg, such as "ORDER R2", or null.
     */
    private static DataSgroup findOrderSgroup(MolAtom ratom, int rg) {
        Sgroup[] sgs = ((Molecule)ratom.getParent()).findAllSgroupContaining(ratom);
        DataSgroup dg;
        for (int j = 0; j < sgs.length; j++) {
            if (sgs[j].getType() != 10) {
                continue;
            }

            dg = (DataSgroup)sgs[j];
            if (dg.getFieldName().equals(ORDER_R_PREFIX + rg)) {
                return dg;
            }
        }
        return null;
    }

    /**
     * Null data yields no orders.
     */
    private static int[] parseIntList(String s) {
        return s == null ? new int[0] : parseInts(s.split(SEPARATOR));
    }

    /**
     * Integer.parseInt throws NumberFormatException on any non-numeric piece, including one with
     * spaces, so "1, 2" fails and nothing is returned.
     */
    private static int[] parseInts(String[] orders) {
        int[] res = new int[orders.length];
        for (int i = 0; i < orders.length; i++) {
            res[i] = Integer.parseInt(orders[i]);
        }
        return res;
    }

    /**
     * Returns true when there are fewer than two ligands (a single ligand just gets order 1) or
     * when every ligand has an order in data. Ligands are read from last to first. Each needs
     * ORDER R plus rg, either as a property on an attachment-point ligand or in a data S-group
     * that contains the ligand.
     */
    private static boolean setLigandOrdersFromData(MolAtom ratom) {
        MolAtom a;

        int nlig = ratom.getBondCount();
        if (nlig == 0) {
            return true;
        } else if (nlig == 1) {
            ratom.setLigandOrder(1, ratom.getLigand(0));
            return true;
        }

        int rg = ratom.getRgroup();
        String value;
        for (int i = nlig - 1, order; i >= 0; i--) {
            a = ratom.getLigand(i);
            order = 0;
            if (a.getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT) {
                value = (String)a.getProperty(ORDER_R_PREFIX + rg);
                if (value != null) {
                    order = Integer.parseInt(value);
                }
            } else {
                DataSgroup sg = findOrderSgroup(a, rg);
                if (sg != null) {
                    order = Integer.parseInt(sg.getData());
                }
            }

            // Missing data or a value of 0 ends the scan at once with false, leaving the orders
            // already set on later ligands in place.
            if (order == 0) {
                return false;
            }
            ratom.setLigandOrder(order, a);

        }
        return true;
    }

    /**
     * Runs when there is no ORDER R or ATTACH data, and does nothing if the graph already has
     * attachment-point atoms. Otherwise R atoms and R-group members are handled from attach
     * values, then the whole molecule with a null rmol. With a null rmol, atoms in superatom
     * S-groups are not used as fallback candidates at that step.
     */
    public static void convertSgroupLikeRgroupAttachments(Molecule mol) {
        if (hasAttachment(mol.getGraphUnion())) {
            return;
        }
        if (mol instanceof RgMolecule) {
            RgMolecule rmol = (RgMolecule)mol;
            int natoms = rmol.getGraphUnion().getAtomCount();
            MolAtom a;
            for (int i = 0; i < natoms; i++) {
                a = rmol.getAtom(i);
                if (a.getAtno() == MolAtom.RGROUP) {
                    convertRAtomLike(rmol, a);
                }
            }
            // Now convert attachments that were not connected to an ATOM_R, but to an actual atom. 
            for (int i = rmol.getRgroupCount() - 1; i >= 0; i--) {
                for (int j = rmol.getRgroupMemberCount(i) - 1; j >= 0; j--) {
                    Molecule comp = rmol.getRgroupMember(i, j);
                    // Same early stop as in convertRgroupMolecule: the first member found with an
                    // attachment point ends work on that R-group.
                    if (hasAttachment(comp)) {
                        break;
                    }
                    addAttachmentPoints(rmol, comp);
                }
            }
        }
        addAttachmentPoints(null, mol);
    }

    /**
     * Works like convertRAtom, but always orders ligands by atom index and skips nested R atoms
     * that name the same R-group, which would otherwise recurse into this same group.
     */
    private static void convertRAtomLike(RgMolecule rmol, MolAtom ratom) {
        int rg = ratom.getRgroup();

        int rgroupIndex = rmol.findRgroupIndex(rg);
        if (rgroupIndex == -1) {
            return;
        }

        orderLigands(rmol, ratom);

        // R-Group contains attachment - no need to shift attachments
        if (hasAttachmentInRgroup(rmol, rgroupIndex)) {
            return;
        }

        int ncomp = rmol.getRgroupMemberCount(rgroupIndex);
        Molecule comp;
        ArrayList ratoms = new ArrayList();
        for (int j = 0; j < ncomp; j++) {
            comp = rmol.getRgroupMember(rgroupIndex, j);
            collectRAtoms(ratoms, comp);
            addAttachmentPoints(rmol, comp);
        }

        MolAtom ra;
        for (Iterator it = ratoms.iterator(); it.hasNext();) {
            ra = (MolAtom)it.next();
            if (isValidRgroupAtom(rg, ra)) {
                convertRAtomLike(rmol, ra);
            }
        }
    }

    /**
     * Returns false only for an R atom carrying rg itself; every other atom, R atom or not,
     * passes.
     */
    public static boolean isValidRgroupAtom(int rg, MolAtom ratom) {
        return ratom.getAtno() != MolAtom.RGROUP || rg != ratom.getRgroup();
    }

    /**
     * Appends R atoms from last to first, so the nested conversion visits them in reverse atom
     * order.
     */
    private static void collectRAtoms(ArrayList ratoms, Molecule comp) {
        MolAtom a;
        for (int i = comp.getAtomCount() - 1; i >= 0; i--) {
            a = comp.getAtom(i);
            if (a.getAtno() == MolAtom.RGROUP) {
                ratoms.add(a);
            }
        }
    }

    /**
     * Turns attach values into attachment points 1 and 2 and returns how many were added, from 0
     * to 2. Atoms outside superatom S-groups take value 1 as first, 2 as second and 3 as both;
     * atoms are scanned from the last, so the lowest-indexed atom with a value wins. Atoms inside
     * a superatom S-group within an R-group member only supply fallbacks from their free
     * half-bonds.
     */
    private static int addAttachmentPoints(RgMolecule rmol, Molecule comp) {
        MolAtom firstAtt = null, secAtt = null;
        MolAtom firstFreeAtt = null, secFreeAtt = null;
        MolAtom a;
        int nFreeLigand;
        SuperatomSgroup sg;
        for (int i = comp.getAtomCount() - 1, natt; i >= 0; i--) {
            a = comp.getAtom(i);
            natt = a.getAttach();
            if (natt == 0) {
                continue;
            }
            sg = getContainingSuperatomSgroup(a);
            if (sg == null) {
                switch (natt) {
                    case 1:
                        firstAtt = a;
                        break;
                    case 2:
                        secAtt = a;
                        break;
                    case 3:
                        firstAtt = a;
                        secAtt = a;
                }
                // finished with this atom - clear the attach flag.
                a.setAttach(0);
            } else {
                // Atom belongs to a Sgroup thus it is candidate for another attachment
                if (rmol != null && rmol.rgroupIdOf(a) != -1) {
                    nFreeLigand = getFreeRgroupAttachmentCount(a, sg);
                    switch (nFreeLigand) {
                        case 1:
                            // With one free half-bond, the first such atom met, which is the
                            // highest-indexed, becomes the first fallback and the next one the
                            // second.
                            if (firstFreeAtt == null) {
                                firstFreeAtt = a;
                            } else if (secFreeAtt == null) {
                                secFreeAtt = a;
                            }
                            break;
                        case 2:
                            // Two free half-bonds make the atom both fallbacks, overriding any
                            // earlier ones.
                            firstFreeAtt = a;
                            secFreeAtt = a;
                            break;
                    }
                }
            }
        }

        // Example: one atom with value 1 and none with value 2 gives secAtt = firstFreeAtt. If
        // that is null, only one point is added. With no explicit atoms at all, both fallbacks are
        // used.
        if (firstAtt == null) {
            firstAtt = firstFreeAtt;
            if (secAtt == null) {
                secAtt = secFreeAtt;
            }
        } else if (secAtt == null) {
            // Use the first free attachment point
            secAtt = firstFreeAtt;
        }

        int ret = 0;
        // Value 3 puts both points, orders 1 and 2, on the same atom.
        if (firstAtt != null) {
            addCleanedRgroupAttachmentPoint(firstAtt, 1, 1);
            ret++;
        }
        if (secAtt != null) {
            addCleanedRgroupAttachmentPoint(secAtt, 2, 1);
            ret++;
        }
        return ret;
    }

    /**
     * Number of free R-group attachment points of the atom.
     *
     * @param atom
     * @return
     */
    public static int getFreeRgroupAttachmentCount(MolAtom atom) {
        // An atom with attach value 0 has no free points; otherwise its count is taken against its
        // enclosing superatom S-group, if any.
        if (atom.getAttach() == 0) {
            return 0;
        }
        SuperatomSgroup sg = getContainingSuperatomSgroup(atom);
        return getFreeRgroupAttachmentCount(atom, sg);
    }

    /**
     * Number of free half-bond
     *
     * @param atom
     * @param sg
     * @return
     */
    public static int getFreeRgroupAttachmentCount(MolAtom atom, Sgroup sg) {
        // Attach value 3 starts at two free half-bonds and any other value at one. Each ligand
        // outside sg uses one up, and the count never drops below 0. Example: value 3 with one
        // outside ligand leaves 1.
        int freeLigandCount = (atom.getAttach() == 3) ? 2 : 1;

        if (sg == null) {
            return freeLigandCount;
        }

        // every ligand outside the Sgroup uses up a free attachment
        for (int j = atom.getBondCount() - 1; j >= 0; j--) {
            if (!sg.hasAtom(atom.getLigand(j)) && --freeLigandCount == 0) {
                break;
            }
        }
        return freeLigandCount;
    }

    /**
     * Starts from the S-group that findSgroupOf gives for the atom and climbs parent S-groups
     * until it reaches a superatom one. Returns null when the atom's parent graph is not a
     * Molecule or no such ancestor exists.
     */
    public static SuperatomSgroup getContainingSuperatomSgroup(MolAtom a) {
        if (!(a.getParent() instanceof Molecule)) {
            return null;
        }
        Molecule mol = (Molecule)a.getParent();
        Sgroup sg = mol.findSgroupOf(a);
        while (sg != null && !(sg instanceof SuperatomSgroup)) {
            sg = sg.getParentSgroup();
        }
        return sg instanceof SuperatomSgroup ? (SuperatomSgroup)sg : null;
    }

    /** Assigns ligand orders to all ligands. */
    private static void orderLigands(Molecule mol, MolAtom ratom) {
        // Orders ligands by their index in mol: with two ligands at indices 7 and 3, the one at 3
        // gets order 1 and the one at 7 order 2. Three or more ligands are sorted the same way by
        // index.
        int n = ratom.getBondCount();
        MolAtom a;
        MolAtom b;

        if (n == 0) {
            return;
        } else if (n == 1) {
            ratom.setLigandOrder(1, ratom.getLigand(0));
            return;
        } else if (n == 2) {
            a = ratom.getLigand(0);
            b = ratom.getLigand(1);

            int indexA = mol.indexOf(a);
            int indexB = mol.indexOf(b);

            if (indexA < indexB) {
                ratom.setLigandOrder(1, a);
                ratom.setLigandOrder(2, b);
            } else {
                ratom.setLigandOrder(2, a);
                ratom.setLigandOrder(1, b);
            }
            return;
        }

        MolAtom[] ligands = ratom.getLigands();
        // The anonymous comparator reads mol, which is captured as an effectively final parameter.
        Comparator cmp = new Comparator() {
            public int compare(Object obj1, Object obj2) {
                return compareByOrder((MolAtom)obj1, (MolAtom)obj2);
            }

            public int compareByOrder(MolAtom a1, MolAtom a2) {
                return mol.indexOf(a1) - mol.indexOf(a2);
            }
        };

        Arrays.sort(ligands, cmp);

        for (n = 0; n < ligands.length; n++) {
            ratom.setLigandOrder(n + 1, ligands[n]);
        }
    }

    /**
     * Returns the ligands sorted by their ligand order.
     *
     * @param atom
     * @return
     */
    public static MolAtom[] getLigandsInOrder(MolAtom atom) {
        // Places each ligand at its order minus one, so the orders must be exactly 1 to n: with
        // orders 2 and 1, ligand 0 lands in slot 1. An order outside 1 to n throws
        // ArrayIndexOutOfBoundsException, and a repeated order leaves a null slot.
        MolAtom[] ret = new MolAtom[atom.getBondCount()];
        MolAtom ligand;
        for (int i = 0; i < ret.length; i++) {
            ligand = atom.getLigand(i);
            ret[atom.getLigandOrder(ligand) - 1] = ligand;
        }
        return ret;
    }

    /**
     * Returns ligand wih the appropriate order (1..n).
     *
     * @param ratom
     * @param i
     * @return The ligand atom with order i or null if there no such ligand
     */
    public static MolAtom getLigandByOrder(MolAtom ratom, final int i) {

        // Searches from the last ligand, so with a repeated order the higher-indexed ligand is
        // returned.
        MolAtom a;
        for (int k = ratom.getBondCount() - 1; k >= 0; k--) {
            a = ratom.getLigand(k);
            if (ratom.getLigandOrder(a) == i) {
                return a;
            }
        }
        return null;
    }

    /**
     * Gives atoms[i] order i+1 and stops at the first false from setLigandOrder, keeping the
     * orders already set.
     */
    public static boolean setLigandOrders(MolAtom ratom, MolAtom[] atoms) {
        for (int i = 0; i < atoms.length; i++) {
            if (!ratom.setLigandOrder(i + 1, atoms[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects attachment-point atoms, sorts them by attachment order and requires the orders to
     * be exactly 1 to n: orders {1,3} fail at position 2 with "attInd#2".
     */
    public static MolAtom[] getAttachments(Molecule comp) {

        List atts = new ArrayList();
        for (int i = 0; i < comp.getAtomCount(); i++) {
            MolAtom ratom = comp.getAtom(i);
            if (ratom.getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT) {
                atts.add(ratom);
            }
        }

        MolAtom[] res = (MolAtom[])atts.toArray(new MolAtom[0]);

        Comparator cmp = new Comparator() {
            public int compare(Object obj1, Object obj2) {
                return compareAttachPoints((MolAtom)obj1, (MolAtom)obj2);
            }

            public int compareAttachPoints(MolAtom ratom1, MolAtom ratom2) {
                return ratom1.getRgroupAttachmentPointOrder() - ratom2.getRgroupAttachmentPointOrder();
            }
        };

        Arrays.sort(res, cmp);
        for (int i = 0; i < res.length; i++) {
            if (i != res[i].getRgroupAttachmentPointOrder() - 1) {
                throw new IllegalArgumentException("Attachment point (attInd#" + (i + 1) + ") is inconsistent!");
            }
        }
        return res;
    }

    /**
     * True when any member of the R-group has an attachment-point atom.
     */
    private static boolean hasAttachmentInRgroup(RgMolecule rmol, int rgroupIndex) {
        int n = rmol.getRgroupMemberCount(rgroupIndex);
        for (int j = n - 1; j >= 0; j--) {
            if (hasAttachment(rmol.getRgroupMember(rgroupIndex, j))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the atoms the given graph reports; a graph union is passed where R-group members
     * should count.
     */
    public static boolean hasAttachment(MoleculeGraph mol) {
        for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            if ((mol.getAtom(i)).getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts every attachment-point atom in the given graph.
     */
    public static int countAttachments(MoleculeGraph mol) {
        int num = 0;
        for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            if ((mol.getAtom(i)).getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT) {
                num++;
            }
        }
        return num;
    }

    /**
     * Adds an attachment point directly without using S-Group wrapping. If molecule is part of a superatom sgroup,
     * which is hidden, its atoms' locations are fixed along with the current atom.
     * Cleans attachment points of superatom sgrups.
     *
     * @param ratom
     * @param attachOrder
     * @param attachType
     * @return
     */
    public static MolAtom addCleanedRgroupAttachmentPoint(MolAtom ratom, int attachOrder, int attachType) {
        // A superatom S-group in XSTATE_C, around ratom or around one of its ligands, gets
        // setGUIStateRecursively(true) for the positioning and false afterwards. When ratom's own
        // S-group is in that state, its superatom replaces ratom as the centre whose ligands are
        // scanned and passed to setBestLigandPosition.
        MolAtom att = ratom.addRgroupAttachmentPoint(attachOrder, attachType);
        SuperatomSgroup sgroup = getContainingSuperatomSgroup(ratom);
        List globalHideChange = null;
        if (sgroup != null && sgroup.getXState() == SuperatomSgroup.XSTATE_C) {
            sgroup.setGUIStateRecursively(true);
            globalHideChange = new ArrayList();
            ratom = sgroup.getSuperAtom();
            globalHideChange.add(sgroup);
        }
        MolAtom ligand;
        MolAtom[] ligands = ratom.getLigands();
        for (int i = 0; i < ligands.length; i++) {
            ligand = ligands[i];
            sgroup = getContainingSuperatomSgroup(ligand);
            if (sgroup != null && sgroup.getXState() == SuperatomSgroup.XSTATE_C) {
                sgroup.setGUIStateRecursively(true);
                if (globalHideChange == null) {
                    globalHideChange = new ArrayList(ligands.length);
                }
                globalHideChange.add(sgroup);
            }
        }

        // Places att relative to ratom, which at this point may be the superatom.
        CleanUtil.setBestLigandPosition(ratom, att);

        // Every S-group switched above is switched back, in the order it was collected.
        if (globalHideChange != null) {
            // Restore the GUI state of the changed superatom Sgroups.
            for (Iterator it = globalHideChange.iterator(); it.hasNext();) {
                sgroup = (SuperatomSgroup)it.next();
                sgroup.setGUIStateRecursively(false);
            }
        }
        return att;
    }

    /**
     * Get real atoms that match to the attachments in an R-group member.
     */
    public static MolAtom[] getAtomsWithAttachments(Molecule comp) {
        // Maps each attachment point, in order, to its one neighbour. Any other bond count throws
        // IllegalArgumentException naming the attachment's index.
        MolAtom[] atts = getAttachments(comp);
        MolAtom[] res = new MolAtom[atts.length];
        for (int i = 0; i < res.length; i++) {
            if (atts[i].getBondCount() != 1) {
                throw new IllegalArgumentException("Bad attachment data for attachment atom of index: " + i);
            }
            res[i] = atts[i].getLigand(0);
        }
        return res;
    }

    /**
     * Counts the attachment-point ligands of a single atom, unlike the graph-wide overload.
     */
    public static int countAttachments(MolAtom ratom) {
        int num = 0;
        int nligs = ratom.getBondCount();
        for (int j = 0; j < nligs; j++) {
            if ((ratom.getLigand(j)).getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT) {
                num++;
            }
        }
        return num;
    }

    /**
     * Non-zero only for a bondless atom inside an R-group member of an RgMolecule. It finds the R
     * atom that references the member's R-group and adds that R atom's bond count plus,
     * recursively, this same count for it. While the total stays 0 it repeats from that R atom. It
     * returns 0 when the atom is not in a member or no R atom uses the group.
     */
    public static int countSingleAtomAttachments(MolAtom ratom) {
        int num = 0;
        // Add attachments if ratom represents a group of a single atom. 
        if (num == 0 && ratom.getBondCount() == 0 && ratom.getParent() != null && ratom.getParent().getParent() instanceof RgMolecule) {
            RgMolecule rmol = (RgMolecule)ratom.getParent().getParent();
            int nGraphAtoms = rmol.getGraphUnion().getAtomCount();
            while (num == 0) {
                long memberId = rmol.getRgroupMemberID(ratom);
                if (memberId < 0) {
                    // not in rmember container
                    break;
                }
                int rg = rmol.getRgroupId(rmol.getRgroupIndex(memberId));
                MolAtom ra;
                for (int j = 0; j < nGraphAtoms; j++) {
                    ra = rmol.getAtom(j);
                    if (ra.getAtno() == MolAtom.RGROUP && ra.getRgroup() == rg) {
                        // The assignment inside the call moves ratom to the R atom found, so the
                        // next outer pass looks up that R atom's own member.
                        num += countBondsAndAttachments(ratom = ra);
                        break;
                    }
                    if (j == (nGraphAtoms - 1)) {
                        // no R atom with this R-group id
                        return num;
                    }
                }
            }
        }
        return num;
    }

    /**
     * Bond count plus the count inherited through R atoms, which is non-zero only for bondless
     * atoms in a member.
     */
    public static int countBondsAndAttachments(MolAtom ratom) {
        return ratom.getBondCount() + countSingleAtomAttachments(ratom);
    }

    /**
     * Removes every attachment-point ligand of ratom and does nothing when its parent graph is not
     * a Molecule. The backward loop keeps the remaining ligand indices valid as atoms are removed.
     */
    public static void clearAttachments(MolAtom ratom) {
        MoleculeGraph mol = ratom.getParent();
        if (!(mol instanceof Molecule)) {
            return;
        }
        Molecule rmol = (Molecule)mol;
        for (int i = ratom.getBondCount() - 1; i >= 0; i--) {
            if (ratom.getLigand(i).getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT) {
                rmol.removeAtom(ratom.getLigand(i));
            }
        }
    }

    /**
     * Visits graph-union atoms from the end, so removals do not shift the indices still to be
     * visited.
     */
    public static void clearAttachments(Molecule mol) {
        for (int i = mol.getGraphUnion().getAtomCount() - 1; i >= 0; i--) {
            clearAttachments(mol.getAtom(i));
        }
    }

    /**
     * Returns the orders of attachment-point ligands sorted ascending: orders 2 and 1 give {1, 2}.
     */
    public static int[] getAttachmentOrders(MolAtom ratom) {
        IntVector orders = new IntVector();
        int n = ratom.getBondCount();
        for (int i = 0; i < n; i++) {
            if (ratom.getLigand(i).getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT) {
                orders.add(ratom.getLigand(i).getRgroupAttachmentPointOrder());
            }
        }
        int[] res = orders.toArray();
        Arrays.sort(res);
        return res;
    }

    /**
     * Null when a is in no R-group (rgroupIdOf gives -1); otherwise the first R atom carrying that
     * id.
     */
    public static MolAtom findParentRAtom(RgMolecule rmol, MolAtom a) {
        int rgroupId = rmol.rgroupIdOf(a);
        if (rgroupId == -1) {
            return null;
        }
        return findRAtom(rmol, rgroupId);
    }

    /**
     * Returns the first R atom in the graph union carrying the id, or null.
     */
    public static MolAtom findRAtom(Molecule rmol, int rgroupId) {
        MolAtom ratom;
        for (int i = 0, ne = rmol.getGraphUnion().getAtomCount(); i < ne; i++) {
            ratom = rmol.getAtom(i);
            if (ratom.getAtno() == MolAtom.RGROUP && ratom.getRgroup() == rgroupId) {
                return ratom;
            }
        }
        return null;
    }

    /**
     * Turns any atom with a positive attachment order into an attachment-point atom; an order of 0
     * or below leaves the atom unchanged.
     */
    public static void convertAttachments(MoleculeGraph mol) {
        MolAtom a;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            a = mol.getAtom(i);
            if (a.getRgroupAttachmentPointOrder() > 0) {
                a.setAtno(MolAtom.RGROUP_ATTACHMENT_POINT);
            }
        }
    }

    /**
     * Repositions every attachment point next to its first ligand, scaled by 1.54 divided by
     * avgBondLength: an average of 0.77 gives a scale of 2.0. Returns before changing anything
     * when the graph union has no attachment point.
     */
    public static void calcAttachmentPoints(MoleculeGraph mol, double avgBondLength) {
        MoleculeGraph g = mol.getGraphUnion();
        if (!hasAttachment(g)) {
            return;
        }

        // For a graph that is not a Molecule this stays true, so the flag is never touched. For a
        // Molecule the flag is set only if it was off, and cleared again at the end.
        boolean oldContracted = true;
        if (mol.isMolecule()) {
            oldContracted = ((Molecule)mol).isGUIContracted();
            if (!oldContracted) {
                ((Molecule)mol).setGUIContracted(true);
            }
        }

        double scale = 1.54 / avgBondLength;
        MolAtom a;
        for (int i = 0, ne = g.getAtomCount(); i < ne; i++) {
            a = g.getAtom(i);
            if (a.getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT) {
                CleanUtil.setBestLigandPosition(a.getLigand(0), a, scale);
            }
        }

        if (!oldContracted) {
            ((Molecule)mol).setGUIContracted(false);
        }
    }

}
