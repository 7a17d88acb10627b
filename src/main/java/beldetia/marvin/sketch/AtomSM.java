/*
 * Sketch-mode state used while the pointer is over an atom. It holds the atom being placed and
 * turns press, release, move, drag and modifier-key events into editor calls. Those calls show a
 * possible molecule, start a flying fragment or bond, attach to or enter an S-group, or place the
 * atom. A press over a bond is handed to a lazily created BondSM, and bondDragged makes the next
 * release go to that same BondSM. buttonDown leaves ed.flyingFrag and a flying molecule in the
 * editor for buttonUp to place or drop, so release behaviour depends on what the press set up.
 * Press and release do most of their work under the editor molecule's lock.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.util.NetUtil;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * State when pointing on an atom.
 */
public class AtomSM extends SketchMode {

    private static final long serialVersionUID = -5009627643303957609L;
    /**
     * The atom this state stands for. It is transient and written by hand in writeObject, and
     * containedObjectEquals compares it by identity.
     */
    private transient MolAtom atom;
    /**
     * Created on the first press over a bond and then reused, so later presses and releases over
     * bonds go to the same BondSM.
     */
    private transient BondSM bondSM = null;
    /**
     * Set when a press was forwarded to bondSM, so buttonUp forwards the release too; pointerMove
     * and pointerDrag reset it to false.
     */
    private transient boolean bondDragged = false;

    public AtomSM(MolEditor ed, MolAtom a) {
        super(ed);
        atom = a;
    }

    /**
     * Two states match only when both are AtomSM holding the very same atom object, compared with
     * ==.
     */
    public boolean containedObjectEquals(SketchMode m) {
        return m != null && m instanceof AtomSM && ((AtomSM) m).getAtom() == atom;
    }

    public Object clone() {
        // The new state is built on atom.clone() and starts with bondSM null and bondDragged
        // false.
        return new AtomSM(getEditor(), atom.clone());
    }

    public MolAtom getAtom() {
        return atom;
    }

    public Molecule getMol() {
        // The copy is zeroed before it is wrapped in a Molecule, and the fragment as a whole is
        // then moved to the saved location l.
        MolAtom a = atom.clone();
        DPoint3 l = a.getLocation();

        a.setXYZ(0, 0, 0);
        Molecule frag = new Molecule(null, a);
        frag.moveTo(l);
        return frag;
    }

    public boolean canPointToAtom() {
        return true;
    }

    public boolean canPointToBond() {
        return true;
    }

    public boolean isCurrentJoinHighlighted() {
        // The current join stays highlighted unless a bond is pointed; no pointed object at all
        // counts as not a bond.
        PointedObject po = getEditor().getPointedObject();

        return po == null || !(po instanceof BondPO);
    }

    public boolean canPointToSgroup() {
        return true;
    }

    public void moveTo(DPoint3 p) {
        atom.setLocation(p);
    }

    /* highlight the joins only if a button press would not start a branch.
     */
    public void hilitJoins(MolJoin cor, MolPainter dr, double sc, Graphics2D g) {
        if (!willBranchAtButtonPress()) {
            super.hilitJoins(cor, dr, sc, g);
        }
    }

    /**
     * Returns true only when the piece is a single atom whose getAtno() is not 0 and that atom can
     * take more bonds. The pointer must also be over nothing, or over an atom that can take more
     * bonds or is an S-group atom. A pointed bond or S-group gives false, so buttonDown starts no
     * branch and hilitJoins keeps highlighting.
     */
    public boolean willBranchAtButtonPress() {
        MolEditor ed = getEditor();
        Molecule curfrag = ed.getPiece();

        if (curfrag.isAtom()) {
            MolAtom a = curfrag.getAtom(0);
            PointedObject spo = ed.getPointedObject();
            if (spo == null || spo instanceof AtomPO) {
                MolAtom spoa = spo != null ? ((AtomPO) spo).getAtom() : null;

                if (a != null && a.getAtno() != 0 &&
                    (spoa == null || ed.canHaveMoreBonds(spoa) || spoa instanceof SgroupAtom)) {
                    return ed.canHaveMoreBonds(a);
                }
            }
        }

        return false;
    }

