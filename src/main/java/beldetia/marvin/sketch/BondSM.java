package beldetia.marvin.sketch;

import beldetia.core.calculations.Parity;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.QueryBond;
import beldetia.struc.StereoConstants;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.util.NetUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Class:		BondSM
 * Superclass:	SketchMode
 */
public class BondSM extends SketchMode implements StereoConstants {

	private static final long serialVersionUID = 6282033706405196916L;

	//~ Instance fields ------------------------------------------------------------------------------------------------

	private transient MolBond bond;

	protected transient DPoint3 origin = new DPoint3(0, 0, 0);

	/**
	 * Set once a single bond has been clicked onto an existing bond. Cleared by pointerMove, so
	 * repeated clicks only cycle while the pointer stays still.
	 */
	private boolean singleBondDrawn = false;

	/**
	 * Set when a double bond is turned single by the first click. The next click on that single
	 * bond jumps straight to type 3 instead of 2.
	 */
	private boolean wedgeArmed = false;

	//~ Constructors ---------------------------------------------------------------------------------------------------

	/**
	 * Creates a new BondSM object.
	 *
	 * @param parent the parent MolEditor
	 * @param type the bond flags
	 */
	public BondSM(MolEditor parent, int type) {
		super(parent);
		bond = new MolBond(null, null, type);
	}

	public BondSM(MolEditor parent, MolBond srcBond) {
		super(parent);
		this.bond = srcBond;
	}

	/**
	 * The bond and origin are cloned so that the copy and the source never share mutable state.
	 */
	protected BondSM(BondSM srcBond) {
		super(srcBond);
		this.bond = (MolBond) srcBond.bond.clone();
		this.origin = (DPoint3) srcBond.origin.clone(); 
		this.singleBondDrawn = srcBond.singleBondDrawn;
		this.wedgeArmed = srcBond.wedgeArmed;
	}

	//~ Methods --------------------------------------------------------------------------------------------------------

	public int getType() {
		return bond.getType();
	}

	public void setType(int type) {
		bond.setType(type);
	}

	@Override
	public boolean containedObjectEquals(SketchMode other) {
		if (this == other) {
			return true;
		}

		if ((other == null) || (this.getClass() != other.getClass())) {
			return false;
		}

		// Only the class and the bond content count; origin and the session flags are ignored.
		return bondsEqual(this.bond, ((BondSM) other).bond);
	}

	@Override
	public Object clone() {
		return new BondSM(this);
	}

	@Override
	public Molecule getMol() {
		Molecule ret = null;

		if (bond instanceof QueryBond) {
			ret = createQueryBondMol(bond.getQuerystr());
		} else {
			ret = createBondMol(bond.getFlags());
		}
		// A new molecule is built on every call and placed at origin.
		ret.moveTo(origin);
		return ret;
	}

	@Override
	public void moveTo(DPoint3 p) {
		origin = (DPoint3) p.clone();
	}

	/**
	 * Creates a molecule of the given atoms joined by a copy of the given bond,
	 * a query bond if the given bond is a query bond.
	 *
	 * @param bond the bond to copy
	 * @param firstAtom start atom
	 * @param secAtom end atom
	 *
	 * @return a molecule containing the given atoms and bonds
	 */
	public static Molecule createMolFromBond(MolBond bond, MolAtom firstAtom, MolAtom secAtom) {
		Molecule mol = null;

		if (bond instanceof QueryBond) {
			mol = createQueryBondMol(bond.getQuerystr(), firstAtom, secAtom);
		} else {
			mol = createBondMol(bond.getFlags(), firstAtom, secAtom);
		}

		return mol;
	}

	/**
	 * Creates a molecule of two atoms joined by a query bond
	 *
	 * @param querystr the query string
	 *
	 * @return a molecule containing the query bond
	 */
	public static Molecule createQueryBondMol(String querystr) {
		// The atoms sit at y = -0.77 and y = +0.77, which is 1.54 apart and centred on (0, 0, 0).
		return createQueryBondMol(querystr, new MolAtom(0, -0.77, 0, 0), new MolAtom(0, 0.77, 0, 0));
	}

