package beldetia.struc;

/**
 * A graph of references to atoms and bonds of other graphs (a selection, a
 * fragment, an S-group's atoms): adding or removing never changes an atom's parent
 * or bonds.
 */
public class SelectionMolecule extends MoleculeGraph {

    private static final long serialVersionUID = 1L;

    protected boolean isOwner() {
        return false;
    }
}