    /**
     * Order matters: a pointed bond goes to bondSM first, a pointed data label is handled next,
     * and only then is the atom considered. A data-label press with mod 18 or dp but a field type
     * other than 4 falls through to the atom handling.
     */
    public int buttonDown(boolean dp, int mod) {
        MolEditor ed = getEditor();

        ed.edit(14);
        ed.pntAB(false);
        Molecule curfrag = ed.getPiece();
        // fna stays null unless the piece isAtom(); buttonDown then ends piece drawing further
        // down.
        MolAtom fna = curfrag.isAtom() ? curfrag.getAtom(0) : null;

        //search for object pointed
        PointedObject po = ed.getPointedObject();

        if (po instanceof BondPO) {
            // The BondSM is built once, from ed.getLastBond(null, null), and reused for later bond
            // presses.
            if (bondSM == null) {
                MolBond b = ed.getLastBond(null, null);
                bondSM = new BondSM(ed, b);
            }
            bondDragged = true;
            return bondSM.buttonDown(dp, mod);
        } else if (po instanceof SgroupPO && ((SgroupPO) po).isDataLabelPointed) {
            DataSgroup group = (DataSgroup) ((SgroupPO) po).getSgroup();
            // A plain press on a data label returns 0 at once without touching the atom.
            if (mod == 18 || dp) {
                if (group.getFieldType() == 4) { //the data is a URL
                    NetUtil.openURL(group.getData());
                    return 1;
                }
            } else {
                return 0;
            }
        }

        MolAtom spoa = po != null && (po instanceof AtomPO) ? ((AtomPO) po).getAtom() : null;

        if (fna == null || fna.getAtno() == 0) { //empty under mouse
            // A piece with no atom, or with atom number 0, only ends piece drawing, and the press
            // counts as handled.
            ed.endPieceDrawing();
            return 1;
        }

        // The remaining branches read and change the editor molecule, so they run under its lock.
        synchronized (ed.getMol().getLock()) {
            // Compound mode shows a bond from a copy of the pointed atom, with its atom number
            // cleared, to a copy of this atom. If a show molecule already exists, only its
            // paint-only flag is cleared instead.
            if (spoa != null && (MolJoin.isSgroupSingleAttach(atom, spoa) ||
                                 ((mod & 1) != 0 &&
                                  !(atom instanceof SgroupAtom) &&
                                  !(spoa instanceof SgroupAtom)))) { //CTRL => compound mode
                if (!ed.isShowMoleculeSet()) {
                    MolAtom sa1 = spoa.clone();

                    sa1.setAtno(0);
                    MolAtom sa2 = atom.clone();
                    Molecule frag = BondSM.createBondMol(1, sa1, sa2);

                    // bl stays 0 when the molecule has no bonds; otherwise it is the desired
                    // length of bond 0. For example, a length of 1.5 puts sa2 1.5 along x from
                    // sa1.
                    double bl = 0.0f;

                    if (ed.getMol().getBondCount() > 0) {
                        bl = ed.getMol().getDesiredLength(ed.getMol().getBond(0));
                    }
                    sa2.setXYZ(sa1.getX() + bl, sa1.getY(), sa1.getZ()); //avoid choosing Z coo randomly which could make this compound-connection bond of length 0
                    ed.showPossibleMolecule(frag, false);
                } else {
                    ed.setPaintOnlyShowMolecule(false);
                }
                // buttonUp's show-molecule branch needs flyingFrag to be null, so it is cleared
                // here.
                ed.flyingFrag = null;
                return 1;
            } else if (spoa != null && MolJoin.isSgroupTerminalAttach(atom, spoa)) {
                ed.flyingFrag = null;
                ed.setPaintOnlyShowMolecule(false);
                return 1;
            } else if (atom instanceof SgroupAtom &&
                       (spoa == null || MolJoin.canAttachToSgroup(atom, spoa)) &&
                       (spoa == null || !MolJoin.canMergeSgroupAtom(atom, spoa))) {
                ed.endPieceDrawing();
                if (ed.flyingFrag != null) {
                    ed.flyingFrag.moveTo(ed.getPointerPos());
                    ed.placeFragment(ed.flyingFrag, null);
                    ed.flyingFrag = null;
                }
                ed.clearShowMolecule();
                return 1;
            }

            MolAtom me; //going to be flying molecule
            // Over an atom, the flying start is a fresh atom with number 0 at the origin. Over
            // empty space it is a copy of the piece atom, which also becomes the pointed object.
            if (spoa != null) {
                me = new MolAtom(0);
                me.setXYZ(0, 0, 0); //only relative coos required
            } else {
                me = curfrag.getAtom(0).clone();
                ed.setPointedObject(new AtomPO(me));
            }

            MolAtom fna2 = curfrag.getAtom(0).clone();

            // Branching builds a bond from me to a copy of the piece atom. flyingFrag gets a
            // one-atom copy of this atom for buttonUp to place.
            if (willBranchAtButtonPress()) {
                MolBond b = ed.getLastBond(me /*from*/, fna2 /*to*/);
                Molecule frag = BondSM.createMolFromBond(b, me, fna2);

                ed.flyingFrag = getMol();
                //"bring me back to origo", to fly nice if the flying bond mol is created from point
                fna2.setXYZ(0, 0, 0);
                // destf and the flying molecule are separate clones of frag. destf receives the
                // piece document's sets before placeFragment gets it with frag as the second
                // argument.
                Molecule destf = (Molecule) frag.clone();
                if (curfrag != null) {
                    MDocument doc = destf.getDocument();
                    if (doc == null) {
                        doc = new MDocument(destf);
                    }
                    doc.cloneSets(curfrag.getDocument());
                }
                ed.placeFragment(destf, frag);
                ed.createFlyingMol((Molecule) frag.clone());
                return 1;
            }
        }

        // Reached when a single-atom piece cannot branch here, so the press did nothing.
        return 0;
    }

