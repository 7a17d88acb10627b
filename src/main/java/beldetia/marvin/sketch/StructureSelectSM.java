package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;

/**
 * stru rectangular selection mode
 */
public class StructureSelectSM extends AbstractSelectSM {

    public StructureSelectSM(MolEditor editor) {
        super(editor);
    }


    public StructureSelectSM(StructureSelectSM r) {
        super(r);
    }


    //======== Implementation of abstract methods ===========

    protected void beginSelection() {
        // Selection starts as a rectangle. Fragment completion happens only when the selection
        // ends.
        getSelectUtil().beginRectangleSelection();
    }

    protected int endSelection(int modifiers) {
        // The superclass result is discarded, and this method always returns 1.
        super.endSelection(modifiers);
        // Extend the selection to fragments that are only partially selected
        selectPartiallySelectedFragments();
        return 1;
    }

    /**
     * Extends the selection to the partially selected fragments.
     */
    public void setNotifiy() {
        super.setNotifiy();
        selectPartiallySelectedFragments();
    }


    /**
     * This method checks all the SelectionMolecules of the
     * molecule and if one of them has some selected and some unselected
     * atoms, calls selectAtoms() method with it as a parameter.
     */
    private void selectPartiallySelectedFragments(){
        // Holds the molecule lock so the fragment list and the selection stay consistent while
        // fragments are scanned and extended.
        synchronized(getEditor().getMol().getLock()) {
            MoleculeGraph[] fragments = getEditor().getMol().getGraphUnion().
                findFrags(SelectionMolecule.class);
            SelectionMolecule[] frags = new SelectionMolecule[fragments.length];
            // Copies into a SelectionMolecule array. Every element returned by findFrags must be a
            // SelectionMolecule, or the copy throws ArrayStoreException.
            System.arraycopy(fragments, 0, frags, 0, fragments.length);

            for (int i = 0; i < frags.length; i++){
                if (isPartiallySelected(frags[i])){
                    selectAtoms(frags[i]);
                }
            }
        }
    }

    /**
     * Takes a SelectionMolecule and selects all its atoms.
     */
    private void selectAtoms(SelectionMolecule frag){
        MolAtom[] selAtoms = frag.getAtomArray();
        for (int j = 0; j < selAtoms.length; j++){
            getEditor().selectAtom(selAtoms[j]);
        }
    }

    /**
     * Returns true if a SelectionMolecule has some selected and some
     * unselected atoms, otherwise false.
     */
    private boolean isPartiallySelected(SelectionMolecule frag){
        boolean selected = false;
        boolean unselected = false;
        // An empty fragment leaves both flags false and is never treated as partial. The loop
        // stops as soon as both a selected and an unselected atom have been seen.
        for (int j = 0; j < frag.getAtomCount(); j++){
            
            boolean sel = 
                getEditor().getSelectionMolecule().indexOf(frag.getAtom(j))
                       == -1 ? false : true;
            selected = selected || sel;
            unselected = unselected || !sel;
            if (selected && unselected) {
                break;
            }
        }

        return selected && unselected;
                
    }
    
    protected boolean isSelecting() {
        return getSelectUtil().selRect != null;
    }


    protected void handleButtonRelease(int modifiers) {
        // A shift release, or a release on an S-group, keeps the superclass behaviour. Any other
        // release selects the whole fragment.
        if (isShiftDown(modifiers) || 
            getEditor().getPointedObject() instanceof SgroupPO)
        {
            super.handleButtonRelease(modifiers);
        } else {
            selectFragment();
        }
    }

    protected void buttonDownOnAtom(MolAtom pa, int modifiers) {
        if (isShiftDown(modifiers)){
            selectFragment();
        } else {
            super.buttonDownOnAtom(pa, modifiers);
        }
    }


    protected void buttonDownOnBond(MolBond pb, int modifiers) {
        if (isShiftDown(modifiers)){
            selectFragment();
        } else {
            super.buttonDownOnBond(pb, modifiers);
        }
    }

    protected void buttonDownOnSgroup(Sgroup pg, 
            int modifiers, boolean isDataLabelPointed,
            boolean canOpenLink){
        super.buttonDownOnSgroup(pg, modifiers, isDataLabelPointed, canOpenLink);
    }

    protected void handleDoubleClick(int clicks) {}

    public Object clone(){
        return new StructureSelectSM(this);
    }

    private boolean isShiftDown(int modifiers){
        // Matches only when modifiers equals exactly 17. Any other value, including 17 with
        // further bits set, is not treated as shift.
        return modifiers == 17;
    }
}
