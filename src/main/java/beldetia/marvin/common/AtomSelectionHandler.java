package beldetia.marvin.common;

import beldetia.common.util.IntVector;
import beldetia.struc.MoleculeGraph;

/**
 * Records selection changes as a pending "all" mode plus per-atom overrides, and replays them on a
 * molecule through apply(MoleculeGraph).
 */
public class AtomSelectionHandler {

    // value for selecting/deselecting all atoms
    public static final int ALL = -2;

    // mode of selection
    private static final int SELECT_ALL_MODE   = 1;
    private static final int DESELECT_ALL_MODE = 2;

    // vectors for storing atom selection states
    private IntVector selectedAtoms   = null;
    private IntVector deselectedAtoms = null;

    // current selection mode
    private int selectionMode = 0;

    /**
     * selects/deselects a given atom
     * @param n the index of the atom; or ALL indicating all atoms
     */
    public final void selectAtom(final int n, final boolean bSel) {
        IntVector selAtoms = selectedAtoms;
        IntVector desAtoms = deselectedAtoms;

        // Selecting or deselecting ALL drops every earlier per-atom change, so only changes made
        // after it are kept as overrides.
        if (n == ALL) {
            selectedAtoms = null;
            deselectedAtoms = null;
            selectionMode = bSel ? SELECT_ALL_MODE : DESELECT_ALL_MODE;
        } else if (bSel) {
            int j;
            // In select-all mode the atom is selected by the mode anyway, so it is listed only
            // when that mode is not active.
            if (selectionMode != SELECT_ALL_MODE) {
                if (selAtoms == null) {
                    // create select atom vector
                    selectedAtoms = selAtoms = new IntVector();
                }
                if (selAtoms.indexOf(n) < 0) {
                    // select the atom
                    selAtoms.add(n);
                }
            }
            // An atom is never in both lists; the later request wins. An emptied list goes back to
            // null so apply skips it.
            if (desAtoms != null && (j = desAtoms.indexOf(n)) >= 0) {
                // remove from deselect atom vector
                desAtoms.remove(j);
                if (desAtoms.size() == 0) {
                    deselectedAtoms = null;
                }
            }
           
        } else {
            int j;
            if (selectionMode != DESELECT_ALL_MODE) {
                if (desAtoms == null) {
                    // create deselect atom vector
                    deselectedAtoms = desAtoms = new IntVector();
                }
                if (desAtoms.indexOf(n) < 0) {
                    // deselect the atom
                    desAtoms.add(n);
                }
            }
            if (selAtoms != null && (j = selAtoms.indexOf(n)) >= 0) {
                // remove from select atom vector
                selAtoms.remove(j);
                if (selAtoms.size() == 0) {
                    selectedAtoms = null;
                }
            }
        }
    }

    /**
     * Applies the contained selection setting
     */
    public final void apply(final MoleculeGraph mg) {
        // Atom indices are taken from mg.getGraphUnion(), and the ALL mode covers its whole atom
        // count.
        final MoleculeGraph g = mg.getGraphUnion();
        final int noa = g.getAtomCount();

        final IntVector selAtoms = selectedAtoms;
        final IntVector desAtoms = deselectedAtoms;

        // Order matters: the ALL mode goes first, then selections, then deselections, so per-atom
        // overrides win over the mode.
        if (selectionMode != 0) {
            final boolean bSel = (selectionMode == SELECT_ALL_MODE);
            for (int i = 0; i < noa; ++i) {
                apply(g, i, bSel);
            }
        }
        if (selAtoms != null) {
            for (int i = 0, sz = selAtoms.size(); i < sz; ++i) {
                apply(g, selAtoms.get(i), true);
            }
        }
        if (desAtoms != null) {
            for (int i = 0, sz = desAtoms.size(); i < sz; ++i) {
                apply(g, desAtoms.get(i), false);
            }
        }

    }

    /**
     * Applies a single selection on the atom of the given graph
     * @param mg      the molecule in which the selection of the atom must be
     *                changed
     * @param atomN   the number of the atom in the molecule
     * @param bSelect the new selection state of the atom
     */
    public void apply(final MoleculeGraph mg, final int atomN, final boolean bSelect) {
        mg.getAtom(atomN).setSelected(bSelect);
    }

}