    public int buttonUp(int mod, boolean historize) {
        MolEditor ed = getEditor();
        int ret = 0;

        // Persistent move mode ignores the release entirely.
        if (ed.isMoveModePersistent()) {
            return 0;
        }

        Object lock = ed.getMol().getLock();

        if (bondDragged) {
            // bondDragged is cleared before forwarding so a later release is not forwarded again.
            // With bondSM null the release falls through to the normal handling.
            bondDragged = false;
            if (bondSM != null) {
                return bondSM.buttonUp(mod, historize);
            }
        }

        MDocument curfrag = ed.getCurfrag();

        PointedObject spo = ed.getPointedObject();
        MolAtom spoa = spo != null && spo instanceof AtomPO ? ((AtomPO) spo).getAtom() : null;

        if (spoa != null && ed.flyingFrag == null && ed.isShowMoleculeSet()) { //show molecule when only single bond can exist to pointed atom
            if (MolJoin.isSgroupSingleAttach(atom, spoa) ||
                MolJoin.isSgroupTerminalAttach(atom, spoa) ||
                (!(atom instanceof SgroupAtom) && !(spoa instanceof SgroupAtom))) {
                // The level from endShowMoleculeDrawing is returned unchanged. History is saved
                // only when historize is set and that level is 2.
                int modlev = ed.endShowMoleculeDrawing();

                ed.command(1, mod);
                if (historize && modlev == 2) {
                    ed.historize();
                }
                return modlev;
            }
        }

        if (spoa != null && (mod & 1) != 0 &&
            !(atom instanceof SgroupAtom) && spoa instanceof SgroupAtom) {
            //from non-sgroup atom to sgroup atom (cleanly)
            //CTRL => show modifications or move atoms of sgroups, so no atom merging should be performed here
            if (ed.flyingFrag != null) {
                ed.flyingFrag.moveTo(ed.getPointerPos());
                ed.placeFragment(ed.flyingFrag, null);
                ed.flyingFrag = null;
            }
            ed.flyingBondMol = null;
            ed.setMoveMode(0, false);
            ed.bondDrawing = false; //this SM worked as a flying bond SM too
            return 0; //no history
        } else if (!curfrag.isEmpty() && ed.flyingFrag != null && //flying mol
                   curfrag.getMainMoleculeGraph().getBondCount() > 0) {
            synchronized (lock) {
                MolBond lastb = curfrag.getMainMoleculeGraph().getBond(0);
                DPoint3 advloc = ed.toScreenCoords(lastb.getAtom1().getLocation());
                DPoint3 msloc = ed.getScreenPointerPos();
                double dx = msloc.x - advloc.x;
                double dy = msloc.y - advloc.y;
                // The stick radius is 1.54 times the stick distance, compared squared. With a
                // stick distance of 10 the radius is 15.4, so a pointer offset of (12, 9) gives
                // 144+81=225, which is under 237.16 and still sticks.
                double stickdist = 1.54 * ed.getStickdst();

                // Over an atom, a click or a drag that ends inside the radius places the flying
                // fragment at the pointer, after copying the piece document's sets onto it.
                if (spoa != null && (!ed.isDragged() || !((dx * dx + dy * dy) > (stickdist * stickdist)))) {
                    ed.flyingFrag.moveTo(msloc);

                    if (ed.getPiece().getDocument() != null) {
                        MDocument doc = ed.flyingFrag.getDocument();
                        if (doc == null) {
                            doc = new MDocument(ed.flyingFrag);
                        }
                        doc.cloneSets(ed.getPiece().getDocument());
                    }
                    ed.placeFragment(ed.flyingFrag, getMol());
                    ed.flyingFrag = null;
                    ed.flyingBondMol = null;

                    // When this atom can attach to the pointed one, piece drawing ends, history is
                    // saved and the current fragment is cleared. Atom number 210 also calls
                    // setFreePieceMap.
                    if (MolJoin.canAttachToSgroup(atom, spoa)) {
                        ed.endPieceDrawing();
                        ed.historize();
                        ed.clearCurfrag();
                        if (atom.getAtno() == 210) {
                            ed.setFreePieceMap();
                        }
                    }
                    return 2;
                } else if (ed.endBondOrChainDrawing()) { //stop bond drawing
                    ed.bondDrawing = false;
                    if ((mod & 1) != 0 &&
                        atom instanceof SgroupAtom) { //enter sgroup state
                        enterSgroupEdit(true, true);
                        ed.command(1, mod);
                    }
                    return 2;
                } else if (spoa != null && !ed.isDragged()) {
                    ret = ed.clickAtom(spoa);
                }
            }
        } else {
            boolean curempty = curfrag.isEmpty();

            synchronized (lock) {
                MolJoin cor = ed.getCurfragJoin();

                // In the general case ret starts at 2. A drag with an empty fragment and a current
                // join performs the join. A click that drops a lone unbonded atom onto an atom it
                // cannot attach to removes it and returns 1 without history.
                ret = 2;
                if (ed.isDragged() && curempty && cor != null) {
                    ed.join(cor, curfrag, 0);
                    ed.restoreNonReactionIfPossible();
                } else if (!ed.isDragged()) {
                    MoleculeGraph frag = curfrag.getMainMoleculeGraph();

                    if (frag.isAtom()) {
                        MolAtom a = frag.getAtom(0);

                        //lone atom dropped on an atom it cannot attach to
                        if (a.getBondCount() == 0 && spoa != null && !MolJoin.canAttachToSgroup(a, spoa)) {
                            ed.getDocument().removeAtom(a);
                            historize = false;
                            ret = 1;
                        }
                    }
                }

                // Whatever branch ran, the fragment is cleared and the flying bond, move mode and
                // anchor are reset.
                curfrag.clear(); //no bond to next atom drawn
                ed.flyingBondMol = null;
                ed.setMoveMode(0, false);
                ed.curfragAnchor = null;
            }
            // curempty was read before clear(), because curfrag is always empty by this point.
            if (historize && !curempty) {
                ed.historize();
            }
        }

        // Every path that gets this far ends bond drawing.
        ed.bondDrawing = false;
        return ret;
    }

