package beldetia.marvin.sketch.modules;

import beldetia.core.calculations.AtomBranchCoords;
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.core.util.GeomUtil;
import beldetia.marvin.paint.internal.util.DrawingUtil;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.MolJoin;
import beldetia.marvin.sketch.util.validation.BondDrawing;
import beldetia.marvin.sketch.util.validation.ValidateSgroups;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.CleanUtil;
import beldetia.math.discrete.CombinationIterator;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;

/**
 * Atom related editing actions, accessed through the callback interface.
 *
 */
public class AtomActions implements CallbackIface {

	/** The parent MolEditor object accessed through callback. */
	private MolEditor editor = null;


	/**
	 * Carry out the Callback services.
	 * 
	 * @param name the name of the functionality as defined in 
	 * the class that actually implements it.
	 * @param arg an arbitrary object that is used for additional
	 * information. Some functions expect an object, and some
	 * functions just do not use this argument.
	 * @return failure: null, success: arbitrary object
	 *
	 */ 
	public Object callback(String name, Object arg) {
		// init must come first, otherwise editor is null. Unknown names return null.
		if (name.equals("init")) {
			editor = (MolEditor) arg;
		} else if (name.equals("remove")) {
			removeAtomFromDocument((MolAtom)arg);
			return Boolean.TRUE;
		} else if (name.equals("branch")) {
			return new Integer(branchFromAtom((MolAtom)arg));
		}
		return null;
	} // end:  callback(String, Object)


	/**
	* Remove both the Atom and its connected Bonds from the molecule and
	* from the public document as well.
	*/
    private void removeAtomFromDocument(MolAtom a) {
        MDocument doc = editor.getDocument();
        Molecule mol = editor.getMol();
        synchronized (mol.getLock()) {// components may be retrieved and used below
            Molecule component   = null;
            RxnMolecule reaction = RxnMolecule.getReaction(mol);
            long componentID;
            // The component ID must be read before removal, because afterwards the atom is no
            // longer found in the reaction.
            if (reaction != null && (componentID = reaction.getComponentID(a)) != -1) {
                component = reaction.getComponent(componentID);
            }
            editor.getSelectionDocument().getMainMoleculeGraph().removeAtom(a); // removes a from mainMolGraph too!
            doc.removeAtom(a);
            if (component != null) {
                // Removing the atom may disconnect the component. Its ID is looked up again
                // because the component can be gone after losing its last atom.
                if ((componentID = reaction.getComponentID(component)) != -1) {
                    reaction.splitDisconnectedComponent(componentID);
                }
            }
            editor.restoreNonReactionIfPossible();
            // Once the editor is empty, the view transform is reset.
            if (editor.isEmpty()) editor.setIdentityTransform();
        }
    }


