/*
 * Tests the bond tool's position-variation bond and the editor's ligand-order change, each driven
 * through a CanvasDriver and checked again after undo. A bond-tool click at the centroid of a
 * selection must add a MulticenterSgroup, with a central atom bonded to a new carbon.
 * setLigandOrder must renumber the ligands of an R-group atom.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Position variation (Markush) bonds and ligand orders, through the canvas.
 */
public class EditorMarkushTest {

    @Test
    public void theBondToolInTheMiddleOfSelectedAtomsDrawsAPositionVariationBond() {
        CanvasDriver d = new CanvasDriver();
        MolBond first = d.drawBond();
        d.click(first.getAtom2().getX(), first.getAtom2().getY());
        assertEquals(3, d.mol().getAtomCount());
        d.editor.setSketchMode(new RectangleSelectSM(d.editor), false);
        // The rectangle from (-1, -2) to (4, 3) selects all three atoms, which become the group's
        // centres.
        d.dragFromTo(-1, -2, 4, 3);
        double x = 0;
        double y = 0;
        // Summing each coordinate divided by three gives the centroid of the three atoms, the
        // point the bond tool is then clicked at.
        for (MolAtom a : d.mol().getAtomArray()) {
            x += a.getX() / 3;
            y += a.getY() / 3;
        }
        d.editor.setSketchMode(new BondSM(d.editor, 1), false);
        d.click(x, y);

        Molecule mol = d.mol();
        // The click adds two atoms: the central multicentre atom at the centroid, and the carbon
        // it is bonded to, which lies more than 1 away.
        assertEquals(5, mol.getAtomCount());
        assertEquals(1, mol.getSgroupCount());
        MulticenterSgroup sg = (MulticenterSgroup) mol.getSgroup(0);
        assertEquals(3, sg.getAtomCount());
        MolAtom center = sg.getCentralAtom();
        assertEquals(MolAtom.MULTICENTER, center.getAtno());
        assertEquals(x, center.getX(), 1e-6);
        assertEquals(1, center.getBondCount());
        assertEquals(6, center.getLigand(0).getAtno());
        assertTrue(center.getLigand(0).getLocation().distance(center.getLocation()) > 1);
        // The selection that fed the group is cleared afterwards.
        assertTrue(d.editor.getSelectionMolecule().isEmpty());
        d.editor.undo();
        assertEquals(3, d.mol().getAtomCount());
    }

    @Test
    public void aLigandOrderChangeShiftsTheOtherLigands() {
        CanvasDriver d = new CanvasDriver();
        MolAtom r = new MolAtom(MolAtom.RGROUP);
        r.setRgroup(1);
        d.editor.setSketchMode(new AtomSM(d.editor, r), false);
        d.click(0, 0);
        d.editor.setSketchMode(new BondSM(d.editor, 1), false);
        // Two bond-tool clicks on the R-group atom give it two bonded ligands.
        d.click(0, 0);
        d.click(0, 0);
        MolAtom star = d.atomAt(0, 0);
        assertEquals(2, star.getBondCount());
        MolAtom l1 = star.getLigand(0);
        MolAtom l2 = star.getLigand(1);
        // Moving the second bond's ligand to order 1 shifts the ligand that held order 1 up to 2.
        d.editor.setLigandOrder(star.getBond(1), star, 1);
        assertEquals(1, star.getLigandOrder(l2));
        assertEquals(2, star.getLigandOrder(l1));
        d.editor.undo();
        // The atom is looked up again after undo instead of reusing star.
        MolAtom back = d.atomAt(0, 0);
        assertEquals(2, back.getLigandOrder(back.getLigand(1)));
    }
}