	/**
	 * Creates a molecule of the given atoms joined by a query bond
	 * 
	 * @param querystr the query string
	 * @param firstAtom start atom
	 * @param secAtom end atom
	 *
	 * @return a molecule containing the query bond
	 */
	public static Molecule createQueryBondMol(String querystr, MolAtom firstAtom, MolAtom secAtom) {
		QueryBond bond = new QueryBond(firstAtom, secAtom, querystr);
		Molecule mol = new Molecule(null, bond);

		mol.add(firstAtom);
		mol.add(secAtom);
		return mol;
	}

	/**
	 * Creates a molecule of two atoms joined by a bond with given flags
	 *
	 * @param flags the flags
	 *
	 * @return a molecule containing the given atoms and bonds
	 */
	public static Molecule createBondMol(int flags) {
		return createBondMol(flags, new MolAtom(0, -0.77, 0, 0), new MolAtom(0, 0.77, 0, 0));
	}

	/**
	 * Creates a molecule of the given atoms joined by a bond with given flags
	 *
	 * @param flags the flags
	 * @param atom1 start atom
	 * @param atom2 end atom
	 *
	 * @return a molecule containing the given atoms and bonds
	 */
	public static Molecule createBondMol(int flags, MolAtom atom1, MolAtom atom2) {
		MolBond bond = new MolBond(atom1, atom2, flags);
		Molecule mol = new Molecule(null, bond);

		mol.add(atom1);
		mol.add(atom2);
		return mol;
	}

	/**
	 * Returns true : atom pointing allowed.
	 */
	@Override
	public boolean canPointToAtom() {
		return true;
	}

	/**
	 * Returns true : bond pointing allowed.
	 */
	@Override
	public boolean canPointToBond() {
		return true;
	}

	/**
	 * Returns true : sgroup pointing allowed.
	 */
	@Override
	public boolean canPointToSgroup() {
		return true;
	}

	/**
	 * The floating object is painted only if the bond is dragged along.
	 */
	@Override
	public boolean isFloatingObjectPainted() {
		return super.isFloatingObjectPainted() && getEditor().isBondDraggedAlong();
	}