	/**
	* Adds a branch to the given atom: either a new bond is created at once,
	* or a flying bond starting from the atom is set up for further drawing.
	* @return 1 if a bond was added, 0 if not
	*/
	private int branchFromAtom(MolAtom anchor)
	{
		Molecule mol = editor.getMol();
		Molecule piece = editor.getPiece();
		synchronized (mol.getLock()) {
			int length = anchor.getBondCount();
			if (!editor.isBranchable(anchor)) return 0;
			double dx = 0;
			double dy = 0;
			double dz = 0;
			double minbuffer = 0.0154;
			MolAtom neighbor = null;
			MolAtom flyatom  = null;
			int nbrAtno = -1;
			if (piece != null && piece.isAtom()) {
				nbrAtno = piece.getAtom(0).getAtno();
			} else {
				nbrAtno = 6; //C
			}
			
			double dist = MolBond.desiredLength(anchor.getAtno(), nbrAtno, 1, editor.getMolDim());

			boolean flagExtention = false;
			int chainDraw = 0;
			if (length == 1)  //existing chain to be continued?
			{   
				int anchorAtno = anchor.getAtno();
				int anchorBtype = anchor.getBond(0).getType();
				int pieceBtype;
				if (piece != null && piece.isBond()) {
					pieceBtype = piece.getBond(0).getType();
				} else {
					pieceBtype = -1;
				}
				if (anchorBtype == MolBond.SINGLE_OR_AROMATIC || anchorBtype == MolBond.SINGLE_OR_DOUBLE || anchorBtype == 0) anchorBtype = MolBond.SINGLE;
				else if (anchorBtype == MolBond.DOUBLE_OR_AROMATIC) anchorBtype = MolBond.DOUBLE;
				if (pieceBtype == MolBond.SINGLE_OR_AROMATIC || pieceBtype == MolBond.SINGLE_OR_DOUBLE || pieceBtype == 0) pieceBtype = MolBond.SINGLE;
				else if (pieceBtype == MolBond.DOUBLE_OR_AROMATIC) pieceBtype = MolBond.DOUBLE;
				// Query bond types are folded to SINGLE or DOUBLE above, and a piece that is not a
				// bond gives -1, so only a bond piece can extend. Single-single (product 1) and
				// single-double (product 2) always extend. Double-double extends only when the
				// anchor's atomic number is not 6, 14, 32, 50 or 82. Triple bonds never extend.
				flagExtention = pieceBtype > 0 // allow single/double-bond extension
					&& (anchorBtype*pieceBtype == 1
					|| anchorBtype*pieceBtype == 2
					|| (anchorBtype == pieceBtype
					&& pieceBtype == 2
					&& anchorAtno != 6
					&& anchorAtno != 14
					&& anchorAtno != 32
					&& anchorAtno != 50
					&& anchorAtno != 82
					));
			}
			if (flagExtention) {
				neighbor = computeBranchAtom(anchor);
				chainDraw = 1;
			} else if (length == 0) {
				dx = dist;
				chainDraw = 1;
			} else if (length == 1) {
				for (int i = 0; i < length; ++i) {
					MolAtom a = anchor.getLigand(i);
					dx += a.getX();
					dy += a.getY();
					dz += a.getZ();
				}
				// Vector from the anchor to its single ligand, scaled below by -dist/length so it
				// points the other way with bond length dist. Example: ligand at (1.54,0,0), dist
				// 1.54 gives (-1.54,0,0). A ligand closer than minbuffer leaves chainDraw at 0, so
				// the bond is added at once.
				dx = dx/length - anchor.getX();
				dy = dy/length - anchor.getY();
				dz = dz/length - anchor.getZ();
				double dist2 = Math.sqrt(dx*dx + dy*dy + dz*dz);
				if (dist2 >= minbuffer) { // point away from the ligand
					dist2 = -dist/dist2;
					dx *= dist2;
					dy *= dist2;
					dz *= dist2;
					chainDraw = 1;
				}
			}
			// Reached with two or more bonds, or with one bond whose ligand sits on the anchor.
			// The bond is added at once instead of starting a flying bond.
			if (chainDraw == 0)  {
				if (piece != null && piece.isAtom()) {
					neighbor = piece.getAtom(0).clone();
				} else {
					neighbor = new MolAtom(6);
				}
				neighbor.setXYZ(anchor.getX() + dx, anchor.getY() + dy, anchor.getZ() + dz);
				boolean branch3dCalled = false;
				MolBond b = editor.getLastBond(anchor, neighbor);
				Sgroup[] sgroup;
				// Sgroups that would be invalidated by the new ligand are ungrouped first.
				if ((sgroup = ValidateSgroups.getRemovableSgroups(anchor, mol, false)) != null) {
					ValidateSgroups.ungroupSgroupOf(sgroup);
				}
				if ((mol.getDim() == 3)
					|| editor.isTransform3D()) {
					// Must run before the neighbor is added, so that its distance scoring only
					// sees atoms already in the molecule.
					branch3dCalled = branch3D(mol, anchor, neighbor, dist);
				}
				mol.add(neighbor);
				mol.add(b);
				// A nonzero bond type drops the anyBondsFromCoords property.
				if (b.getType() != 0) mol.setProperty("anyBondsFromCoords", null);
				neighbor.valenceCheck();
				if (anchor.getParent() != null && anchor.getParent().isValenceCheckEnabled()) anchor.getParent().setValenceCheckOptions(new ValenceCheckOptions(false, true));
				anchor.valenceCheck();
				// placeLigandAndJoin expects the bond just added to come after the anchor's
				// existing bonds.
				if (!branch3dCalled) placeLigandAndJoin(anchor);
				editor.clearCurfrag();
				editor.setCurfragJoin(null);
				editor.bondDrawMode = false;
				if (editor.isTransform3D()) {
					mol.setDim(3);
				}
				editor.historize(true);
				return 1;
			}
			else
			{
				// the flying bond starts at the anchor's position
				flyatom = new MolAtom(0, anchor.getX(), anchor.getY(), anchor.getZ());
				MolAtom neighbor2 = neighbor;
				if (neighbor2 == null && piece != null && piece.isAtom()) {
					neighbor2 = piece.getAtom(0).clone();
					neighbor2.setXYZ(flyatom.getX() + dx, flyatom.getY() + dy, flyatom.getZ() + dz);
				}
				if (neighbor2 == null) {
					neighbor2 = new MolAtom(0, flyatom.getX() + dx, flyatom.getY() + dy, flyatom.getZ() + dz);
				}
				MolBond b = editor.getLastBond(flyatom, neighbor2);
				MolBond shortBond = findNearestBond(editor.getMol().getBondArray(), b);
				Molecule bondToClone = new Molecule(null, b);
				bondToClone.add(flyatom);
				bondToClone.add(neighbor2);
				// When the new bond would lie on an existing one, matched in either direction, its
				// end is turned by 120 degrees in the xy plane.
				if (shortBond != null) { // the bond would overlap an existing one, turn it
					float[] coord = GeomUtil.getNextDirection(flyatom.getLocation(), neighbor2.getLocation(), 1, 1, Math.PI*2/3);
					neighbor2.setX(coord[0]);
					neighbor2.setY(coord[1]);
				}
				editor.flyingBondMol = (MoleculeGraph)bondToClone.clone();
				editor.setCurfrag(new MDocument(bondToClone));
				editor.setPointerPos0(neighbor2.getLocation());
			}
		}
		// Only the flying-bond path gets here. It reports 1 only if the drawing could be finished
		// at once.
		if (editor.endBondOrChainDrawing()) return 1;
		return 0;
	} // end:  branchFromAtom


