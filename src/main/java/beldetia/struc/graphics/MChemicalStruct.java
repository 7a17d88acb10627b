package beldetia.struc.graphics;

import beldetia.struc.MObject;
import beldetia.struc.MoleculeGraph;

/**
 * The document object holding the molecule graph.
 */
public class MChemicalStruct extends MObject {

    private static final long serialVersionUID = 1L;

    private MoleculeGraph graph;

    public MChemicalStruct(MoleculeGraph g) {
        graph = g;
    }

    public MoleculeGraph getMoleculeGraph() {
        return graph;
    }
}