	/**
	 * Modifies the pointed bond, or starts drawing a new bond.
	 *
	 * @param doubleClick whether the button was double-clicked
	 * @param modifiers the modifier state
	 *
	 * @return the modification code
	 */
	@Override
	public int buttonDown(boolean doubleClick, int modifiers){
		MolEditor e = getEditor();

		// While move mode is persistent, a press does nothing.
		if (e.isMoveModePersistent())
			return 0;
		Molecule mol = e.getMol();

		PointedObject whatIsPointed = e.getPointedObject();

		if ((whatIsPointed instanceof SgroupPO) && ((SgroupPO) whatIsPointed).isDataLabelPointed) {
			// A pointed data label blocks drawing unless the press is a double click or the
			// modifier state is 18. Non-hyperlink fields fall through to drawing.
			if (modifiers != 18 && !doubleClick) {
				return 0;
			}
			DataSgroup sgroup = (DataSgroup) ((SgroupPO) whatIsPointed).getSgroup();

			// hyperlink data field
			if (sgroup.getFieldType() == 4) {
				String address = sgroup.getData();

				NetUtil.openURL(address);
				return 1;
			}
		}

		int modification = 0;
		boolean isChanged = false;

		e.setMoveMode(0, false);

		// An empty current fragment means no bond is being drawn. Otherwise the press ends the
		// drawing in progress.
		if (e.getCurfrag().isEmpty()) {
			synchronized (mol.getLock() ) {
				e.edit(14);

				PointedObject po = e.getPointedObject();
				MolBond curbond = null;

				if ((po != null) && (po instanceof BondPO)) {
					curbond = ((BondPO) po).getBond();
				}

				if (curbond != null) {
					// in case the bond is crossed by another bond bring it to front and return
					if (e.canArrangeCrossingBond(curbond, MolEditor.ARRANGE_FRONT)) {
						e.arrangeCrossingBond(curbond, MolEditor.ARRANGE_FRONT);
						return 2;
					}

					// in case of query bond the bond under the cursor is replaced
					if (bond instanceof QueryBond) {
						MoleculeGraph parent = curbond.getParent();
						if (parent != null) {
							parent.removeBond(curbond);
							parent.add(new QueryBond(curbond.getAtom1(), curbond.getAtom2(),
									((QueryBond)bond).getQuerystr()));
						}
					}
					// bond is what you have to draw
					int drawFlags = bond.getFlags();

					// store the type of the bond to be drawn
					int drawType = drawFlags & MolBond.TYPE_MASK;

					// store the geometry of the bond to be drawn
					int drawGeometry = drawFlags & MolBond.STEREO_MASK;

					// store the 2D direction of the bond to be drawn
					int drawDirection = drawFlags & 0xc00;

					// store the stereo info of the bond to be drawn
					int bondUnderCursorOrientation = drawFlags & 0x200;

					int existFlags = curbond.getFlags();

					// store the type of the bond under the cursor
					int bondUnderCursorType = existFlags & MolBond.TYPE_MASK;

					// store the geometry of the bond under the cursor
					int existGeometry = existFlags & MolBond.STEREO_MASK;
					int existStereo = existFlags & MolBond.STEREO_MASK;

					// store the 2D direction of the bond under the cursor
					int existDirection = existFlags & 0xc00;

					// store the stereo info of the bond under the cursor
					int existInfo = existFlags & 0x200;

					boolean wasSwapped = false;
					if (drawGeometry != 0) {
						// This bit is taken from the drawn flags, not from the bond under the
						// cursor.
						if (bondUnderCursorOrientation == 0) {
							// the same stereo bond is reversed
							if (bondUnderCursorType == drawType && existGeometry == drawGeometry && existStereo != 0) {
								curbond.swap();
								wasSwapped = true;
							// otherwise the existing bond will turn to the drawn geometry
							} else {
								MoleculeGraph parent = curbond.getParent();

								MolAtom atom1 = curbond.getAtom1();
								MolAtom atom2 = curbond.getAtom2();

								// the stereo bond should start at the chiral atom
								boolean isChiral[] = Parity.chiralAtoms(parent);
								boolean chirality1 = isChiral[parent.indexOf(atom1)];
								boolean chirality2 = isChiral[parent.indexOf(atom2)];

								if ((chirality1 != chirality2) && (chirality2)) {
									curbond.swap();
									wasSwapped = true;
								}

								curbond.setType(drawType);
								curbond.setFlags(drawFlags, 0x400001F0);
							}
						} else {
							// A drawn single type keeps the existing type. The 0x200 bit is then
							// cleared if it was set and set if it was clear.
							if (drawType != 1) {
								existFlags = (drawFlags & ~MolBond.TYPE_MASK) | drawType;
							}

							// the stereo info is toggled
							curbond.setFlags((existInfo != 0) ? existFlags & ~bondUnderCursorOrientation
									: existFlags | bondUnderCursorOrientation);
						}
					}
					// take case: geometrical direction, the same direction is toggled off
					else if (drawDirection != 0) {
						// Clicking the same direction again clears it; a different direction
						// replaces it.
						curbond.setFlags((existDirection == drawDirection) ? 0 : drawDirection, 0xc00);

						// keep type of single bonds
						if (drawType != 1) {
							curbond.setType(drawType);
						}
					}

					// if the drawn bond is bold only the bold information is changed
					else if (bond.isBold()) {
						// Bits inside the mask come from the drawn bond and all others are kept
						// from the existing bond.
						int boldMask = 0x400001FF;
						drawFlags = bond.getFlags() & boldMask;
						existFlags = curbond.getFlags() & ~boldMask;
						curbond.setFlags(existFlags | drawFlags);

						curbond.setType(drawType);
					}
					// set the drawn type when
					// 1) no single bond was drawn and the type under the cursor differs from the drawn type
					// 2) or the type under the cursor is out of the single..double range
					// 3) or the bond under the cursor is stereo or bold
					else if ((!this.singleBondDrawn && (bondUnderCursorType != drawType)) || (bondUnderCursorType < 1) ||
							(bondUnderCursorType >= 3) || (existGeometry != 0) || curbond.isBold()) {

						// a double bond turned to single goes on to triple at the next click
						if ((drawType == 1) && (bondUnderCursorType == 2) &&
									! this.singleBondDrawn) {
							this.wedgeArmed = true;
						}
						if ((drawType == 1) || (drawType == 6)) {
							existInfo = 0;
						}

						if (curbond.isBold()) {
							int boldMask = 0x400001FF;
							drawFlags = bond.getFlags() & boldMask;
							existFlags = curbond.getFlags() & ~boldMask;
							curbond.setFlags(existFlags | drawFlags);
						} else if (drawFlags != existFlags) {
							curbond.setFlags(existInfo, MolBond.STEREO_MASK);
						} else if (drawType == 9) {
							curbond.swap();
						}
						curbond.setType(drawType);
					} else {
						// Reached only for unbolded, non-stereo bonds of type 1 or 2 that already
						// match the drawn type or follow a drawn single.
						curbond.setFlags(0, MolBond.STEREO_MASK);

						if (this.wedgeArmed && (bondUnderCursorType == 1)) {
							bondUnderCursorType = 3;
							this.wedgeArmed = false;
						} else {
							bondUnderCursorType = bondUnderCursorType + 1;
						}
						curbond.setType(bondUnderCursorType); // old bond type + 1
					}

					// singleBondDrawn is true when at least one single bond was drawn during the drawing session
					if (drawType == 1) {
						this.singleBondDrawn = true;
					}
					
					// This compares against values read before the edit. In the cycling branch,
					// bondUnderCursorType already holds the new type.
					if ((drawType != bondUnderCursorType) || (existGeometry != drawGeometry) ||
							(existDirection != drawDirection) || (existInfo != bondUnderCursorOrientation) || wasSwapped) {
						e.ungroupSgroupOf(curbond);
					}
					
					// Only a real change returns 2 and historizes.
					if (drawFlags != existFlags || drawType != bondUnderCursorType || wasSwapped) {
							isChanged = true;
							modification = 2;
					}
				} else {
					DPoint3 pos = e.getPointerPos();
					// Both atoms start at the pointer, so the bond has zero length until dragging
					// stretches it.
					MolAtom a1 = new MolAtom(0, pos.x, pos.y, pos.z);
					MolAtom a2 = new MolAtom(0, pos.x, pos.y, pos.z);
					MolAtom ma = null;

					if ((po != null) && (po instanceof AtomPO)) {
						AtomPO apo = (AtomPO) po;
						ma = apo.getAtom();
					}

					// start a new bond unless the pointed atom cannot be bound
					if ((ma == null) || MolJoin.canBeBound(ma)) {
						e.createBondBetween(a1, a2);
					}
				}
			}
		} else {
			if (e.endBondOrChainDrawing()) {
				modification = 2;
			}
		}

		if (isChanged) {
			e.historize();
		}

		return modification;
	}

