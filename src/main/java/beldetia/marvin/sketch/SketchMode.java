package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.AtomLabeller;
import beldetia.marvin.paint.internal.LinePainter;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * SketchMode defines the tools in a Sketcher and their behaviour. 
 */
public abstract class SketchMode implements Serializable, Cloneable {

    /**
     * Written only to keep serialized instances compatible; the payload itself is versioned by the
     * byte that writeObject writes first.
     */
    private static final long serialVersionUID = 511717688630484043L;

    private transient MolEditor editor = null;

    protected SketchMode() {
    }

    protected SketchMode(MolEditor editor) {
        initSketchMode(editor);
    }

    protected SketchMode(SketchMode r) {
        // Shares the same editor reference as the source mode; clone() implementations in
        // subclasses rely on this constructor to carry the editor over.
        editor = r.editor;
    }

    /**
     * Sets the associated editor. Warning: some of the actions of this call
     * (setNotifiy for example) may not be used inside setup() or constructor.
     */
    public void initSketchMode(MolEditor editor) {
        this.editor = editor;
    }

    /**
     * Attaches this mode to the current mol. If the mode has his own
     * c properties creates them too.
     */
    public void setNotifiy() {}

    /**
     * Returns the Sketcher using this as a Mode.
     */
    public MolEditor getEditor() {
        return editor;
    }

    public abstract boolean containedObjectEquals(SketchMode other);

    public abstract Object clone();

    /**
     * @return Ture if the object and the other have the same class, and
     * their class specific data members are also identical
     */
    @Override
    public boolean equals(Object r) {
        if (this == r) {
            return true;
        }

        if (r == null || getClass() != r.getClass()) {
            return false;
        }

        // getClass() equality above means containedObjectEquals only ever receives an object of
        // exactly this runtime class, so a subclass never equals its parent.
        return containedObjectEquals((SketchMode)r);
    }

    public Molecule getMol() {
        return null;
    }

    public void setMol(Molecule m) {
        // By default a mode has no molecule of its own: getMol returns null and setting one
        // throws, so only subclasses that override both may be given a molecule.
        throw new RuntimeException("setting the molecule is not supported for " + 
                getClass());
    }

    public MolAtom[] getPointableAtoms(Molecule mol) {
        return mol.getAtomArray();
    }

    public boolean canPointToAtom() {
        return false;
    }

    public boolean canPointToBond() {
        return false;
    }

    public boolean canPointToSgroup() {
        return false;
    }

    public MolBond[] getPointableBonds(Molecule mol) {
        return mol.getBondArray();
    }

    public boolean canPointToAtomPair() {
        return false;
    }
    
    public double getPointedAtomPairMinDstRatio2() { return 1d; }
    public double [] getAtomPairLocationWeights() { return null; }

    public MolAtom[][] getPointableAtomPairs(Molecule mol) {
        // Returns an empty array, never null, so callers can iterate without a check; the weights
        // method above returns null by default instead.
        return new MolAtom[0][];
    }

    public boolean canPointToMObject() {
        return false;
    }

    public boolean isCurrentJoinHighlighted() {
        return true;
    }

    /**
     * The rubber-band select mode
     */
    public boolean isRubber() {
        return false;
    }

    public boolean isSelector() {
        return false;
    }

    public SelectUtil getSelectUtil() {
        return null;
    }

    /**
     * Called by the Sketcher before every action;
     */
    public void moveTo(DPoint3 screenPos) {}

    /**
     * Called on left button press.
     * 
     * @return >0 if the mode now belongs to a different molecule than before.
     */
    public abstract int buttonDown(boolean doubleClick, int modifiers);

    /**
     * Called on left button release.
     * 
     * @return >0 if the mode now belongs to a different molecule than before.
     */
    public abstract int buttonUp(int modifiers, boolean historize);

    /**
     * Called on mouse move without any button.
     * 
     * @param modkey modifier buttons, eg shift or shift+ctrl. Of course mode
     *               types like move need to be noticed even if the editor
     *               component is not focused. Thats why NP_MODE_MOVE flag
     *               is also checked inside.
     * 
     * @return True if object(s) of both saved and current molecule has been
     *         changed, false otherwise.
     */
    public abstract boolean pointerMove(int modkey);

    /**
     * Called on mouse drag. See pointerMove description.
     */
    public abstract boolean pointerDrag(int modkey);

    /**
     * Called on start of a mouse LEFT button drag with a RIGHT button press.
     * This is the origin type of copy drags. Eg: shift+right or ctrl+right.
     * See pointerMove description.
     */
    public abstract boolean pointerCopyDrag(int modkey);

    /**
     * Called on key up and down.
     * 
     * @param modkey modifier buttons, eg shift or shift+ctrl. See pointerMove
     *               for details.
     */
    public int modkeyChange(int modkey) {
        return 0;
    }

    public void reset() {}

    /**
     * Creates the highlight pairs of joins and calls
     * <ul>
     * <li> drawAtomPairHighlights on them,
     * <li> drawCorruptBonds on them.
     * </ul>
     */
    public void hilitJoins(MolJoin hilit, MolPainter pr, double rad,
            Graphics2D g) {
        OwnMultiCenterFilter filter = 
            new OwnMultiCenterFilter(hilit.getThatMolecule());

        // Primary join points are ringed with the caller's radius, secondary ones with the join's
        // own merge distance.
        drawAtomPairHighlights(hilit.getFilteredJoinPoints("primary", 
                filter), 
                rad, pr, g);
        drawAtomPairHighlights(hilit.getFilteredJoinPoints("secondary", 
                filter), 
                hilit.getMergedst(), pr, g);
        // Corrupt bonds are painted last, so they draw over the highlight rings.
        drawCorruptBonds(hilit, pr, g);
    }

