/*
 * Implements the pointer behaviour shared by selection sketch modes. A press picks an atom, bond,
 * S-group, graphic object or text position. A drag moves a text cursor, a data label, a
 * reaction-arrow endpoint or the current fragment, or grows a rubber-band selection. Release
 * commits the result. buttonDown decides what a press means and leaves state for later calls in
 * the editor's current fragment, in polyline, draggedObject and selectingText; pointerDrag reads
 * that state and buttonUp clears most of it. Subclasses supply beginSelection and isSelecting,
 * while SelectUtil does the rubber-band work and painting. Most molecule-changing steps hold the
 * main molecule's lock.
 */
package beldetia.marvin.sketch;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MMidPoint;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.util.NetUtil;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSelectSM extends SketchMode 
{
	
	private static final long serialVersionUID = -3234421161340066358L;

	/**
	 * Rubber-band helper; the copy constructor clones it, so copies of a mode do not share
	 * selection state.
	 */
	protected SelectUtil selectUtil;

	/**
	 * Set by buttonDown when a press lands inside the focused text box; pointerDrag then extends
	 * the text selection, and buttonUp clears it.
	 */
	protected boolean selectingText;
	
	/**
	 * Reaction arrow whose endpoint is being dragged, set by buttonDownOnObject from the
	 * highlighted MRArrow and reset to null by every buttonUp.
	 */
	protected transient MPolyline polyline = null;
	/**
	 * Object under the pointer at the start of a polyline drag; pointerDrag fills it lazily, and
	 * buttonUp returns 2 and resets it.
	 */
	protected MObject draggedObject  = null; 

	public AbstractSelectSM(MolEditor iEditor) {
		super(iEditor);
		selectUtil = new SelectUtil(iEditor);
	}

	public AbstractSelectSM(AbstractSelectSM iMode) {
		super(iMode);
		selectUtil = (SelectUtil) iMode.selectUtil.clone();
	}


	/**
	 * Called by buttonDown when a press hits nothing and no axis is being picked.
	 */
	protected abstract void beginSelection();

    /**
     * While true, pointerDrag feeds the drag to SelectUtil and buttonUp ends the selection through
     * endSelection.
     */
    protected abstract boolean isSelecting();

	@Override
	public boolean isSelector() {
		return true;
	}

	@Override
	public boolean pointerDrag(int modifiers) {
		MolEditor editor = getEditor();

		if (selectingText) {
			MTextBox fmt = editor.getFocusedMTextBox();
			if (fmt != null) {
				// A negative position means the pointer is outside the text, so the drag falls
				// through to the later handlers.
				int pos = fmt.determinePosition(editor.getPointerPos(), true);
				if (pos >= 0) {
					fmt.setCursorPos(pos, true);
					return true;
				}
			}
		}

		if (editor.isDataSgroupLabelMoving()) {
			if (editor.moveDataSgroupLabel()) {
				return true;
			}
		}

		if (polyline != null)
		{
			if (draggedObject == null) {
				PointedObject po = getEditor().getPointedObject();
				if (po != null && po instanceof MObjectPO) {
					draggedObject = ((MObjectPO) po).getMObject();
				}
			}

			if (draggedObject != null) 
			{
				// A dragged MMidPoint skips this block and falls through to dragCurfrag.
				if( !(draggedObject instanceof MMidPoint) )
				{
				    CTransform3D rt = editor.getPainter().getRTransformRef();
					
					MPoint pps[] = polyline.getPoints();

					DPoint3 fixEnd = null;
					int movEndIdx = -1;
					// pps[1] is tested first, so movEndIdx names the end under the pointer and
					// fixEnd holds the opposite end in the painter's transformed coordinates.
					if (draggedObject.equals(pps[1])) {
						fixEnd = pps[0].getLocation(rt);
						movEndIdx = 1;
					} else if (draggedObject.equals(pps[0])) {
						fixEnd = pps[1].getLocation(rt);
						movEndIdx = 0;
					}

					// Shift held, or a dragged object that is not an endpoint, gives a free
					// translation by the pointer delta instead of the angle snap.
					if (fixEnd == null || isShiftDown(modifiers) || movEndIdx == -1) {
						DPoint3 ptDiff = editor.getPointerPosDiff();
						CTransform3D trans = new CTransform3D();
						trans.setTranslation(ptDiff);
						draggedObject.transform(trans, 1, rt);
						
						// After the move, the matching polyline point is copied from the endpoint;
						// if the whole MRArrow was dragged, both of its points are copied into the
						// polyline.
						if( movEndIdx > -1 ) {
    						pps[movEndIdx].setLocation( ((MPoint) draggedObject).getLocation(), rt);
						} else if (draggedObject instanceof MRArrow) {
    		                DPoint3 start = draggedObject.getPoint(0).getLocation();
    		                DPoint3 end  = draggedObject.getPoint(1).getLocation();
		                    pps[0].setLocation( start ,rt);
		                    pps[1].setLocation( end ,rt);
						}
					} else {

						DPoint3 fixPointerPos = editor.getPointerPos();

						// dx and dy point from the pointer to the fixed end, so subtracting them
						// below puts the new end on the pointer's side.
						double dx = fixEnd.x - fixPointerPos.x;
						double dy = fixEnd.y - fixPointerPos.y;


						// Coincident points give angle 0 rather than relying on atan2(0,0).
						double angle = (dx == 0.0 && dy == 0.0) ? 0.0 : Math.atan2(dy, dx);

						// snap the moved end to 15 degree steps around the fixed end
						double roundAngle = Math.PI / 12 * Math.round( angle / (Math.PI / 12) );

						// Example: fixEnd (0,0) and pointer (-1,-0.9) give dx 1, dy 0.9, angle
						// 0.733 rad, a step count of 2.8 rounded to 3, roundAngle pi/4 and length
						// 1.345, so the end lands at (-0.951,-0.951).
						double lh = Math.hypot(dx, dy);
					    
						DPoint3 dragged_xyz = new DPoint3(fixEnd.x - lh * Math.cos(roundAngle),
														  fixEnd.y - lh * Math.sin(roundAngle),
														  fixEnd.z);

						// The polyline point and the dragged MPoint get the same snapped location,
						// so the two stay in sync.
						pps[movEndIdx].setLocation(dragged_xyz, rt);
						        
						((MPoint) draggedObject).setLocation(dragged_xyz, rt);
					}

					polyline.setPoints(pps);	
					return true;
				}
			}
		}
		
		if (editor.dragCurfrag(modifiers, true)) {
			return true;
		}

		if (isSelecting()) {
			boolean changed = false;
			// Without shift, a non-empty selection first goes through edit(14), and changed
			// becomes true, before the rubber band is updated.
			if (!isShiftDown(modifiers) && !(getEditor().getSelectionDocument().isEmpty())) {
				getEditor().edit(14);
				changed = true;
			}
			changed |= selectUtil.doS();
			return changed;
		}
		return false;
	}

	@Override
	public boolean canPointToAtom() {
		return true;
	}

	@Override
	public boolean canPointToBond() {
		return true;
	}

	@Override
	public boolean canPointToSgroup() {
		return true;
	}

	@Override
	public boolean canPointToMObject() {
		return true;
	}

	@Override
	public int buttonDown(boolean isDoubleClick, int modifiers) {
		MolEditor editor = getEditor();
		MSelectionDocument selectionDocument = editor.getSelectionDocument();
		// Outside persistent move mode, a press inside the focused text box takes priority over
		// everything else.
		if (!editor.isMoveModePersistent()) {
			MTextBox fmt = editor.getFocusedMTextBox();
			if (fmt != null) {
				int pos = fmt.determinePosition(editor.getPointerPos(), false);
				if (pos >= 0) {
					fmt.setCursorPos(pos, false);
					selectingText = true;
					return 1;
				}
			}
		}

		Molecule mainMol = editor.getMol();
		SelectionMolecule selectionMolecule = editor.getSelectionMolecule();		
		synchronized (mainMol.getLock()) {
			PointedObject po = editor.getPointedObject();

	        // The move branch runs in persistent move mode, or when editor.d or editor.e is set
	        // and the pointer is not on an internally selectable MObject.
	        if (editor.isMoveModePersistent() ||
				((editor.d || editor.e) &&
	        	 !(po != null && po instanceof MObjectPO &&
	        	   ((MObjectPO) po).getMObject().isInternalSelectable()))) {

	            // setMoveMode receives 2 when editor.d is set, 1 when only editor.e is set, and 0
	            // otherwise.
	            if (!editor.isMoveModePersistent()) {
	                editor.setMoveMode
	                    (editor.d ? 2
	                     : editor.e ? 1
	                     : 0,
	                     false);
	            }

	            // The current fragment is rebuilt from the selection molecule plus the selected
	            // graphic objects; MChemicalStruct objects are skipped.
	            selectionMolecule.regenBonds();
	            editor.setCurfrag(MolEditor.createAuxDocument(editor.getDocument()));
	            MDocument currentFrag = editor.getCurfrag();
	            selectionMolecule.clonelesscopy(currentFrag.getMainMoleculeGraph());
	            for (int i = 0; i < selectionDocument.getObjectCount(); i++) {
	                MObject mo = selectionDocument.getObject(i);
	                if (!(mo instanceof MChemicalStruct)) {
	                    currentFrag.addObject(mo);
	                }
	            }
	        } else if (po != null) {
				// Each pointed-object kind has its own handler; subclasses can override these
				// handlers to change what a press does.
				if (po instanceof AtomPO) {
					buttonDownOnAtom(((AtomPO) po).getAtom(), modifiers);
				} else if (po instanceof BondPO) {
					buttonDownOnBond(((BondPO) po).getBond(), modifiers);
				} else if (po instanceof SgroupPO) {
					buttonDownOnSgroup(((SgroupPO) po).getSgroup(), 
									   modifiers,
									   ((SgroupPO) po).isDataLabelPointed,
									   isDoubleClick && !getEditor().isPickingAxis());
				} else if (po instanceof MObjectPO) {
					buttonDownOnObject(((MObjectPO) po).getMObject(), modifiers);
				}
			} else if (!editor.isPickingAxis()) {
				beginSelection();
				editor.setRotationAxisPoint(null);
			}
			// The double-click action runs after the single-press handling, still under the lock.
			if (isDoubleClick) {
				handleDoubleClick();
			}
		}
		return 0;
	}

	/**
	 * Ignored while picking an axis; otherwise it toggles selection of the fragment under the
	 * pointer.
	 */
	protected void handleDoubleClick() {
		if (getEditor().isPickingAxis()) {
			return;
		}
		selectFragment();
	}


	/**
	 * Finds a clicked item in this order: nearest atom, then the first atom of a pointed S-group,
	 * then atom1 of the nearest bond, then any graphic object under the pointer.
	 */
	protected final void selectFragment() {
		MolEditor editor = getEditor();
		MSelectionDocument selectionDocument = editor.getSelectionDocument();
		Molecule mainMol = editor.getMol();
		synchronized (mainMol.getLock()) {
			SelectionMolecule selectionMolecule = editor.getSelectionMolecule();
			DPoint3 pp = editor.getPointerPos();

			// Search radius is 1.54 times the stick distance; for example, a stick distance of 20
			// gives 30.8.
			double clickFragRad = editor.getStickdst() * 1.54;
			MolAtom aNear = null;
			MolBond bNear = null;
			boolean isAtom = false;

			MolAtom[] atomArray = mainMol.getAtomArray();
			CTransform3D trans = editor.getPainter().getRTransform();
			// The pointer is cloned before transforming, so the editor's pointer position itself
			// stays unchanged.
			DPoint3 pointerLocation = (DPoint3) pp.clone();
			trans.transform(pointerLocation);

			aNear = MolJoin.findNearAtom(atomArray, pointerLocation.x, pointerLocation.y, clickFragRad, true, trans);
			if (aNear == null) {
				if (editor.getPointedObject() instanceof SgroupPO) {
					Sgroup sg = (Sgroup) editor.getPointedObject().getContainedObject();
					if (sg.getAtomCount() > 0) {
						aNear = sg.getAtom(0);
					}
				}
			}

			if (aNear == null) {
				bNear = MolJoin.findNearBond(mainMol.getBondArray(), pointerLocation.x, pointerLocation.y, clickFragRad, trans);
				if (bNear != null) {
					aNear = bNear.getAtom1();
					// isAtom is true only when the atom came from a found bond, which later
					// excludes that bond's two atoms from the "already selected" test.
					isAtom = (aNear != null);
				}
			}

			MObject mouseObject = null;
			if (aNear == null) {
				double[] distance = new double[1];
				mouseObject = editor.findObjectAt(pp.x, pp.y, distance);
			}

			// Before the new selection is applied, move flags, move mode, the current fragment,
			// selected objects and the rubber-band shapes are all cleared.
			if (aNear != null || mouseObject != null) {
				editor.e = false;
				editor.d = false;

				editor.setMoveMode(0, false);
				editor.clearCurfrag();
				selectionDocument.selectAllObjects(false);

				selectUtil.selPoly = null;
				selectUtil.selRect = null;
			
				if (aNear != null) {
					MoleculeGraph frag = MolEditor.createAuxGraph(mainMol);
					MoleculeGraph tmp = aNear.getParent();
					// findFrag fills frag with every atom connected to the clicked atom.
					tmp.findFrag(tmp.indexOf(aNear), frag);

					boolean flag = false;
					boolean reallyClicked = false;

					// With a bond hit, flag is true if any fragment atom other than the bond's own
					// ends is selected; otherwise it is true if any fragment atom is selected.
					if (isAtom == true && bNear != null) {
						int indexi = selectionMolecule.indexOf(bNear.getAtom1());
						int indexj = selectionMolecule.indexOf(bNear.getAtom2());
						for (int i = 0; i < frag.getAtomCount() && !flag; i++) {
							int ind = selectionMolecule.indexOf(frag.getAtom(i));
							flag = ind >= 0 && ind != indexi && ind != indexj;
						}
					} else {
						for (int i = 0; i < frag.getAtomCount() && !flag; i++) {
							flag = selectionMolecule.indexOf(frag.getAtom(i)) >= 0;
						}
					}
					reallyClicked = selectionMolecule.indexOf(aNear) >= 0;

					// When part of the fragment is selected and the clicked atom is selected too,
					// the whole fragment is unselected; in every other case it is fused into the
					// selection.
					if (flag && reallyClicked) {
						for (int i = 0; i < frag.getAtomCount(); i++) {
							editor.unselectAtom(frag.getAtom(i));
						}
					} else {
						selectionMolecule.fuse(frag);
					}

					// Brackets of an S-group that contains the fragment are selected as well, so
					// they follow the fragment.
					Sgroup sg = editor.findContainingSgroup(frag.getAtomArray());
					if (sg != null && sg.getBracketCount() != 0) {
						ArrayList v = sg.getBrackets();
						for (int i = 0; i < v.size(); i++) {
							selectionDocument.addObject((MObject) v.get(i));
							((MBracket) v.get(i)).setSelected(true);
						}
					}


				} else if (mouseObject != null) {
					// The object is added only once; a second double-click does not remove it.
					if (!selectionDocument.contains(mouseObject)) {
						selectionDocument.addObject(mouseObject);
					}
				}
				editor.endSelectionChange();
			}
		}
	}

	@Override
	public int buttonUp(int modifiers, boolean historize) {
		MolEditor editor = getEditor();
        MDocument document = editor.getDocument();
        editor.updateMolecule();
		// Historizing is switched off while the release is processed and switched back on before
		// every return, including the early text return.
		boolean historizeEnabled = editor.setHistorizeEnabled(false);
        document.setDraggedObject(null);
		MTextBox fmt = editor.getFocusedMTextBox(); 
		if (!editor.isMoveModePersistent() && 
			fmt != null &&
			selectingText)
		{
			// Finishing a text selection returns early, so the move mode, polyline and selection
			// event below are left untouched.
			int position = fmt.determinePosition(editor.getPointerPos(), false);
			if ( position >= 0)
			{
				fmt.setCursorPos(position, true);
				selectingText = false;
				editor.setHistorizeEnabled(historizeEnabled);
				return 1;
			}
		}
		
		int retval = 0;
		Object molLock = editor.getMol().getLock();
		MoleculeGraph selectionMol = editor.getSelectionDocument().getMainMoleculeGraph();
		if (editor.isDataSgroupLabelMoving() ) 
		{
			editor.setDataSgroupLabelMoving(false);
			editor.setDataSgroupObject(null);
			retval = 0;
		} 
		else if (!editor.isMoveModePersistent() && 
				 editor.getCurfrag().isEmpty() &&
				 isSelecting()) 
		{
            retval = endSelection(modifiers);
        } 
		else if (!editor.isPickingAxis()) {
			// When editor.c is set, the dragged fragment is joined into the document, and the
			// pointed atom or bond is updated from the joined result.
			if (editor.c) 
			{
				synchronized (molLock) {
					MDocument joinedDocument =
							editor.join(editor.getCurfragJoin(), editor.getCurfrag(), 9);
					if (joinedDocument != null) {
						editor.setCurfrag(joinedDocument);
					}
					editor.restoreNonReactionIfPossible();
					editor.rebuildReaction();

					MoleculeGraph curfragMol = editor.getCurfrag().getMainMoleculeGraph();
					// When the join result is already part of the selection, pointers are cleared;
					// move mode 3 falls back to mode 1 if 3D rotation is not allowed, otherwise a
					// rotation axis point is set.
					if (selectionMol.contains(curfragMol)) {
						editor.setPointedObject( null);
						editor.setPntbond(null);

						if( editor.getMoveMode() == 3) {
							if( !editor.can3DRotateStructure() ) {
								editor.setMoveMode(1, false);								
							}
							else {
								editor.setRotationAxisPoint();	
								editor.setActualRotate3dPhiX_Y( false );
							}
						}
					} else {
						// A one-atom or one-bond result becomes the new pointed atom or bond, so
						// highlighting follows it.
						if (curfragMol.isAtom()) {
							MolAtom tmp = curfragMol.getAtom(0);
							editor.setPointedObject( new AtomPO(tmp));
						} else {
							editor.setPointedObject( null);
						}

						editor.setPntbond( curfragMol.isBond() ? curfragMol.getBond(0) : null);


					}
					editor.b =false;
					retval = 2;
				}
			} else if (editor.isMoveModePersistent()) {
				// In persistent move mode, the release is treated as a click only when editor.b is
				// not set.
				if( !editor.b ) {

					editor.setMoveMode(0, false);
					handleButtonRelease(modifiers);
				}
			} else if (draggedObject != null) {
				retval = 2;
				draggedObject = null;
			} else {
				handleButtonRelease(modifiers);
			}

			if (!editor.isMoveModePersistent()) {
				editor.clearCurfrag();
			}
		}

		if (editor.isPickingAxis() && editor.isAxisPicked()) {
			editor.endAxisPicking();
			retval = 2;
		}

		if (!editor.isMoveModePersistent()) {
			editor.e = false;
			editor.d = false;
			editor.setMoveMode(0, false);
		}

		editor.b = false;

		polyline = null;
		editor.invokeSelectionChangedEvent();
		
		editor.setHistorizeEnabled(historizeEnabled);
		// Code 2 historizes now; code 0 only records the selection for a later history step; code
		// 1 historizes only when an unselection was flagged, and then clears that flag.
		if (historize && retval == 2) {
			editor.historize();
		} else if (historize && retval != 1) {
			editor.setLastSelectionToPrepareHistorizing();			
		} else if (historize && editor.getHistorizeUnSelection()) {
			editor.historize();
			editor.setHistorizeUnSelection(false);
		}
		
		if (retval == 1)
			editor.clearIndexesToRot();

		return retval;
	}

    /**
     * Applies a plain click on the current fragment. A chemical structure already in the selection
     * is removed unless shift is held, otherwise its atoms are added; any other object has its
     * selection membership flipped.
     */
    protected void handleButtonRelease(int modifiers) {
        MolEditor editor = getEditor();
 		Object molLock = editor.getMol().getLock();
        MDocument selectionDocument = editor.getSelectionDocument();
		MoleculeGraph selectionMol = selectionDocument.getMainMoleculeGraph();
		synchronized (molLock) {
			MDocument currentFragment = editor.getCurfrag();
			for (int i = 0; i < currentFragment.getObjectCount(); i++) {
				MObject o = currentFragment.getObject(i);
				if (o instanceof MChemicalStruct) {
					MoleculeGraph stickyMol = ((MChemicalStruct) o).getMoleculeGraph();
					int atomCount = stickyMol.getAtomCount();
					if (selectionMol.contains(stickyMol) && !isShiftDown(modifiers)) {
						int ind = 0;
						for (ind = 0; ind < atomCount; ind++) {
							MolAtom atom = stickyMol.getAtom(ind);
							selectionMol.removeAtom(atom);
						}
					} else if (atomCount != 0) {
						int ind = 0;
						for (ind = 0; ind < atomCount; ind++) {
							MolAtom atom = stickyMol.getAtom(ind);
							MolEditor.selectAtom(atom, selectionMol);
						}

						clearObjectContainingSelection();
					}
				} else {
					if (!selectionDocument.contains(o)) {
						selectionDocument.addObject(o);
					} else {
						selectionDocument.removeObject(o);
						o.setSelected(false);
					}
				}
			}
			editor.endSelectionChange();
		}
    }
	
    /**
     * Returns 1 only for a click with no drag, no shift and no axis picking; in that case edit(14)
     * runs after SelectUtil has finished the band.
     */
    protected int endSelection(int modifiers) {
        selectUtil.endS();
		MolEditor editor = getEditor();
        if (!editor.isDragged() &&
                !isShiftDown(modifiers) && !editor.isPickingAxis()) {
			editor.edit(14);
            return 1;
        }
        return 0;
    }

	private boolean isShiftDown(int modifiers) {
		// ActionEvent.SHIFT_MASK has the same bit value as InputEvent.SHIFT_MASK, so this tests
		// the shift bit of mouse modifiers.
		return (modifiers & ActionEvent.SHIFT_MASK) != 0;
	}

	@Override
	public boolean containedObjectEquals(SketchMode iMode) {
		return iMode != null && iMode.getClass() == getClass();
	}

	@Override
	public boolean pointerCopyDrag(int modifiers) {
		return true;
	}

	@Override
	public boolean pointerMove(int modifiers) {
		return false;
	}

	@Override
	public void reset() {
		selectUtil.reset();
	}

	@Override
	public void paintTemps1(Graphics2D g) {
		selectUtil.paintTemps1(g);
	}

	@Override
	public void prepareMolPaint() {
		selectUtil.prepareMolPaint();
	}

	@Override
	public SelectUtil getSelectUtil() {
		return selectUtil;
	}

	@Override
	public int modkeyChange(int modifiers) {
		MolEditor editor = getEditor();

		int oldModifiers = editor.getModifiers();
		// Releasing shift with button 1 still down snaps the dragged molecule to a 15-degree line;
		// this test comes first, so it wins over the move-mode-3 release case.
		if ((modifiers & ActionEvent.SHIFT_MASK) == 0 &&
			(oldModifiers & ActionEvent.SHIFT_MASK) != 0 &&
			(modifiers & InputEvent.BUTTON1_MASK) != 0) {

            editor.rotateCurrentMoleculeTo15DegreesLine();
			return 1;
		}

		// In move mode 3, pressing shift turns on the phi X/Y rotation, and releasing it turns
		// that rotation off.
		if ((modifiers & ActionEvent.SHIFT_MASK) != 0 &&
			(oldModifiers& ActionEvent.SHIFT_MASK) == 0 &&
			editor.getMoveMode() == 3) {

            editor.setActualRotate3dPhiX_Y( true );
			return 1;
		}

		if ((modifiers & ActionEvent.SHIFT_MASK) == 0 &&
			(oldModifiers & ActionEvent.SHIFT_MASK) != 0 &&
			editor.getMoveMode() == 3) {

            editor.setActualRotate3dPhiX_Y( false );
			return 1;
		}

		
		return 0;
	}

	/**
	 * Only selectUtil is written, after a version byte; selectingText, polyline and draggedObject
	 * come back at their Java defaults, false and null.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// serialized form version
		out.writeByte(0);
		out.writeObject(selectUtil);
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		byte version = in.readByte();
		// Versions above 0 are rejected so that a newer stream layout is never misread.
		if (version > 0) {
			throw new IOException("Cannot deserialize sketcher object with future version (" + version + ")");
		}
		selectUtil = (SelectUtil) in.readObject();
	}

    /**
     * Modifiers must match exactly: button 1 with shift toggles the atom's selection, plain button
     * 1 makes the atom the draggable current fragment, and any other combination does nothing.
     */
    protected void buttonDownOnAtom(MolAtom atom, int modifiers) {
        MolEditor editor = getEditor();
        boolean selected = atom.isSelected();
        if (editor.isPickingAxis()) {
            editor.pickAxisAtoms(new MolAtom[]{atom});
        } else if (modifiers == InputEvent.BUTTON1_MASK + InputEvent.SHIFT_MASK) {
            if (selected) {
				editor.unselectAtom(atom);
            } else {
				MolEditor.selectAtom(atom, editor.getSelectionMolecule());
                clearObjectContainingSelection();
            }
			editor.clearCurfrag();
        } else if (modifiers == InputEvent.BUTTON1_MASK) {
			// A plain click replaces the selection; the atom goes into a fresh auxiliary document
			// that later drag and release calls work on.
			editor.unselect();
            editor.setCurfrag(MolEditor.createAuxDocument(editor.getDocument()));
			MolEditor.selectAtom(atom, editor.getCurfrag().getMainMoleculeGraph());
            clearObjectContainingSelection();
		}
    }

    protected void buttonDownOnBond(MolBond bond, int modifiers) {
        MolEditor editor = getEditor();
        MolAtom a1 = bond.getAtom1();
        MolAtom a2 = bond.getAtom2();
        // A bond counts as selected only when both of its atoms are selected.
        boolean selected = a1.isSelected() && a2.isSelected();
        if (editor.isPickingAxis()) {
            editor.pickAxisAtoms(new MolAtom[]{a1, a2});
        } else if (modifiers == InputEvent.BUTTON1_MASK + InputEvent.SHIFT_MASK) {
            if (selected) {
				editor.unselectAtom(a1);
				editor.unselectAtom(a2);
            } else {
				MolEditor.selectAtom(a1, editor.getSelectionMolecule());
				MolEditor.selectAtom(a2, editor.getSelectionMolecule());
                clearObjectContainingSelection();
            }
            editor.clearCurfrag();
        } else if (modifiers == InputEvent.BUTTON1_MASK) {
            editor.unselect();
            editor.setCurfrag(MolEditor.createAuxDocument(editor.getDocument()));
			MoleculeGraph selectionMol = editor.getCurfrag().getMainMoleculeGraph();
			MolEditor.selectAtom(a1, selectionMol);
			MolEditor.selectAtom(a2, selectionMol);
            clearObjectContainingSelection();
        }
    }

	protected void buttonDownOnSgroup(Sgroup sgroup, int modifiers, 
									  boolean isDataLabelPointed, boolean canOpenLink) {
		MolEditor editor = getEditor();
		// Starts true, so an S-group with no atoms counts as selected.
		boolean selected = true;
		for (int i = 0; i < sgroup.getAtomCount(); i++) {
			selected &= sgroup.getAtom(i).isSelected();
		}

		if (modifiers == InputEvent.BUTTON1_MASK + InputEvent.SHIFT_MASK) {
			if (selected) {
				for (int i = 0; i < sgroup.getAtomCount(); i++) {
					editor.unselectAtom(sgroup.getAtom(i));
				}
			} else {
				for (int i = 0; i < sgroup.getAtomCount(); i++) {
					MolEditor.selectAtom(sgroup.getAtom(i), editor.getSelectionMolecule());
					clearObjectContainingSelection();
				}
			}
			editor.clearCurfrag();
		} else if (isDataLabelPointed && (modifiers == InputEvent.BUTTON1_MASK + InputEvent.CTRL_MASK || canOpenLink)) {
			DataSgroup ds = (DataSgroup) sgroup;
			// field type 4 holds a URL
			if (ds.getFieldType() == 4) {
				NetUtil.openURL(ds.getData());
			}
		} else if (modifiers == InputEvent.BUTTON1_MASK) {
			if (isDataLabelPointed) {
				DataSgroup dataSgroup = (DataSgroup) sgroup;
				// A detached data label starts label moving instead of a fragment drag;
				// pointerDrag moves the label and buttonUp turns moving off.
				if (dataSgroup.isDataDetached()) {
					editor.unselect();
					editor.setDataSgroupLabelMoving(true);
					editor.setDataSgroupObject(dataSgroup);
					return;
				}
			}
            editor.unselect();
            editor.setCurfrag(MolEditor.createAuxDocument(editor.getDocument()));
			MoleculeGraph fragment = editor.getCurfrag().getMainMoleculeGraph();
			for (int i = 0; i < sgroup.getAtomCount(); i++) {
				MolEditor.selectAtom(sgroup.getAtom(i), fragment);
				clearObjectContainingSelection();
			}
			// regenBonds runs after the atoms are added, so the fragment also carries the bonds
			// between them.
			fragment.regenBonds();
        }
	}

	protected void buttonDownOnObject(MObject obj, int modifiers) {
        MolEditor editor = getEditor();
        boolean selected = obj.isSelected();
        MDocument document = editor.getSelectionDocument();
		if (modifiers == InputEvent.BUTTON1_MASK + InputEvent.SHIFT_MASK) {
			if (selected) {
				document.removeObject(obj);
				obj.setSelected(false);
			} else {
                boolean parentFound = false;
                // The scan runs backwards so that removing children of obj by index does not skip
                // entries; parentFound means obj or one of its parents is already selected, and
                // then obj is not added.
                for (int i = document.getObjectCount() - 1; i >= 0; i--) {
                    MObject object = document.getObject(i);
                    if (object.isChildOf(obj)) {
                        document.removeObject(i);
                    } else if (obj == object || obj.isChildOf(object)) {
                        parentFound = true;
                    }
                }
                if (!parentFound) {
					document.addObject(obj);
					clearObjectContainingSelection();
                }
			}
            editor.updateFocus();
			editor.clearCurfrag();
            // A shift-click on a point that is not a reaction-arrow midpoint arms endpoint
            // dragging for each highlighted MRArrow.
            if (obj instanceof MPoint && !editor.isReactionArrowMidPoint(obj)) {
                MDocument doc = editor.getDocument();
                List allObjects = doc.getAllObjects();
                List highlighted = new ArrayList();
                int size = allObjects.size();
                for (int i = 0; i < size; i++) {
                    if (doc.isHighlighted((MObject) allObjects.get(i))) {
                        highlighted.add(allObjects.get(i));
                    }
                }

                int size_h = highlighted.size();
                for (int i = 0; i < size_h; i++) {

                    if (highlighted.get(i) instanceof MRArrow) {
                        polyline = (MRArrow)highlighted.get(i);
                        editor.setCurfrag(MolEditor.createAuxDocument(editor.getDocument()));
                        editor.getCurfrag().addObject(obj);

                        doc.setDraggedObject(obj);
                    }
                }

            }
        } else if (modifiers == InputEvent.BUTTON1_MASK) {
            PointedObject pointedObject = editor.getPointedObject();
            MObject mobject = editor.getObjectContainingSelection();
          // The selection is kept only when the pointed object is a child of the object containing
          // the selection.
          if (pointedObject == null || mobject == null ||
              !(pointedObject instanceof MObjectPO) ||
              !((MObjectPO)pointedObject).getMObject().isChildOf(mobject)) {
                editor.unselect();
            }
            // A reaction-arrow midpoint gets no fragment and no dragged object, so a later drag is
            // not routed to it.
            if (editor.isReactionArrowMidPoint(obj)) {
                return;
            }
            editor.setCurfrag(MolEditor.createAuxDocument(editor.getDocument()));
            editor.getCurfrag().addObject(obj);


            MDocument doc = editor.getDocument();
            doc.setDraggedObject(obj);

            List allObjects = doc.getAllObjects();
            List highlighted = new ArrayList();
            int size = allObjects.size();
            for (int i = 0; i < size; i++) {
                if (doc.isHighlighted((MObject) allObjects.get(i))) {
                    highlighted.add(allObjects.get(i));
                }
            }

            int size_h = highlighted.size();
            // If several highlighted MRArrows exist, the last one becomes the polyline.
            for (int i = 0; i < size_h; i++) {
                MObject mo = (MObject)highlighted.get(i);
                if (mo instanceof MRArrow) {
                    polyline = (MRArrow)mo;
                }
            }
        }
	}

    /**
     * Clears the container-object link in both the document and the selection document; it is
     * called whenever a selection is extended.
     */
    private void clearObjectContainingSelection() {
        getEditor().getDocument().setObjectContainingSelection(null);
        getEditor().getSelectionDocument().setObjectContainingSelection(null);
    }
}