	/**
	 * Handles a press on a data S-group label: opens the URL of a hyperlink
	 * label when double-clicked or the modifier state is 18.
	 *
	 * @return true if a data label is pointed and no drawing may start
	 */
	protected boolean tryOpenSgroupURL(boolean doubleClick, int modifiers, PointedObject po) {
		if (!(po instanceof SgroupPO) || !((SgroupPO) po).isDataLabelPointed) {
			return false;
		}
		DataSgroup sgroup = (DataSgroup) ((SgroupPO) po).getSgroup();
		if (modifiers != 18 && !doubleClick) {
			return true;
		}
		if (sgroup.getFieldType() == 4) {
			NetUtil.openURL(sgroup.getData());
			return true;
		}
		return false;
	}

	/**
	 * Ends the bond drawing or handles a click on an atom.
	 *
	 * @param modifiers the modifier state
	 * @param historize whether a change is historized
	 *
	 * @return the modification code
	 */
	@Override
	public int buttonUp(int modifiers, boolean historize) {
		MolEditor e = getEditor();
		MDocument curfrag = e.getCurfrag();

		if (!curfrag.isEmpty()) {

			// dist - the distance from the beginning of the drawing to the release point
			double dx = 0, dy = 0;

			synchronized (e.getMol().getLock() ) {
				// A non-empty fragment is expected to hold at least one bond; its first atom is
				// the drawing start.
				MolAtom firstAtom = curfrag.getMainMoleculeGraph().getBond(0).getAtom1(); // first atom of the bond
	
				// distance as difference components is computed
				DPoint3 coord2d = e.toEditorPoint(firstAtom.getLocation());
				DPoint3 pointerPos = getEditor().getPointerPos();
	
				dx = pointerPos.x - coord2d.x;
				dy = pointerPos.y - coord2d.y;
			}
			double endinsphr = 1.54 * e.getStickdst();

			// Squared distances avoid a square root. For example, with stickdst 10 the radius is
			// 15.4, so drawing ends once dx² + dy² > 237.16.
			boolean endDrawing = (e.getPointedObject() == null) || (e.isDragged() && (dx * dx + dy * dy > endinsphr * endinsphr));

			if (endDrawing && e.endBondOrChainDrawing()){
				// bondDrawing is reset on every exit path.
				e.bondDrawing = false;
				return 2;
			}

			// is any atom pointed and it is not dragged
			PointedObject po = e.getPointedObject();

			if ((po != null) && (po instanceof AtomPO) && !e.isDragged()) {
				MolAtom ma = ((AtomPO) po).getAtom();

				// In 3D, clicking an atom with explicit but no implicit hydrogens replaces one
				// hydrogen with carbon instead of handling a normal atom click.
				if (e.getMolDim() == 3 && ma.getExplicitHcount() != 0 && ma.getImplicitHcount() == 0) {
					attachAtomToHydrogen(ma);
				} else {
					e.handleAtomClick(ma);
				}
			}
		}
		e.bondDrawing = false;
		return 0;
	}

