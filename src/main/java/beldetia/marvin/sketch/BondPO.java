/*
 * Wraps a bond as the object under the pointer. When the sketch mode allows bond pointing, it
 * highlights the bond and any extra S-groups of the bond's two end atoms. It exposes the bond as
 * the contained object and derives its pointer position from both atoms.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MAtomSetPoint;

import java.awt.Graphics2D;

/**
 * PointedObject for a bond.
 */
public class BondPO implements PointedObject {
    private transient MolBond bond;

    public BondPO(MolBond bond) {
        this.bond = bond;
    }

    public MolBond getBond() {
        return bond;
    }

    @Override
    public MolJoin highlightMe(Graphics2D g, SketchMode sm, MolJoin mj, MoleculeGraph frag, MolEditor editor) {
        // If the mode refuses bond pointing, nothing is painted and the join comes back unchanged.
        if (!sm.canPointToBond())
            return mj;
        editor.getPainter().hilitBond(editor.getMol(),bond, 1.54 * editor.getStickdst(), g);
        if (bond != null) {
            // Each end atom is checked separately, so up to two S-groups get highlighted.
            Sgroup sg = editor.getExtraSgroup(bond.getAtom1());
            if (sg != null)
                editor.getPainter().hilitSgroup(editor.getMol(),sg, g);
            
            sg = editor.getExtraSgroup(bond.getAtom2());
            if (sg != null)
                editor.getPainter().hilitSgroup(editor.getMol(),sg, g);
        }
        return mj;
    }

    @Override
    public Object getContainedObject() {
        return bond;
    }

    @Override
    public MPoint getContainedObjectMPointerPos() {
    	// The point follows both end atoms, not a fixed coordinate.
    	return new MAtomSetPoint(new MolAtom[] {bond.getAtom1(),bond.getAtom2()});
    }
}