    /**
     * Previews what a press would do and always returns true. Compound mode or single attach shows
     * a bond from a copy of the pointed atom to a copy of this atom. Terminal attach, or an
     * attachable S-group atom, shows this atom moved onto the pointed one; anything else clears
     * the preview.
     */
    public boolean pointerMove(int mod) {
        bondDragged = false;
        MolEditor ed = getEditor();

        ed.pntAB(false);
        PointedObject po = ed.getPointedObject();
        MolAtom a = po != null && po instanceof AtomPO ? ((AtomPO) po).getAtom() : null;

        //a == atom, where we can build molecule
        if (a != null && ed.isBranchable(a) &&
            (MolJoin.isSgroupSingleAttach(atom, a) ||
             ((mod & 1) != 0 && !(atom instanceof SgroupAtom)))) {
            //CTRL => compound mode
            MolAtom sa1 = a.clone();
            int usedvalen = a.getBondCount();
            int remainingh = a.getImplicitHcount();

            // The copy keeps only the implicit hydrogens left after existing bonds. For example, 3
            // implicit H and 1 bond give 2, while 1 H and 2 bonds give 0 instead of a negative
            // count.
            remainingh = remainingh > usedvalen ? remainingh - usedvalen : 0;
            MolAtom sa2 = atom.clone();
            Molecule frag = BondSM.createBondMol(1, sa1, sa2);
            double bl = 0.0f;

            if (ed.getMol().getBondCount() > 0) {
                bl = ed.getMol().getDesiredLength(ed.getMol().getBond(0));
            }
            sa2.setXYZ(sa1.getX() + bl, sa1.getY(), sa1.getZ()); //avoid choosing Z coo randomly which could make this compound-connection bond of length 0
            sa1.setImplicitHcount(remainingh);
            ed.showPossibleMolecule(frag, true);
        } else if (a != null &&
                   (MolJoin.isSgroupTerminalAttach(atom, a) ||
                    atom instanceof SgroupAtom && MolJoin.canAttachToSgroup(atom, a))) {
            Molecule frag = getMol();

            frag.moveTo(a.getLocation());
            ed.showPossibleMolecule(frag, true);
        } else {
            ed.clearShowMolecule();
        }

        return true;
    }