	/** Finds the bond of the array whose end points coincide with those of the given bond.
	 */
	private static MolBond findNearestBond(MolBond[] bonds, MolBond bond) {
		DPoint3 loca1 = bond.getAtom1().getLocation();
		DPoint3 loca2 = bond.getAtom2().getLocation();
		for (int i = 0; i < bonds.length; ++i) {
			double threshold = 0.01;
			// Matches in either atom order within 0.01. The first match is returned.
			if (loca1.distance(bonds[i].getAtom1().getLocation() ) < threshold && loca2.distance(bonds[i].getAtom2().getLocation()) < threshold) return bonds[i];
			else if (loca1.distance(bonds[i].getAtom2().getLocation()) < threshold && loca2.distance(bonds[i].getAtom1().getLocation()) < threshold) return bonds[i];
		}
		return null;
	}


	/** Positions the terminal ligands of the anchor and the new neighbor in 3D.
	 * @return true if the neighbor was positioned
	 */
	private static boolean branch3D(Molecule mol, MolAtom anchor, MolAtom neighbor, double dist ) {

		int anchorImplH = anchor.getImplicitHcount();
		int nOfH = 0;
		// Terminal ligands are any ligands with a single bond, not only hydrogens. They are taken
		// out so the new coordinates ignore them.
		for (int i = 0; i < anchor.getBondCount(); ++i) {
			if (anchor.getLigand(i).getBondCount() == 1) ++nOfH;
		}
		int[] hFlags = new int[nOfH];
		MolAtom[] hAtoms = new MolAtom[nOfH];
		double[] hLengths = new double[nOfH];
		for (int i = 0, indx = 0; i < anchor.getBondCount(); ++i) {
			MolBond bond = anchor.getBond(i);
			MolAtom nbr = bond.getOtherAtom(anchor);
			if (nbr.getBondCount() == 1) {
				hFlags[indx] = bond.getFlags();
				hAtoms[indx] = nbr;
				hLengths[indx] = bond.getLength();
				++indx;
			}
		}
		 // remove before cleaning
		for (int i = 0; i < hAtoms.length; ++i) mol.removeAtom(hAtoms[i]);
		int buffer = 0;
		if (anchorImplH > 0){
			buffer = anchorImplH;
		} else {
			buffer = 1;
		}
		// Asks for one point per removed terminal ligand, plus the implicit H count, or plus one
		// when there are no implicit H.
		DPoint3[] points = AtomBranchCoords.branchCoords3d(anchor, hAtoms.length + buffer, 1);
		buffer = 0;
		DPoint3 loca = anchor.getLocation();
		for (int i = 0; i < points.length && (buffer == 0 ); ++i) {
			// If any proposed point coincides with the anchor, the 3D positions are rejected. The
			// terminal ligands are then put back where they were and false is returned, so the
			// caller falls back to 2D placement.
			if (points[i].equals(loca)) buffer = 1;
		}
		DPoint3[] usePts = chooseBestCombination(mol, points, hAtoms.length + 1);
		for (int i = 0; i < hAtoms.length; ++i) {
			if (buffer == 0){
				DPoint3 locb = usePts[i];
				double delt = hLengths[i];
				double dx = locb.x - loca.x;
				double dy = locb.y - loca.y;
				double dz = locb.z - loca.z;
				// The offset to the chosen point is multiplied by the ligand's old bond length.
				// Example: a point 1 unit away and a length of 1.1 gives 1.1.
				hAtoms[i].setXYZ(loca.x + dx*delt, loca.y + dy*delt, loca.z + dz*delt);
			}
			mol.add(hAtoms[i]);
			mol.add(new MolBond(anchor, hAtoms[i], hFlags[i]));
		}
		if (buffer != 0) return false;
		else {
			DPoint3 locb = usePts[hAtoms.length]; //last one is for the neighbor
			double dx = locb.x - loca.x;
			double dy = locb.y - loca.y;
			double dz = locb.z - loca.z;
			neighbor.setXYZ(loca.x + dx*dist, loca.y + dy*dist, loca.z + dz*dist);
		}
		return true;
	} // end: branch3D


