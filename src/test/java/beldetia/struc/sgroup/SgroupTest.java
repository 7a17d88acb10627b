/*
 * Tests repeating-unit groups built by the polymer helper: bracket placement with and without
 * crossing bonds, star atom handling, subscript checks, and how ungrouping and atom removal keep
 * nested groups consistent. The helper returns the group through a one-element array because its
 * return value is the molecule.
 */
package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SgroupTest {

    /** *-C-C-* along x, the two carbons in an SRU. */
    private static Molecule polymer(RepeatingUnitSgroup[] out) {
        // Builds a chain at x = 0, 1.5, 3 and 4.5 whose two inner carbons make up the unit.
        Molecule mol = new Molecule();
        MolAtom[] a = new MolAtom[4];
        for (int i = 0; i < 4; i++) {
            // The two end atoms get atomic number 133, and the test later expects isStarAtom to
            // report them as star atoms.
            a[i] = new MolAtom(i == 0 || i == 3 ? 133 : 6, 1.5 * i, 0, 0);
            mol.add(a[i]);
            if (i > 0) {
                mol.add(new MolBond(a[i - 1], a[i], 1));
            }
        }
        RepeatingUnitSgroup sru = new RepeatingUnitSgroup(mol, 2);
        mol.setSgroupParent(a[1], sru, true);
        mol.setSgroupParent(a[2], sru, true);
        out[0] = sru;
        return mol;
    }

    @Test
    public void bracketsCrossTheCrossingBondsWithHooksInward() {
        RepeatingUnitSgroup[] s = new RepeatingUnitSgroup[1];
        Molecule mol = polymer(s);
        RepeatingUnitSgroup sru = s[0];
        // The unit has two crossing bonds, so two brackets are expected.
        SgroupBracketGenerator.generateBracketCoords(sru, 1);
        assertEquals(2, sru.getBracketCount());
        DPoint3 c = sru.getSgroupGraph().calcCenter();
        for (int i = 0; i < 2; i++) {
            MBracket br = (MBracket) sru.getBrackets().get(i);
            assertEquals(4, br.getBracketOrientation());
            double line = br.getPoint(0).getLocation().x;
            double hook = br.getPoint(2).getLocation().x;
            // The unit centre is at x = 2.25, and on each bracket the hook point must lie nearer
            // to it than the line point.
            assertTrue(Math.abs(hook - c.x) < Math.abs(line - c.x));
        }
        // Bond 0 runs from the left end atom into the unit and crosses a bracket, while bond 1
        // joins the two carbons inside the unit.
        assertTrue(sru.isBracketCrossingBond(mol.getBond(0)));
        assertFalse(sru.isBracketCrossingBond(mol.getBond(1)));
        assertTrue(sru.isStarAtom(mol.getAtom(0)));
        // Removing both end atoms leaves only the two carbons.
        sru.removeStarAtoms();
        assertEquals(2, mol.getAtomCount());

        // without crossing bonds: one rectangle round the atoms
        SgroupBracketGenerator.generateBracketCoords(sru, 0);
        MBracket r = (MBracket) sru.getBrackets().get(0);
        assertEquals(1, sru.getBracketCount());
        assertEquals(5, r.getBracketOrientation());
        assertEquals(0, r.getType());
        // The rectangle must extend past both carbons at x = 1.5 and x = 3.
        assertTrue(r.getPoint(0).getLocation().x < 1.5 && r.getPoint(2).getLocation().x > 3);

        // Letter subscripts such as "n" and "n-m" pass, while a plain number such as "3" fails.
        assertTrue(RepeatingUnitSgroup.isAcceptableSru("n"));
        assertTrue(RepeatingUnitSgroup.isAcceptableSru("n-m"));
        assertFalse(RepeatingUnitSgroup.isAcceptableSru("3"));
    }

    @Test
    public void ungroupAndAtomRemovalKeepTheHierarchy() {
        RepeatingUnitSgroup[] s = new RepeatingUnitSgroup[1];
        Molecule mol = polymer(s);
        MolAtom c1 = mol.getAtom(1);
        // The nesting is outer, then the repeating unit, then data, where outer holds both carbons
        // and data holds only c1.
        Sgroup outer = new Sgroup(mol, 12);
        mol.setSgroupParent(c1, outer, true);
        mol.setSgroupParent(mol.getAtom(2), outer, true);
        DataSgroup data = new DataSgroup(mol);
        mol.setSgroupParent(c1, data, true);
        outer.addChildSgroup(s[0]);
        s[0].addChildSgroup(data);

        // For c1 the plain lookup returns the outermost group and the smallest lookup returns the
        // innermost.
        assertSame(outer, mol.findSgroupContaining(c1));
        assertSame(data, mol.findSmallestSgroupContaining(c1));
        // Ungrouping the middle level reattaches its child data group to outer, leaves two groups
        // and deletes no atoms.
        mol.ungroupSgroup(s[0]);
        assertSame(outer, data.getParentSgroup());
        assertEquals(2, mol.getSgroupCount());
        assertEquals(4, mol.getAtomCount());

        // With c1 gone the data group has no atoms left and is dropped, and outer keeps only c2.
        mol.removeAtom(c1);
        assertEquals(1, mol.getSgroupCount());
        assertEquals(1, outer.getAtomCount());
    }
}