    public boolean pointerDrag(int mod) {
        bondDragged = false;

        MolEditor ed = getEditor();

        // A flying single atom with atom number 209, 210 or 0 stops the drag at once. It also
        // skips dragNextAtom, which is tried only when there is no such flying atom and this atom
        // is not an S-group atom.
        if (ed.flyingFrag != null && ed.flyingFrag.isAtom()) {
            MolAtom a = ed.flyingFrag.getAtom(0);

            if (a.getAtno() == 209 || a.getAtno() == 210 || a.getAtno() == 0) {
                return false;
            }
        } else if (!(atom instanceof SgroupAtom)) { //if extending sgroup, it can't be by dragging
            if (ed.dragNextAtom(mod, false)) {
                return true;    //next atom
            }
        }

        //search for object pointed
        PointedObject po = ed.getPointedObject();
        MolAtom spoa = po != null && po instanceof AtomPO ? ((AtomPO) po).getAtom() : null;

        // The pointed atom then decides among three outcomes: start possible-molecule drawing,
        // drop the flying fragment at the pointer, or keep dragging the flying fragment.
        if (spoa != null &&
            (MolJoin.isSgroupSingleAttach(atom, spoa) ||
             (!(atom instanceof SgroupAtom) && !(spoa instanceof SgroupAtom) && ed.isShowMoleculeSet()))) {
            return ed.beginPossibleMoleculeDrawing(mod);
        } else if (spoa != null && atom instanceof SgroupAtom && !MolJoin.canMergeSgroupAtom(atom, spoa)) {
            if (ed.flyingFrag != null) {
                ed.flyingFrag.moveTo(ed.getPointerPos());
                ed.placeFragment(ed.flyingFrag, null);
                ed.flyingFrag = null;
            }
            return false;
        } else if (ed.flyingFrag != null) { //there is something being drawn
            ed.clearShowMolecule();
            return ed.dragFlyingFrag(mod);
        }
        return false;
    }