	/**
	 * Requires ma to have a ligand with atomic number 1, otherwise hydrogenAtomToRemove stays
	 * null. The caller checks only that the explicit hydrogen count is nonzero.
	 */
	private void attachAtomToHydrogen(MolAtom ma) {
		MolAtom hydrogenAtomToRemove = null;
		MolEditor e = getEditor();
		MoleculeGraph mainFrag = e.getDocument().getMainMoleculeGraph().getGraphUnion();
		// Starting at -1 lets the first hydrogen win even when its distance sum is 0.
		double maxDist = -1;

		// the hydrogen farthest from the rest of the structure is chosen
		for (int i = 0; i < ma.getBondCount(); ++i) {
			MolAtom lig = ma.getLigand(i);

			if (lig.getAtno() == 1) {
				double sumDist = CleanUtil.sumDistanceSquare(mainFrag, lig.getLocation()); 
				if (sumDist > maxDist) {
					hydrogenAtomToRemove = lig;
					maxDist = sumDist;
				}
			}
		}

		Molecule newCarbonAtom = new Molecule(null, new MolAtom(6));

		// floatingMolecule is set only for the duration of attachFragment and then cleared.
		e.floatingMolecule = newCarbonAtom;
		e.floatingMolecule.moveTo(hydrogenAtomToRemove.getLocation());
		e.attachFragment(newCarbonAtom, newCarbonAtom);
		e.floatingMolecule = null;
		e.updateDisplay();
		e.setSketchMode(this, false);
	}

