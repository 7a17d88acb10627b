/*
 * Sketch mode that changes a pointed bond on each press, stepping its flags through a fixed cycle
 * of bold and stereo values; release, drag and copy-drag do nothing. bondArmed and bondSwapped
 * carry state from one press to the next, and every pointer move clears them. The later steps of
 * the cycle are therefore reached only by presses with no move in between. Bond changes are made
 * under the molecule's lock, and history is saved after the lock is released.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoConstants;

public class BoldModeSM extends SketchMode implements StereoConstants {

    /**
     * Set when a press turns flags 4 into 0x40000004. Only while it is set does a press move the
     * bold type-4 bond to 20 or swap an up-stereo bond.
     */
    private boolean bondArmed = false;
    /**
     * Tracks the swap cycle of an armed up-stereo bond: the first press swaps it, and the next
     * swaps it back and resets the flags to 4.
     */
    private boolean bondSwapped = false;

    public BoldModeSM(MolEditor ed) {
        super(ed);
    }

    protected BoldModeSM(BoldModeSM s) {
        super(s);
        bondArmed = s.bondArmed;
        bondSwapped = s.bondSwapped;
    }

    public boolean containedObjectEquals(SketchMode m) {
        return m != null && m instanceof BoldModeSM;
    }

    public Object clone() {
        return new BoldModeSM(this);
    }

    public boolean canPointToBond() {
        return true;
    }

    public boolean canPointToSgroup() {
        return true;
    }

    /**
     * Acts only outside persistent move mode, with an empty current fragment and a pointed bond.
     * Returns 2 when the bond was changed and 0 otherwise.
     */
    public int buttonDown(boolean dp, int mod) {
        int ret = 0;
        MolEditor ed = getEditor();

        if (ed.isMoveModePersistent()) {
            return 0;
        }

        Molecule mol = ed.getMol();
        ed.setMoveMode(0, false);
        boolean modified = false;

        if (ed.getCurfrag().isEmpty()) {
            PointedObject po;
            MolBond mb;

            synchronized (mol.getLock()) {
                ed.edit(14);
                po = ed.getPointedObject();
                mb = po != null && po instanceof BondPO ? ((BondPO) po).getBond() : null;

                if (mb != null) {
                    // The flags are split into type, stereo and topology with masks, but the whole
                    // value is also compared with 1, 2 and 4 to choose a branch.
                    int oldmd = mb.getFlags();
                    int oldtyp = oldmd & MolBond.TYPE_MASK; //bond type
                    int oldstereo = oldmd & MolBond.STEREO_MASK;
                    int oldtopo = oldmd & MolBond.TOPOLOGY_MASK;
                    boolean mod_copy = false;

                    //cycle the bond through its bold and stereo states
                    if (oldmd != 1 && oldmd != 2) {
                        if (mb.isBold() && (oldtyp == 1 || oldtyp == 2)) {
                            mb.setFlags(oldtyp);
                        } else if (oldmd == 4) {
                            mb.setFlags(0x40000004);
                            bondArmed = true;
                        } else if (mb.isBold() && oldtyp == 4 && oldstereo == 0) {
                            if (bondArmed) {
                                mb.setFlags(20);
                                mod_copy = true;
                            } else {
                                mb.setFlags(4);
                            }
                        } else if (oldtyp == 4 && oldstereo == UP && oldtopo == 0) {
                            if (!bondArmed) {
                                mb.setFlags(0x40000004);
                            } else if (!bondSwapped) {
                                mb.swap();
                                bondSwapped = true;
                            } else {
                                mb.swap();
                                mb.setFlags(4);
                                bondSwapped = false;
                            }
                            mod_copy = true;
                        } else {
                            // Any flags not matched above become 0x40000001.
                            mb.setFlags(0x40000001);
                            mod_copy = true;
                        }
                    } else {
                        //plain single or double bond: make it bold
                        mb.setFlags(MolBond.BOLD | oldmd);
                    }

                    // Only the branches that set mod_copy ungroup the bond's S-group and recheck
                    // the valence of both atoms.
                    if (mod_copy) {
                        getEditor().ungroupSgroupOf(mb);
                        MolAtom a1 = mb.getAtom1();
                        MolAtom a2 = mb.getAtom2();

                        a1.valenceCheck();
                        a2.valenceCheck();
                    }

                    modified = true;
                    ret = 2;
                }
            }
        }

        if (modified) {
            ed.historize();
        }

        return ret;
    }

    public int buttonUp(int mod, boolean dp) {
        return 0;
    }

    /**
     * Any move disarms, so the next press starts again from the unarmed branches.
     */
    public boolean pointerMove(int mod) {
        boolean ret = false;

        bondArmed = false;
        bondSwapped = false;
        return ret;
    }

    public boolean pointerDrag(int mod) {
        return false;
    }

    public boolean pointerCopyDrag(int mod) {
        return false;
    }

}