	/**
	 * Returns an array containing [nOfH] number of coords-points.
	 *
	 * The chosen combination has the highest sum of squared distances from atoms that already
	 * exist in the molecule.
	 */
	private static DPoint3[] chooseBestCombination(Molecule mol, DPoint3[] availableLocations, int nOfH) {
		int n = availableLocations.length;
		DPoint3[] candidate = new DPoint3[nOfH];
		DPoint3[] best = new DPoint3[nOfH];
		for (int i = 0; i < nOfH; ++i) {
			best[i] = availableLocations[i];
		}
		double maxDistSquare = -1;
		double distSquare;
		CombinationIterator combiIt = new CombinationIterator(n, nOfH);
		// Exhaustive over all C(n, nOfH) choices. The first combination always replaces the
		// initial best because the maximum starts at -1, and on ties the earlier combination is
		// kept.
		for (int j = 0; combiIt.hasNext(); ++j) { // iterates over all possible location-combinations and stores the best one
			int[] ind = combiIt.next();
			for (int i = 0; i < candidate.length; ++i) {
				candidate[i] = availableLocations[ind[i]];
			}
			distSquare = sumDistanceSquare(mol, candidate);
			if (distSquare > maxDistSquare) {
				System.arraycopy(candidate, 0, best, 0, nOfH);
				maxDistSquare = distSquare;
			}
		}
		return best;
	} // end: chooseBestCombination


	 /**
	  * Returns the sum of squared distances between the given points and
	  * the atoms of the given molecule graph.
	  */
	private static double sumDistanceSquare(Molecule mol, DPoint3[] nbrLoca) {
		double sumSquare = 0;
		MoleculeGraph graph = mol.getGraphUnion();
		for (int i = 0; i < nbrLoca.length; ++i) {
			sumSquare += CleanUtil.sumDistanceSquare(graph, nbrLoca[i]);
		}
		return sumSquare;
	}

