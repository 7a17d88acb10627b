/*
 * Checks the bundled abbreviation list and the storage built on it. One test imports each resource
 * line as a one-group molecule and compares its subscript, its Hill formula and its single
 * attachment point with the FORMULAS table. The other tests preload the storage and look groups up
 * by name, by another name, or from an added custom file.
 */
package beldetia.util.abbrevgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class AbbrevGroupListTest {

    /**
     * Entries are "name formula" pairs separated by ", ". The count must equal the number of
     * resource lines, so a group added to the resource needs an entry here too.
     */
    private static final String FORMULAS = "Me CH3, Et C2H5, Pr C3H7, iPr C3H7, Bu C4H9, iBu C4H9, sBu C4H9, "
            + "tBu C4H9, Cy C6H11, Ph C6H5, Bn C7H7, Tr C19H15, PMB C8H9O, Ac C2H3O, Bz C7H5O, Piv C5H9O, "
            + "Boc C5H9O2, Cbz C8H7O2, Fmoc C15H11O2, Ts C7H7O2S, Ms CH3O2S, Tf CF3O2S, TMS C3H9Si, "
            + "TBS C6H15Si, TIPS C9H21Si, OMe CH3O, OEt C2H5O, OAc C2H3O2, OBn C7H7O, OTs C7H7O3S, "
            + "OTf CF3O3S, CN CN, NO2 NO2, CF3 CF3, CCl3 CCl3, COOH CHO2, CO2Me C2H3O2, CO2Et C3H5O2, "
            + "CHO CHO, CONH2 CH2NO, NH2 H2N, NHMe CH4N, NMe2 C2H6N, NHAc C2H4NO, NHBoc C5H10NO2, "
            + "OH HO, SH HS, SMe CH3S, SO3H HO3S, N3 N3";

    /** Hill formula of the atoms but the attachment points, with implicit hydrogens. */
    private static String formula(Molecule m) {
        // The TreeMap keeps symbols sorted so the elements after C and H come out alphabetically,
        // and attachment-point atoms are left out of the count.
        Map counts = new TreeMap();
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            if (a.getAtno() != MolAtom.RGROUP_ATTACHMENT_POINT) {
                add(counts, MolAtom.symbolOf(a.getAtno()), 1);
                add(counts, "H", a.getImplicitHcount());
            }
        }
        StringBuilder sb = new StringBuilder();
        // C and H lead only when carbon is present; otherwise all symbols, H included, stay
        // alphabetical, so OH gives "HO" and COOH gives "CHO2".
        boolean carbon = counts.containsKey("C");
        String[] first = carbon ? new String[] {"C", "H"} : new String[0];
        for (int i = 0; i < first.length; i++) {
            // Removing C and H keeps the later loop from writing them twice, and append skips H
            // when it was never counted.
            append(sb, first[i], (Integer)counts.remove(first[i]));
        }
        for (Object key : counts.keySet()) {
            append(sb, (String)key, (Integer)counts.get(key));
        }
        return sb.toString();
    }

    private static void add(Map counts, String sym, int n) {
        // Zero counts are skipped, so an atom without implicit hydrogens adds no H key.
        if (n > 0) {
            Integer c = (Integer)counts.get(sym);
            counts.put(sym, Integer.valueOf(((c != null) ? c.intValue() : 0) + n));
        }
    }

    private static void append(StringBuilder sb, String sym, Integer n) {
        if (n != null) {
            // A count of 1 is written without a digit, giving "CH3" rather than "C1H3".
            sb.append(sym).append((n.intValue() > 1) ? n.toString() : "");
        }
    }

    @Test
    public void everyBaseGroupLoadsWithItsNameFormulaAndAttachmentPoint() throws Exception {
        Map expected = new HashMap();
        String[] items = FORMULAS.split(", ");
        for (int i = 0; i < items.length; i++) {
            expected.put(items[i].split(" ")[0], items[i].split(" ")[1]);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(
                AbbrevGroupStorage.class.getResourceAsStream("default.abbrevgroup"), "UTF-8"));
        int lines = 0;
        String line;
        while ((line = in.readLine()) != null) {
            lines++;
            // Each line is imported on its own through the abbrevgroup format.
            Molecule m = new MolImporter(new ByteArrayInputStream(line.getBytes()), "abbrevgroup").read();
            String name = line.split("\t")[0];
            assertEquals(1, m.getSgroupCount());
            Sgroup sg = m.getSgroup(0);
            assertEquals(name, sg.getSubscript());
            // A name missing from the table makes expected.get return null, and the assertion
            // fails.
            assertEquals(name, expected.get(name), formula(m));
            int attachments = 0;
            for (int i = 0; i < m.getAtomCount(); i++) {
                // Each attachment-point atom must have exactly one bond, to a group atom that is
                // also the group's attachment point 1.
                if (m.getAtom(i).getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT) {
                    attachments++;
                    assertEquals(1, m.getAtom(i).getBondCount());
                    assertTrue(sg.hasAtom(m.getAtom(i).getLigand(0)));
                    assertSame(name, m.getAtom(i).getLigand(0), ((SuperatomSgroup) sg).getAttachmentPointAtom(1));
                }
            }
            assertEquals(name, 1, attachments);
        }
        assertEquals(expected.size(), lines);
    }

    @Test
    public void storageFindsGroupsByNameOrOtherNameOnly() throws Exception {
        // User abbreviations are turned off, and prepareLoading, startPreload and joinPreload run
        // in this order before any lookup.
        AbbrevGroupStorage storage = new AbbrevGroupStorage("default.abbrevgroup");
        storage.setUserAbbreviationsAllowed(false);
        storage.prepareLoading();
        storage.startPreload();
        storage.joinPreload();
        assertTrue(storage.getAbbreviationNames().contains("Boc"));
        // "MeO2C" is not a table name, so the name list must include other names as well.
        assertTrue(storage.getAbbreviationNames().contains("MeO2C"));
        assertNull(storage.getAbbrevGroup("Xyz"));
        // Looking up another name returns the group whose subscript is its main name.
        Molecule boc = storage.getAbbrevGroup("BocHN"); // by its other name, laid out in 2D
        assertEquals(2, boc.getDim());
        assertEquals("NHBoc", boc.getSgroup(0).getSubscript());
    }

    @Test
    public void aLeftNameFollowedByARightNameIsFoundByItself() throws Exception {
        // The temporary custom file holds one tab-separated line with leftName and rightName
        // fields, and it is deleted when the JVM exits.
        File f = File.createTempFile("custom", ".abbrevgroup");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write("OPh\t*Oc1ccccc1\tleftName=PhO\trightName=OPh\n".getBytes("UTF-8"));
        out.close();
        AbbrevGroupStorage storage = new AbbrevGroupStorage("default.abbrevgroup");
        storage.addCustomFile(f.getPath());
        storage.setUserAbbreviationsAllowed(false);
        storage.prepareLoading();
        storage.startPreload();
        storage.joinPreload();
        // Looking up the left name alone finds the group whose subscript is "OPh".
        assertEquals("OPh", storage.getAbbrevGroup("PhO").getSgroup(0).getSubscript());
    }
}
