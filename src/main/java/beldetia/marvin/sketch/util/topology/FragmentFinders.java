package beldetia.marvin.sketch.util.topology;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;

public class FragmentFinders {

    /**
     * Returns if two atoms are in the same fragment. Fragment does not
     * mean bond order information, checked only connectedness.
     * WARNING! Consider the cost of this method calculation.
     *
     * @param ma1   the first atom
     * @param ma2   the second atom
     *
     * @return true if, only if the two atoms are in the same fragment
     */
    public static boolean inSameFragment(MolAtom ma1, MolAtom ma2){
        // The whole fragment of ma1 is built even if ma2 is a direct neighbour, so the cost grows
        // with fragment size.
        SelectionMolecule sm = new SelectionMolecule();
        findFragment(sm, ma1);
        return sm.contains(ma2);
    }

    /**
     * Finds atoms connected to a given atom.
     * The result of the calculation is merged into the <code>SelectionMolecule</code>
     * object.
     * WARNING! Consider the cost of this method calculation.
     *
     * @param sm the <code>SelectionMolecule</code> to which this calculation
     * result is to be merged.
     * @param atom   the atom the fragment of which is to be determined
     */
    public static void findFragment(SelectionMolecule sm, MolAtom atom){
        // The atom is added before its neighbours are visited, so the indexOf test stops on rings.
        // Recursion depth can reach the fragment size.
        sm.add(atom);
        for (int ii=0 ; ii < atom.getBondCount() ; ii++){
            if (sm.indexOf(atom.getBond(ii).getOtherAtom(atom)) == -1){
                findFragment(sm, (atom.getBond(ii)).getOtherAtom(atom));
            }
        }
    }
    

    public static MoleculeGraph getConnectedPart(MoleculeGraph g, MoleculeGraph selection, final MoleculeGraph EMPTY) {
        SelectionMolecule increased = new SelectionMolecule();
        // Selection atoms absent from the union of g are skipped; an empty selection returns EMPTY
        // itself, not a new object.
        if (selection.getAtomCount() > 0) {
            MoleculeGraph gu = g.getGraphUnion();
            for (int ii = 0; ii < selection.getAtomCount(); ii++) {
                int idx = gu.indexOf(selection.getAtom(ii));
                if (idx >= 0) {
                    gu.findFrag(idx, 2, increased);
                }
            }
            return increased;
        }else {
            return EMPTY;
        }
    }
}