	/**
	 * Computes a new atom continuing the chain from the given terminal atom
	 * at an angle of 120 degrees to its existing bond.
	 */
	private MolAtom computeBranchAtom(MolAtom alkAtom1) {
		MolAtom alkAtom2 = null;
		Molecule piece = editor.getPiece();
		double dx = 0;
		double dy = 0;
		double dz = 0;
		double dx2, dy2, dz2;
		double ratio;
		double h;
		double ovx, ovy, ovz;
		double vx2, vy2, vz2;
		double vol2;
		double minbuffer = 0.0154;
		MolBond b2 = alkAtom1.getBond(0);
		alkAtom2 = b2.getOtherAtom(alkAtom1);
		MolAtom alkAtom3 = null;
		int length2 = alkAtom2.getBondCount();
		MolBond b3 = alkAtom2.getBond(0);

		dx = alkAtom1.getX() - alkAtom2.getX(); //old vector, Atom2 ---> Atom1
		dy = alkAtom1.getY() - alkAtom2.getY();
		dz = alkAtom1.getZ() - alkAtom2.getZ();
		ovx = dx;
		ovy = dy;
		ovz = dz;
		h = Math.sqrt(ovx*ovx+ovy*ovy+ovz*ovz); //direction vector length
			
		int ligAtno = -1;
		if (piece != null && piece.isAtom()) {
			ligAtno = piece.getAtom(0).getAtno();
		} else {
			ligAtno = 6; //C
		}

		double bondLength = MolBond.desiredLength(alkAtom1.getAtno(), ligAtno, 1, editor.getMolDim());

		// With a further atom behind alkAtom2, the new atom goes 120 degrees off the 2→1
		// direction, on the side away from that atom, which gives a zigzag chain.
		if (length2 > 1) {
			// The first bond of alkAtom2 may be the one leading back to alkAtom1, so the next one
			// is taken instead.
			if (b3 == b2) b3 = alkAtom2.getBond(1);
			alkAtom3 = b3.getOtherAtom(alkAtom2);
			vx2 = alkAtom2.getX() - alkAtom3.getX() - ovx;
			vy2 = alkAtom2.getY() - alkAtom3.getY() - ovy;
			vz2 = alkAtom2.getZ() - alkAtom3.getZ() - ovz;
			dx2 = ovx / h; //unit direction vector
			dy2 = ovy / h;
			dz2 = ovz / h;
			ratio = dx2 * vx2 + dy2 * vy2 + dz2 * vz2;
			vx2 -= ratio * dx2; //component perpendicular to the direction
			vy2 -= ratio * dy2;
			vz2 -= ratio * dz2;
			vol2 = Math.sqrt(vx2 * vx2 + vy2 * vy2 + vz2 * vz2);
			// If the atom behind alkAtom2 is almost on the 2→1 line, there is no perpendicular to
			// use, so a fixed one in the xy plane is taken.
			if (vol2 < minbuffer) {
				vx2 = -dy2;
				vy2 = dx2;
				vz2 = 0;
			} else {
				vx2 = vx2 / vol2; //normalized perpendicular direction
				vy2 = vy2 / vol2;
				vz2 = vz2 / vol2;
			}
			ratio = Math.sqrt(0.75) * bondLength;
			h = 0.5 * bondLength;

			ovx = h * dx2 + ratio * vx2;
			ovy = h * dy2 + ratio * vy2;
			ovz = h * dz2 + ratio * vz2;
		} else {
			dx2 = dx / h; //unit direction vector
			dy2 = dy / h;
			dz2 = dz / h; 
			h = 0.5 * bondLength;
			ratio = Math.sqrt(0.75) * bondLength;
			
			// Rotates the unit direction by -120 degrees in the xy plane; z is only scaled.
			// Example: alkAtom2 at (0,0), alkAtom1 at (1,0), length L gives offset (0.5L,
			// -0.866L), and the bond angle at alkAtom1 is 120 degrees.
			ovx = h * dx2 + ratio * dy2;
			ovy = -ratio * dx2 + h * dy2;
			ovz = bondLength * dz2;
			
		}
		if (piece != null && piece.isAtom()) {
			alkAtom3 = piece.getAtom(0).clone();
			alkAtom3.setXYZ(alkAtom1.getX() + ovx, alkAtom1.getY() + ovy, alkAtom1.getZ() + ovz);
		} else {
			alkAtom3 = new MolAtom(0, alkAtom1.getX() + ovx, alkAtom1.getY() + ovy, alkAtom1.getZ() + ovz);
		}
		return (alkAtom3);
	} // end: computeBranchAtom


