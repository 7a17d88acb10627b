package beldetia.struc;

/**
 * A document of selected atoms and objects.
 */
public class MSelectionDocument extends MDocument {

    private static final long serialVersionUID = 1L;

    public MSelectionDocument(SelectionMolecule g) {
        super(g);
    }

    /** Transforms the selected atoms and objects. */
    public void transform(CTransform3D t) {
        throw new UnsupportedOperationException("issue 5");
    }
}
