/*
 * Tests template placement, the charge and radical atom tools, and branching and removing atoms,
 * all through a CanvasDriver on an empty or one-bond structure. Template tools come from createSM
 * with a freshly built ring. The click target decides the result: empty space places the whole
 * ring, an atom fuses the ring on one shared atom, and a bond's midpoint fuses it on two. The atom
 * and bond counts after each step show which case was taken.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Placing templates, the electron and charge tools, branching and removing
 * atoms, driven through the canvas.
 */
public class EditorPlacingTest {

    /** A regular six-membered ring of bond length 1.54 around the origin. */
    static Molecule ring() {
        Molecule m = new Molecule();
        for (int i = 0; i < 6; i++) {
            // Atoms sit every 60 degrees on a circle of radius 1.54. The side of a regular hexagon
            // equals its radius, so every bond is 1.54 long.
            double a = Math.PI / 3 * i;
            m.add(new MolAtom(6, 1.54 * Math.cos(a), 1.54 * Math.sin(a), 0));
        }
        for (int i = 0; i < 6; i++) {
            // (i + 1) % 6 closes the ring, since atom 5 bonds back to atom 0.
            m.add(new MolBond(m.getAtom(i), m.getAtom((i + 1) % 6), 1));
        }
        m.setLocation(m.calcCenter());
        return m;
    }

    /**
     * Starts a CanvasDriver with one bond drawn, two atoms in all.
     */
    private static CanvasDriver withBond() {
        CanvasDriver d = new CanvasDriver();
        d.drawBond();
        return d;
    }

    @Test
    public void templateIsPlacedAndFusedOntoAnAtomOrABond() {
        CanvasDriver d = new CanvasDriver();
        d.editor.setSketchMode(d.editor.createSM(ring()), false);
        d.click(0, 0);
        assertEquals(6, d.mol().getAtomCount());
        assertEquals(6, d.mol().getBondCount());

        d = withBond();
        MolAtom end = d.mol().getBond(0).getAtom2();
        d.editor.setSketchMode(d.editor.createSM(ring()), false);
        d.click(end.getX(), end.getY());
        // Fusing at the end atom shares one atom: 2 + 6 - 1 = 7 atoms, and 1 + 6 = 7 bonds.
        assertEquals(7, d.mol().getAtomCount());
        assertEquals(7, d.mol().getBondCount());

        d = new CanvasDriver();
        MolBond b = d.drawBond();
        double mx = CanvasDriver.middle(b)[0];
        double my = CanvasDriver.middle(b)[1];
        d.editor.setSketchMode(d.editor.createSM(ring()), false);
        d.click(mx, my);
        // Fusing on the bond shares both its atoms and the bond itself: 2 + 6 - 2 = 6 atoms and 6
        // bonds, a plain ring.
        assertEquals(6, d.mol().getAtomCount());
        assertEquals(6, d.mol().getBondCount());
        for (MolAtom a : d.mol().getAtomArray()) {
            assertEquals(2, a.getBondCount());
        }

        // an aromatic ring fused onto a ring bond leaves no valence error
        Molecule benzene = ring();
        for (MolBond rb : benzene.getBondArray()) {
            rb.setType(MolBond.AROMATIC);
        }
        b = d.mol().getBond(0);
        d.editor.setSketchMode(d.editor.createSM(benzene), false);
        d.click(CanvasDriver.middle(b)[0], CanvasDriver.middle(b)[1]);
        // Sharing one bond of the existing ring gives 6 + 6 - 1 = 11 bonds.
        assertEquals(11, d.mol().getBondCount());
        for (MolAtom a : d.mol().getAtomArray()) {
            assertTrue(!a.hasValenceError());
        }
    }

    @Test
    public void chargeAndRadicalToolsChangeTheClickedAtom() {
        CanvasDriver d = withBond();
        MolAtom a = d.mol().getBond(0).getAtom1();
        // A tool atom with atomic number 0 and a charge changes only the charge: the clicked
        // carbon keeps atomic number 6.
        MolAtom minus = new MolAtom(0);
        minus.setCharge(-1);
        d.editor.setSketchMode(new AtomSM(d.editor, minus), false);
        d.click(a.getX(), a.getY());
        MolAtom c = d.atomAt(0, 0);
        assertEquals(6, c.getAtno());
        assertEquals(-1, c.getCharge());
        // A second press and release on the same atom lowers the charge again, to -2, without
        // adding an atom.
        d.press(c.getX(), c.getY());
        d.release(c.getX(), c.getY());
        assertEquals(-2, d.atomAt(0, 0).getCharge());
        assertEquals(2, d.mol().getAtomCount());

        MolAtom radical = new MolAtom(0);
        radical.setRadical(1);
        radical.setElectronProp(-2);
        d.editor.setSketchMode(new AtomSM(d.editor, radical), false);
        MolAtom other = d.mol().getBond(0).getAtom2();
        d.click(other.getX(), other.getY());
        assertEquals(1, d.atomAt(other.getX(), other.getY()).getRadical());
    }

    @Test
    public void branchAndRemoveAtoms() {
        CanvasDriver d = withBond();
        MolAtom end = d.mol().getBond(0).getAtom2();
        d.canvas.doBranchAtom(end);
        assertEquals(3, d.mol().getAtomCount());
        assertEquals(2, d.mol().getBondCount());
        MolAtom last = null;
        for (MolAtom a : d.mol().getAtomArray()) {
            // Of the atoms with one bond, the loop keeps the last one found more than 2 from atom
            // 0.
            if (a.getBondCount() == 1 && a.getLocation().distance(d.mol().getAtom(0).getLocation()) > 2) {
                last = a;
            }
        }
        assertNotNull(last);
        // Removing the branch atom takes its bond too, going back to the original two atoms and
        // one bond.
        d.canvas.doRemoveAtom(last);
        assertEquals(2, d.mol().getAtomCount());
        assertEquals(1, d.mol().getBondCount());
    }
}