    public boolean willBranchAtButtonPress() {
        return false;
    }

    /**
     * Use it as mode.paintTemps1().
     */
    public void paintTemps1(Graphics2D g) {}

    public void prepareMolPaint() {}

    /**
     * Should be overridden to return <code>true</code> if your SketchMode paints
     * the temporary object (<code>Mode.paintTemporaryObject()</code> does nothing
     * otherwise).
     * @see #paintTemporaryObject
     */
    public boolean isTemporaryObjectPaintingNeeded() {
        return false;
    }

    /**
     * This method will only be called if
     * <code>isTemporaryObjectPaintingNeeded()</code> returns true.
     * @see #isTemporaryObjectPaintingNeeded
     */
    public void paintTemporaryObject(Graphics2D g) {}

    /**
     * Returns <code>true</code> if <code>paintComponent</code> should be
     * called in <code>MolEditor.paintWorkBuffer</code>.
     * <code>MolPainter.paintFloatingObject()</code> is called there.
     * @see beldetia.marvin.paint.internal.MolPainter#paintFloatingObject
     */
    public boolean isFloatingObjectPainted() {
        // Exactly one of floating-object painting and temporary-object painting is active unless a
        // subclass overrides both methods.
        return !isTemporaryObjectPaintingNeeded();
    }

    /**
     * Paints the scale factor of a scaling mode at a screen position.
     */
    public void paintScaleFactor(Graphics2D g, DPoint3 pos) {}

    /**
     * Always use writeObject-readObject in this group of code parts.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The editor field is transient, so default serialization skips it and it is written here
        // by hand. The order must match readObject: version byte first, then the editor.
        out.writeByte(0); // version
        out.writeObject(editor);
    }

    /**
     * Always use writeObject-readObject in this group of code parts.
     */
    private void readObject(ObjectInputStream in) 
            throws ClassNotFoundException, IOException  {
        byte version = in.readByte();
        // Only version 0 is produced by writeObject. A greater version is refused rather than read
        // with this layout.
        if (version > 0) {
            throw new IOException("Cannot deserialize sketcher object with " 
                    +  "future version (" + version + ")");
        }
        editor = (MolEditor)in.readObject();
    }

    /**
     * Draws highlight pairs
     * @param pairs a list of atoms, taken two by two as pairs,
     * @param rad the radius of the highlight ring.
     */
    private void drawAtomPairHighlights(ArrayList pairs, double rad,
            MolPainter pr, Graphics2D g) {
        // A null list draws nothing.
        if (pairs == null) {
            return;
        }

        g.setColor(pr.getColors().getHighlightColor());

        // Steps by two and reads i+1, so the list must hold an even number of atoms; an odd count
        // throws on the last element.
        for (int i = 0; i < pairs.size(); i+=2){
            MolAtom atom1 = (MolAtom)pairs.get(i);
            MolAtom atom2 = (MolAtom)pairs.get(i+1);
            DPoint3 atomXyz1 = atom1.getLocation();
            DPoint3 atomXyz2 = atom2.getLocation();
            pr.ringAround(atomXyz1, atomXyz2, rad, g);
            pr.calcGP(atomXyz1);
            pr.calcGP(atomXyz2);
            // The line uses the x and y of the same location objects after calcGP has been applied
            // to them.
            g.drawLine((int)atomXyz1.x, (int)atomXyz1.y,
                    (int)atomXyz2.x,(int)atomXyz2.y);
        }
    }

    /**
     * Draws the corrupt bonds of this join.
     */
    private void drawCorruptBonds(MolJoin hilit, MolPainter pr, Graphics2D g) {
        // Do not paint the highlight if hilit has no corrupted bonds (bonds
        // to bond or atom to bond).
        // Todo: to paint corrupt bonds of bond to bond joins.
        Molecule mol = hilit.getThatMolecule();
        // Screen coordinates are recalculated before any bond of this molecule is painted.
        pr.recalcScreenCoords(mol);
        g.setColor(pr.getColors().getCorruptedColor());
        int numcorrupt = 0;
        
        if (hilit.getCorrupt() != null) {
            // A null corrupt array leaves numcorrupt at 0, so the loop below paints nothing.
            numcorrupt = hilit.getCorrupt().length;
        } 
            
        if (mol.isAtom()) {
            // to hand ligand atoms
            MolAtom atom = mol.getAtom(0);
            // A single-atom molecule with atomic number 200 or above, or with isQProp set, gets no
            // corrupt-bond painting.
            if (atom.getAtno() >= 200 || atom.isQProp()) {
                return;
            }
        }

        // Paint the corrupt bonds
        MolPainterCommon common = pr.getCommon();
        AtomLabeller al = new AtomLabeller(common);
        al.setMol(mol);
        LinePainter lp = new LinePainter(common, pr.getColors(), 
                pr.getLineThickness(),
                pr.getLineThicknessAsInt());

        for (int n = 0; n < numcorrupt; n++){
            MolBond mbh = hilit.getCorrupt()[n];
            // check if it is in the fragment or not
            if (mol.contains(mbh)){
                pr.bondLine(g, lp, mol, mbh, 3, al, mol.getDocument(), 0, null);
            }
        }
    }
}