	/**
	 * Trying to move the floating fragment's AtomList to the point represented
	 * by the parameters.
	 *
	 * @param modifiers the modifier state
	 *
	 * @return true
	 */
	@Override
	public boolean pointerMove(int modifiers) {
		MolEditor e = getEditor();
		MDocument curfrag = e.getCurfrag(); // MDocument

        e.pntAB(false);

		if (curfrag.getMainMoleculeGraph().isBond()) {
			e.updateBondDrag(modifiers);
		}

		// Any pointer move ends the click cycle.
		this.singleBondDrawn = false;
		this.wedgeArmed = false;

		return true;
	}

	/**
	 * Changes the bond's position
	 *
	 * @param modifiers flags (alt, ctrl, shift)
	 *
	 * @return whether the bond was dragged
	 */
	@Override
	public boolean pointerDrag(int modifiers) {
		MolEditor e = getEditor();
		MoleculeGraph frag = e.getCurfrag().getMainMoleculeGraph(); // MoleculeGraph

		// only a single bond is dragged
		if ((frag.getAtomCount() == 2) && (frag.getBondCount() == 1)) {
			return e.updateBondDrag(modifiers);
		}

		return false;
	}

	/**
	 * Copy dragging is always accepted.
	 *
	 * @param modifiers the modifier state
	 *
	 * @return true
	 */
	@Override
	public boolean pointerCopyDrag(int modifiers) {
		return true;
	}

	/**
	 * Rotates the current molecule to a 15 degree line when modifier 1 is
	 * released while modifier 0x10 is held.
	 *
	 * @param newmodifiers the new modifier state
	 *
	 * @return 1 if the molecule was rotated, 0 otherwise
	 */
	@Override
	public int modkeyChange(int newmodifiers) {
		MolEditor e = getEditor();
		final int modifiers = e.getModifiers();

		// Fires only on the transition where bit 1 goes from set to clear while bit 0x10 is set.
		if (((newmodifiers & 1) == 0) && ((modifiers & 1) != 0)) {
			if ((newmodifiers & 0x10) != 0) {
				e.rotateCurrentMoleculeTo15DegreesLine();
				return 1;
			}
		}

		return 0;
	}

	/**
	 * The session flags are not written; after deserialization both read back as false. Field
	 * order must match readObject.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {

		out.writeByte(0); // version

		out.writeObject(bond);
		out.writeDouble(origin.x);
		out.writeDouble(origin.y);
		out.writeDouble(origin.z);
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		int version = in.readByte();
		// Unknown higher versions are rejected; version 0 is the only layout read.
		if (version > 0) {
			throw new IOException("Cannot deserialize sketcher object with future version (" + version + ")");
		}
		this.bond = (MolBond) in.readObject();
		double x = in.readDouble();
		double y = in.readDouble();
		double z = in.readDouble();
		this.origin = new DPoint3(x, y, z);
	}


	private static boolean atomsEqual(MolAtom atom1, MolAtom atom2) {

		if (atom1 == atom2) {
			return true;
		}
		
		if (atom1 == null || atom2 == null) {
			return false;
		}

		// Coordinates are ignored; only the charge, atomic number, radical and electron property
		// are compared.
		return atom1.getCharge() == atom2.getCharge() &&
				atom1.getAtno() == atom2.getAtno() &&
				atom1.getRadical() == atom2.getRadical() &&
				atom1.getElectronProp() == atom2.getElectronProp();

	}

	private static boolean bondsEqual(MolBond bond1, MolBond bond2) {
			
		if (bond1 == bond2) {
			return true;
		}
		
		if (bond1 == null || bond2 == null) {
			return false;
		}

		// Atoms may match in either order, so a reversed bond with equal flags counts as equal.
		return bond1.getFlags() == bond2.getFlags() && 
				((atomsEqual(bond1.getAtom1(), bond2.getAtom1()) && atomsEqual(bond1.getAtom2(), bond2.getAtom2())) ||
						(atomsEqual(bond1.getAtom2(), bond2.getAtom1()) && atomsEqual(bond1.getAtom1(), bond2.getAtom2())));
	}	
	
}
