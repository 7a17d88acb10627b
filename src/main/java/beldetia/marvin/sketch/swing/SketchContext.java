/*
 * Action context for a sketch panel, filled once at construction from the editor's state. The
 * object under the popup is bound without an explicit key. The pointed Sgroup and the current data
 * Sgroup are bound under Sgroup.class and DataSgroup.class. A selection document is always bound.
 * It is the editor's selection when one exists; otherwise it is built from the popup object alone.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.PointedObject;
import beldetia.marvin.sketch.SgroupPO;
import beldetia.marvin.uif.action.manager.SimpleContext;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

class SketchContext extends SimpleContext {
    
    
    SketchContext(SketchPanel panel) {
        PointedObject po = panel.getEditor().getObjectForPopup();
        if (po != null) {
            bind(po.getContainedObject());
        }
        SgroupPO sgroupPO = panel.getEditor().getSgroupPO();
        if (sgroupPO != null) {
            bind(Sgroup.class, sgroupPO.getContainedObject());
        }
        DataSgroup ds = panel.getEditor().getCurrentDataSgroup();
        if (ds != null) {
            bind(DataSgroup.class, ds);
        }
        bind(MSelectionDocument.class, buildSelectionDocument(panel));
    }
    
    
    private MSelectionDocument buildSelectionDocument(SketchPanel panel) {
        if (panel.getEditor().hasSelection()) {
            return panel.getEditor().getSelectionDocument();
        }
        MSelectionDocument doc = new MSelectionDocument(new SelectionMolecule());
        PointedObject po = panel.getEditor().getObjectForPopup();
        // Nothing under the popup gives an empty selection document rather than null.
        if (po == null) {
            return doc;
        }
        Object obj = po.getContainedObject();
        if (obj instanceof MObject) {
            doc.addObject((MObject) obj);
        } else if (obj instanceof MolBond) {
            // A bond brings both of its atoms, added before the bond itself.
            MolBond bond = (MolBond) obj;
            doc.getMainMoleculeGraph().add(bond.getAtom1());
            doc.getMainMoleculeGraph().add(bond.getAtom2());
            doc.getMainMoleculeGraph().add(bond);
        } else if (obj instanceof MolAtom) {
            doc.getMainMoleculeGraph().add((MolAtom) obj);
        } else if (obj instanceof Sgroup) {
            Sgroup sg = (Sgroup) obj;
            // An Sgroup contributes only its atoms; no bonds are added.
            MolAtom[] atoms = sg.getAtomArray();
            for (int i = 0; i < atoms.length; i++) {
                doc.getMainMoleculeGraph().add(atoms[i]);
            }
        }
        // Any other type of pointed object leaves the document empty.
        return doc;
    }

}
