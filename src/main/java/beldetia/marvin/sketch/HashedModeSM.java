/*
 * Sketch mode in which a button press on a bond toggles whether the bond is hashed. The toggle
 * happens under the molecule lock and only when the current fragment is empty. Releases and
 * pointer moves do nothing, and a change is recorded in the editor history.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoConstants;

/**
 * Sketch mode that toggles the hashed flag of the pointed bond.
 */
public class HashedModeSM extends SketchMode implements StereoConstants {

    private static final long serialVersionUID = 2600395801827365930L;

    public HashedModeSM(MolEditor editor) {
        super(editor);
    }

    public HashedModeSM(SketchMode hsm) {
        super(hsm);
    }

    @Override
    public boolean containedObjectEquals(SketchMode hsm) {
        // The mode holds no object of its own, so any HashedModeSM matches.
        return hsm != null && hsm instanceof HashedModeSM;
    }

    @Override
    public Object clone() {
        return new HashedModeSM(this);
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
    public int buttonDown(boolean doubleClick, int modifiers) {
        boolean newdoc = false;
        int ev = 0;
        MolEditor mep = getEditor();
        // A persistent move mode blocks toggling entirely.
        if (mep.isMoveModePersistent()) {
            return 0;
        }

        Molecule mol = mep.getMol();
        mep.setMoveMode(0, false);

        if (mep.getCurfrag().isEmpty()) {
            synchronized (mol.getLock()) {
                mep.edit(14);
                PointedObject pet = mep.getPointedObject();
                MolBond b = null;
                if (pet != null && pet instanceof BondPO) {
                    b = ((BondPO) pet).getBond();
                }
                if (b != null) {
                    // Only the TYPE_MASK bits survive when a hashed bond is turned back, which
                    // drops the hashed state and every other flag.
                    int flags = b.getFlags() & MolBond.TYPE_MASK;
                    if (!b.isHashed()) {
                        // Replaces the whole flag word with this constant instead of adding a bit
                        // to the existing flags.
                        b.setFlags(-2147483647);
                    } else {
                        b.setFlags(flags);
                    }
                    newdoc = true;
                    ev = 2;
                }
            }
        }

        // History is written only when a bond changed; otherwise ev stays 0.
        if (newdoc) {
            mep.historize();
        }
        return ev;
    }

    @Override
    public int buttonUp(int modifiers, boolean historize) {
        return 0;
    }

    @Override
    public boolean pointerMove(int modifiers) {
        return false;
    }

    @Override
    public boolean pointerDrag(int modifiers) {
        return false;
    }

    @Override
    public boolean pointerCopyDrag(int modifiers) {
        return false;
    }
}