    public boolean pointerCopyDrag(int mod) {
        // Copy-drag is accepted without any action.
        return true;
    }

    /**
     * Compares the new modifiers with ed.getModifiers() and reacts only to changes in the CTRL bit
     * (mod & 1). The result is 1 when the change was handled and 0 otherwise.
     */
    public int modkeyChange(int mod) {
        MolEditor ed = getEditor();
        int oldmod = ed.getModifiers();
        if ((mod & 1) != 0 && (oldmod & 1) == 0) {
            //pressed CTRL
            if (atom instanceof SgroupAtom) {
                PointedObject spo = getEditor().getPointedObject();
                if (spo != null) {
                    if (spo instanceof AtomPO && //non-empty atom
                        (mod & 0x10) == 0) {
                        enterSgroupEdit(true, true);
                        ed.command(1, mod);
                        return 1;
                    } else {
                        return 0;
                    }
                } else { //display sgroup
                    enterSgroupEdit(true, true);
                    return 1;
                }
            } else if ((mod & 0x10) == 0) { //show additional bond at possible position
                pointerMove(mod);
                return 1;
            }
        } else if ((mod & 1) == 0 && (oldmod & 1) != 0) {
            //released CTRL
            if ((mod & 0x10) != 0) {
                ed.rotateCurrentMoleculeTo15DegreesLine();
                return 1;
            } else {
                PointedObject spo = getEditor().getPointedObject();
                if (spo != null && spo instanceof AtomPO) { //non-empty atom
                    pointerMove(mod);
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * Requires atom to be an SgroupAtom, which every caller checks first. It works on a clone of
     * the S-group's parent molecule with S-groups expanded and the sgroupstate property set to
     * expand. A new MoleculeSM built from this state and the clone becomes the editor's mode, and
     * cleanInside is passed on.
     */
    private void enterSgroupEdit(boolean locateMolecule, boolean cleanInside) { //sgroup or compound
        Molecule sgmol = (Molecule) ((SgroupAtom) atom).getSgroup().getParentMolecule().clone();

        sgmol.expandSgroups();
        sgmol.setProperty("sgroupstate", "expand");
        // With locateMolecule, the clone's location is first set to its calculated center and the
        // clone is then moved to this atom's location.
        if (locateMolecule) {
            DPoint3 c = new DPoint3();

            sgmol.calcCenter(c);
            sgmol.setLocation(c);
            sgmol.moveTo(atom.getLocation());
        }

        MoleculeSM sgsm = new MoleculeSM(this, sgmol);
        getEditor().setSketchMode(sgsm, false, cleanInside);
    }

    /**
     * Writes a version byte of 0 and then the atom; bondSM and bondDragged are not written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        //overriding default serialization
        byte header = 0x00;

        out.writeByte(header);
        out.writeObject(atom);
    }

    /**
     * A header above 0 is rejected as a newer format. bondSM and bondDragged come back as null and
     * false.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        //overriding default deserialization
        byte header = in.readByte();

        if (header > 0) {
            throw new IOException("Cannot deserialize sketcher object with future version (" + header + ")");
        }
        atom = (MolAtom) in.readObject();
    }

}
