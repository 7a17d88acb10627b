package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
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

    public void setMoleculeGraph(MoleculeGraph g) {
        graph = g;
    }

    /** Moves the atoms from index atomOffset on by t acting in the space of ft (ft may be null). */
    public void transform(CTransform3D t, int atomOffset, CTransform3D ft) {
        CTransform3D m = t;
        if (ft != null) {
            CTransform3D inv = new CTransform3D(ft);
            inv.invert();
            m = new CTransform3D(inv);
            m.mul(t);
            m.mul(ft);
        }
        DPoint3 p = new DPoint3();
        for (int i = atomOffset; i < graph.getAtomCount(); i++) {
            MolAtom a = graph.getAtom(i);
            a.getLocation(p);
            m.transform(p);
            a.setLocation(p);
        }
    }
}
