/*
 * Checks the implicit hydrogen counts and valence errors that valenceCheck leaves for several
 * elements, charges, radicals and explicit valences, then bond flag bits, isotope mass numbers and
 * radical codes.
 */
package beldetia.struc;

import beldetia.struc.util.atomutil.MolAtomUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AtomBondTest {

    /** An atom of the element with the given charge and bonds of the given types to carbons. */
    private static MolAtom atom(int atno, int charge, int... bondTypes) {
        MolAtom a = new MolAtom(atno);
        a.setCharge(charge);
        Molecule m = new Molecule(null, a);
        for (int t : bondTypes) {
            m.add(new MolBond(a, new MolAtom(6), t));
        }
        // valenceCheck runs only after all bonds exist; the asserts read the count and error flag
        // it leaves on the atom.
        a.valenceCheck();
        return a;
    }

    private static void assertH(int h, boolean error, MolAtom a) {
        assertEquals(h, a.getImplicitHcount());
        assertEquals(error, a.hasValenceError());
    }

    @Test
    public void carbonFillsToFour() {
        assertH(4, false, atom(6, 0));
        assertH(2, false, atom(6, 0, 2));
        assertH(1, false, atom(6, 0, 4, 4));
        assertH(3, false, atom(6, -1));
        // Bond orders 2 + 2 + 1 = 5 exceed carbon's four, so no hydrogen is added and an error is
        // flagged.
        assertH(0, true, atom(6, 0, 2, 2, 1));
    }

    @Test
    public void nitrogenValenceFollowsTheCharge() {
        assertH(3, false, atom(7, 0));
        assertH(4, false, atom(7, 1));
        assertH(2, false, atom(7, -1));
        assertH(0, true, atom(7, 0, 1, 1, 1, 1));
        // Four single bonds overload neutral nitrogen's three but are accepted once the charge is
        // +1.
        assertH(0, false, atom(7, 1, 1, 1, 1, 1));
        // A total bond order of 5 is accepted on neutral nitrogen without error.
        assertH(0, false, atom(7, 0, 2, 2, 1));
    }

    @Test
    public void oxygenValenceFollowsTheChargeAndRadical() {
        assertH(2, false, atom(8, 0));
        assertH(3, false, atom(8, 1));
        assertH(1, false, atom(8, -1));
        assertH(0, true, atom(8, -1, 1, 1));
        MolAtom r = atom(8, 0, 1);
        r.setRadical(1);
        r.valenceCheck();
        // One radical electron plus one bond fill oxygen's two, leaving no hydrogen.
        assertH(0, false, r);
    }

    @Test
    public void thirdPeriodAtomsExpand() {
        assertH(1, false, atom(16, 0, 1, 1, 1));
        assertH(0, false, atom(16, 0, 2, 2, 1, 1));
        assertH(0, false, atom(15, 0, 2, 1, 1, 1));
    }

    @Test
    public void explicitValenceAndSetCountStick() {
        MolAtom a = atom(6, 0, 1);
        a.setValenceProp(2);
        a.valenceCheck();
        // An explicit valence of 2 with one bond leaves one hydrogen instead of carbon's usual
        // three.
        assertH(1, false, a);
        a.setImplicitHcount(0);
        assertEquals(0, a.getImplicitHcount());
        assertH(0, false, atom(26, 3, 1));
        assertH(0, false, atom(0, 0, 1));
        assertH(0, false, atom(128, 0, 1));
    }

    @Test
    public void bondFlagsKeepTheCallersBits() {
        MolBond b = new MolBond(new MolAtom(6), new MolAtom(6), 0x40000004);
        assertTrue(b.isBold());
        assertEquals(4, b.getType());
        // -2147483647 is 0x80000001; setFlags replaces the whole value, so the earlier bold bit is
        // gone, the top bit reads as hashed and the type is 1.
        b.setFlags(-2147483647);
        assertTrue(b.isHashed());
        assertFalse(b.isBold());
        assertEquals(1, b.getType());
        b.setFlags(0x30 | 0x200, 0x3f0);
        b.setType(2);
        // The two-argument form replaced only the 0x3f0 bits, giving 0x80000231, and setType then
        // changed the type to 2, giving 0x80000232.
        assertEquals(0x80000232, b.getFlags());
        assertTrue(MolAtomUtil.hasAtomWigglyBond(atom(6, 0, 0x31)));
    }

    @Test
    public void isotopesCarryTheSymbolBit() {
        MolAtom h = new MolAtom(1);
        // The 0x1000 bit is stripped from the mass number but kept as the preference for the
        // isotope symbol, so mass 2 hydrogen prints as D.
        h.setMassno(2 | 0x1000);
        assertEquals(2, h.getMassno());
        assertTrue(h.isSpecIsotopeSymbolPreferred());
        assertEquals("D", h.getSymbol());
        assertEquals(1, MolAtom.isotopeType(6, 13));
        assertEquals(2, MolAtom.isotopeType(6, 14));
        assertEquals(0, MolAtom.isotopeType(6, 20));
    }

    @Test
    public void radicalCodesGiveTheirCount() {
        MolAtom a = new MolAtom(6);
        // Codes and counts pair up by index, e.g. code 6 gives 2 and code 11 gives 3.
        int[] codes = {0, 1, 2, 3, 4, 6, 7, 10, 11};
        int[] counts = {0, 1, 2, 3, 4, 2, 3, 2, 3};
        for (int i = 0; i < codes.length; i++) {
            a.setRadical(codes[i]);
            assertEquals(counts[i], a.getRadicalCount());
        }
    }
}