	private void placeLigandAndJoin(MolAtom anchor) {
		int[][] bondIndices = GeomUtil.bondIndices1(anchor);
		double[] angles = GeomUtil.bondAngles(anchor, bondIndices[1]);
		double[] diffs = GeomUtil.calcAngleDiffs(angles, bondIndices[1], (bondIndices[0].length > 0 ? bondIndices[0] : null));
		GeomUtil.sortDiffs(diffs, angles, bondIndices[1], (bondIndices[0].length > 0 ? bondIndices[0] : null));
		int lidx = bondIndices[1].length-1;
		// With exactly three bonds and regular angle gaps, the direction is picked by
		// detDesBondIndex instead of the last sorted gap.
		if ( bondIndices[1].length == 3 && DrawingUtil.regular(diffs) ) {
			lidx = bondIndices[0].length > 0 ? 
				DrawingUtil.detDesBondIndex(angles, bondIndices[0]) : 0;
		}
		// The new ligand is placed in the middle of the chosen angular gap, keeping the anchor's
		// z.
		double angle = diffs[lidx]/2 + angles[lidx];
		MolAtom newLigand = anchor.getLigand(bondIndices[1].length);
		double dist = MolBond.desiredLength(anchor.getAtno(), newLigand.getAtno(), 1,editor.getMolDim());
		newLigand.setXYZ(anchor.getX()+dist*Math.cos(angle), anchor.getY()+dist*Math.sin(angle), anchor.getZ());
		SelectionMolecule joinMol = new SelectionMolecule();
		joinMol.add(anchor);
		for (int i = 0; i < bondIndices[1].length; ++i) {
			MolBond b = anchor.getBond(bondIndices[1][i]);
			MolAtom atom = b.getOtherAtom(anchor);
			// Multicenter ligands are left out of the join.
			if (atom.getAtno() != MolAtom.MULTICENTER) {
				joinMol.add(atom);
				joinMol.add(b);
			}
		}
		joinMol.add(newLigand);
		joinMol.add(anchor.getBond(bondIndices[1].length));
		Molecule mol = editor.getMol();
		MolJoin join = new MolJoin(mol, joinMol, editor.getStickdst()*1.54, editor.getMergedst()*1.54, anchor, editor.getPainter().getRTransform());
		editor.join(join, new MSelectionDocument(joinMol), 0);	
	} // end: placeLigandAndJoin


	/**
	 * Creates a new attachment point, and places it in the
	 * molecule graph with the parameters of the passed atom.
	 */
	public static void addRgroupAttachment(MolAtom atom) {
		if (BondDrawing.isAllowedFrom(atom) == true) {
			MoleculeGraph molGraph = atom.getParent();
			MolAtom newAp = atom.addRgroupAttachmentPoint(
				getMaxRgroupAttachmentPointOrderInFragment(atom) + 1, 1
				);
			if (molGraph.isValenceCheckEnabled()) {
				molGraph.setValenceCheckOptions(new ValenceCheckOptions(false, true));
			}
			molGraph.valenceCheck();
			CleanUtil.setBestLigandPosition(atom, newAp);
		}
    }
	
	public static int getMaxRgroupAttachmentPointOrderInFragment(MolAtom atom) {
        MoleculeGraph frag = findFragmentFromAtom(atom);
        int max = 0;
        for (MolAtom at : frag.getAtomArray()) {
            if (at.getRgroupAttachmentPointOrder() > max) max = at.getRgroupAttachmentPointOrder();
        }
        return max;
    }

    public static SelectionMolecule findFragmentFromAtom(MolAtom molAtom) {
        MoleculeGraph parent = molAtom.getParent();
        SelectionMolecule frag = new SelectionMolecule();
        // Returns an empty fragment when the atom has no parent or is not in it, so the highest
        // order is then 0.
        if (parent != null && parent.indexOf(molAtom) != -1) parent.findFrag(parent.indexOf(molAtom), 0, frag);
        return frag;
    }

} // end: AtomActions
