/*
 * Tests S-group edits made with editSgroup and edit, and the editor's undo and redo. acid builds a
 * small acid whose three COOH atoms form a superatom S-group. Each numbered edit is told apart by
 * the atom, bond and SgroupAtom counts it leaves. The undo test also checks that undo and redo
 * return false once there is nothing left to take back or reapply.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * S-group edits through the editor's SgroupUtil module, and undo and redo.
 */
public class EditorSgroupAndUndoTest {

    /** CH3-CH2-COOH with the COOH atoms in a superatom S-group. */
    private static Molecule acid() {
        Molecule mol = new Molecule();
        mol.setDim(2);
        MolAtom c1 = new MolAtom(6, 0, 0, 0);
        MolAtom c2 = new MolAtom(6, 1.3, 0.75, 0);
        MolAtom c3 = new MolAtom(6, 2.6, 0, 0);
        MolAtom o4 = new MolAtom(8, 2.6, -1.5, 0);
        MolAtom o5 = new MolAtom(8, 3.9, 0.75, 0);
        mol.add(new MolBond(c1, c2, 1));
        mol.add(new MolBond(c2, c3, 1));
        mol.add(new MolBond(c3, o4, 2));
        mol.add(new MolBond(c3, o5, 1));
        SuperatomSgroup cooh = new SuperatomSgroup(mol);
        cooh.setSubscript("COOH");
        cooh.add(c3);
        cooh.add(o4);
        cooh.add(o5);
        mol.addSgroup(cooh, true);
        return mol;
    }

    private static int sgroupAtoms(Molecule m) {
        int n = 0;
        for (MolAtom a : m.getAtomArray()) {
            // Counts the atoms that are SgroupAtom instances, each showing a contracted group as
            // one atom.
            n += a instanceof SgroupAtom ? 1 : 0;
        }
        return n;
    }

    @Test
    public void sgroupsAreContractedExpandedUngroupedAndDeleted() {
        CanvasDriver d = new CanvasDriver();
        d.editor.setDocument(new MDocument(acid()));
        Molecule m = d.mol();
        assertTrue(d.editor.editSgroup(17, m.getSgroup(0)));
        // The three COOH atoms give way to one SgroupAtom: 2 + 1 = 3 atoms.
        assertEquals(3, m.getAtomCount());
        assertEquals(1, sgroupAtoms(m));
        assertTrue(d.editor.editSgroup(18, m.getSgroup(0)));
        // The next edit brings back all five atoms and no SgroupAtom.
        assertEquals(5, m.getAtomCount());
        assertEquals(0, sgroupAtoms(m));
        assertTrue(d.editor.editSgroup(19, m.getSgroup(0)));
        // The S-group itself is removed while all five atoms stay.
        assertEquals(0, m.getSgroupCount());
        assertEquals(5, m.getAtomCount());

        d.editor.setDocument(new MDocument(acid()));
        m = d.mol();
        // On a fresh acid this edit removes the three group atoms, leaving the two carbons and
        // their bond.
        assertTrue(d.editor.editSgroup(20, m.getSgroup(0)));
        assertEquals(2, m.getAtomCount());
        assertEquals(1, m.getBondCount());
    }

    @Test
    public void aBondDrawnFromAPolymerEndKeepsTheEndAtomInTheGroup() {
        CanvasDriver d = new CanvasDriver();
        d.editor.setSketchMode(new ChainSM(d.editor, true), false);
        // A chain drag from (0, 0) to (2.6, 0) lays down three atoms.
        d.dragFromTo(0, 0, 2.6, 0);
        assertEquals(3, d.mol().getAtomCount());
        d.editor.setSketchMode(new RectangleSelectSM(d.editor), false);
        d.dragFromTo(-1, -2, 5, 2);
        // The three selected atoms become the S-group read back as sru below.
        d.editor.edit(19, "1htnn");
        d.editor.unselect();
        MolAtom end = d.mol().getAtom(2);
        d.editor.setSketchMode(new BondSM(d.editor, 1), false);
        // A bond drawn out from the end atom adds a fourth atom outside the group. The group still
        // holds its three atoms, the end atom among them.
        d.dragFromTo(end.getX(), end.getY(), end.getX() + 1.5, end.getY() + 0.3);
        assertEquals(4, d.mol().getAtomCount());
        Sgroup sru = d.mol().getSgroup(0);
        assertEquals(3, sru.getAtomCount());
        assertTrue(sru.hasAtom(d.atomAt(end.getX(), end.getY())));
        d.editor.editSgroup(20, sru);
        // Deleting the group removes its three atoms; the lone atom left has no bonds and four
        // implicit hydrogens.
        assertEquals(1, d.mol().getAtomCount());
        assertEquals(4, d.mol().getAtom(0).getImplicitHcount());
    }

    @Test
    public void undoRestoresThePreviousMoleculeAndRedoReapplies() {
        CanvasDriver d = new CanvasDriver();
        d.editor.setSketchMode(new BondSM(d.editor, 1), false);
        d.click(0, 0);
        MolAtom end = d.mol().getBond(0).getAtom2();
        // Drawing out from the bond's end adds a third atom, a second undoable step.
        d.dragFromTo(end.getX(), end.getY(), end.getX() + 1.5, end.getY() - 1.5);
        assertEquals(3, d.mol().getAtomCount());
        assertTrue(d.editor.undo());
        assertEquals(2, d.mol().getAtomCount());
        assertEquals(1, d.mol().getBondCount());
        assertTrue(d.editor.undo());
        assertEquals(0, d.mol().getAtomCount());
        // A third undo finds nothing left and returns false.
        assertFalse(d.editor.undo());
        assertTrue(d.editor.redo());
        assertTrue(d.editor.redo());
        assertEquals(3, d.mol().getAtomCount());
        assertEquals(2, d.mol().getBondCount());
        // Both steps are back in place, so a third redo returns false.
        assertFalse(d.editor.redo());

        d.editor.setDocument(new MDocument(acid()));
        d.editor.editSgroup(17, d.mol().getSgroup(0));
        assertEquals(3, d.mol().getAtomCount());
        // Undo restores the five atoms, and the redo after it brings back the single SgroupAtom.
        d.editor.undo();
        assertEquals(5, d.mol().getAtomCount());
        d.editor.redo();
        assertEquals(1, sgroupAtoms(d.mol()));
    }
}
