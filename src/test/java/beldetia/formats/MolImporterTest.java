/*
 * Tests MolImporter on molfile, SD file, reaction, MRV and Java-serialized input, mostly by
 * reading inline molfile text or output written by MolExporter. ETHANOLATE and METHANE are the
 * shared inputs, and SD files are built by joining them with '$$$$' separators and an '> <id>'
 * data item. skipRecord, read, seekRecord and the record counts move one cursor through the same
 * input, so the assertions depend on the order of the calls. Parse errors must arrive as
 * MolFormatException, with a message that names the bad line or block.
 */
package beldetia.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.struc.CTransform3D;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.Test;

public class MolImporterTest {

    /** Ethanolate drawn with a wedge, with one data item. */
    static final String ETHANOLATE = "ethanolate\n  test      2D\n\n"
            + "  3  2  0  0  0  0  0  0  0  0999 V2000\n"
            + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    1.5400    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    2.3100    1.3300    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0  0  0  0\n"
            + "  2  3  1  1  0  0  0\n"
            + "M  CHG  1   3  -1\n"
            + "M  END\n";

    private static final String METHANE = "methane\n\n\n"
            + "  1  0  0  0  0  0  0  0  0  0999 V2000\n"
            + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "M  END\n";

    private static ByteArrayInputStream stream(String s) {
        return new ByteArrayInputStream(s.getBytes());
    }

    @Test
    public void readsTwoRecordFileWithCountSkipAndSeek() throws Exception {
        File f = File.createTempFile("two", ".sdf");
        f.deleteOnExit();
        Files.write(f.toPath(), (ETHANOLATE + "> <id>\n1\n\n$$$$\n" + METHANE + "$$$$\n").getBytes());
        MolImporter mi = new MolImporter(f, null);
        // Skipping the first record leaves the cursor on methane and the passed-record count at 1.
        assertTrue(mi.skipRecord());
        assertEquals(1, mi.getRecordCount());
        Molecule m = mi.read();
        assertEquals("methane", m.getName());
        assertEquals(1, m.getAtomCount());
        // Reading past the last record returns null, and after that the importer must know that
        // the file holds 2 records.
        assertNull(mi.read());
        assertTrue(mi.isEndReached());
        assertEquals(2, mi.getRecordCountMax());
        // Seeking back to record 0 rereads the ethanolate, whose 'id' data item becomes a property
        // with value "1".
        mi.seekRecord(0, null);
        m = mi.read();
        assertEquals("ethanolate", m.getName());
        assertEquals("1", m.properties().get("id").toString());
        assertEquals(-1, m.getAtom(2).getCharge());
        // Stereo field 1 of the 2-3 bond line reads back as MolBond.UP combined with bond order 1.
        assertEquals(MolBond.UP | 1, m.getBond(1).getFlags());
        mi.close();
    }

    @Test
    public void recognizesFormatsFromContent() throws Exception {
        // Without a '$$$$' line the text reads as a single molfile. The same molfile followed by
        // '$$$$' counts as an SD file.
        assertEquals("mol", new MolImporter(stream(ETHANOLATE)).getFormat());
        assertEquals("sdf", new MolImporter(stream(METHANE + "$$$$\n")).getFormat());
        String mrv = MolExporter.exportToFormat(MolImporter.importMol(ETHANOLATE), "mrv");
        assertEquals("mrv", new MolImporter(stream(mrv)).getFormat());

        // A Java-serialized Molecule is recognized too. Its format is reported as the class name,
        // and the stream holds exactly one molecule.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(MolImporter.importMol(ETHANOLATE));
        out.close();
        MolImporter mi = new MolImporter(new ByteArrayInputStream(bos.toByteArray()));
        assertEquals("beldetia.struc.Molecule", mi.getFormat());
        assertEquals(3, mi.read().getAtomCount());
        assertNull(mi.read());
    }

    @Test
    public void unknownContentIsRejected() {
        // fail() throws AssertionError, which is an Error, so this catch of Exception does not
        // hide a constructor that wrongly succeeds.
        try {
            new MolImporter(stream("this is not a molecule file\nat all\n"));
            fail();
        } catch (Exception ex) {
            assertTrue(ex instanceof MolFormatException);
        }
    }

    @Test
    public void brokenMolfileNamesTheLine() {
        try {
            MolImporter.importMol(ETHANOLATE.replace("  2  3  1  1", "  2  x  1  1"));
            fail();
        } catch (MolFormatException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith("Line 9:"));
        }
        try {
            // Cutting the text just before the first bond line leaves a counts line that promises
            // 2 bonds with no bond block behind it.
            MolImporter.importMol(ETHANOLATE.substring(0, ETHANOLATE.indexOf("  1  2  1")));
            fail();
        } catch (MolFormatException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("bond block"));
        }
    }

    @Test
    public void reactionFileRoundTrip() throws Exception {
        RxnMolecule rxn = new RxnMolecule();
        rxn.addComponent(MolImporter.importMol(ETHANOLATE), RxnMolecule.REACTANTS);
        rxn.addComponent(MolImporter.importMol(METHANE), RxnMolecule.AGENTS);
        Molecule product = MolImporter.importMol(ETHANOLATE);
        // After the shift the reactant spans x from 0 to 2.31 and the product from 10 to 12.31.
        // The arrow read back must start and end between them.
        product.transform(translation(10));
        rxn.addComponent(product, RxnMolecule.PRODUCTS);
        String text = MolExporter.exportToFormat(rxn, "rxn");
        MolImporter mi = new MolImporter(stream(text));
        assertEquals("rxn", mi.getFormat());
        // readDoc returns the whole document, where the reaction arrow is object 1 and the same
        // instance the reaction refers to.
        MDocument doc = mi.readDoc(null, null);
        RxnMolecule back = (RxnMolecule)doc.getMainMoleculeGraph();
        assertEquals(1, back.getReactantCount());
        assertEquals(1, back.getAgentCount());
        assertEquals(-1, back.getProduct(0).getAtom(2).getCharge());
        assertTrue(back.getReactionArrow() == doc.getObject(1));
        assertTrue(back.getReactionArrow().getPoint(0).getLocation().x > 2.31);
        assertTrue(back.getReactionArrow().getPoint(1).getLocation().x < 10);
        // A plain read of the same text returns the reaction as one RxnMolecule.
        assertEquals(1, ((RxnMolecule)new MolImporter(stream(text)).read()).getProductCount());
    }

    private static CTransform3D translation(double dx) {
        CTransform3D t = new CTransform3D();
        t.setTranslation(dx, 0, 0);
        return t;
    }

    @Test
    public void sdfWriteAndReadKeepAtomsBondsAndData() throws Exception {
        Molecule m = new Molecule();
        MolAtom n = new MolAtom(7, 0, 0, 0);
        n.setCharge(1);
        n.setMassno(15);
        MolAtom c = new MolAtom(6, 1.54, 0, 0);
        c.setRadical(1);
        // The NOTLIST atom type and both list entries must come back unchanged.
        MolAtom list = new MolAtom(MolAtom.NOTLIST, 2, 1, 0);
        list.setList(new int[] {8, 16});
        MolAtom r = new MolAtom(MolAtom.RGROUP, 3, 0, 0);
        r.setRgroup(2);
        MolAtom d = new MolAtom(1, -1, 0, 0);
        // Mass 2 with the 0x1000 bit set must read back as mass number 2 with
        // isSpecIsotopeSymbolPreferred true.
        d.setMassno(2 | 0x1000);
        n.setQProp("s", 2);
        m.add(n);
        m.add(c);
        m.add(list);
        m.add(r);
        m.add(d);
        m.add(new MolBond(n, c, 2 | MolBond.TOPOLOGY_RING));
        m.add(new MolBond(c, list, MolBond.AROMATIC));
        // These flag words carry bits beyond bond type and stereo. The final loop requires each of
        // the four to come back unchanged.
        m.add(new MolBond(list, r, 1 | MolBond.DOWN | (4 << 12)));
        m.add(new MolBond(n, d, 1));
        m.setName("mixed");
        m.setProperty("note", "two\nlines");
        SuperatomSgroup sup = new SuperatomSgroup(m);
        sup.add(c);
        sup.add(list);
        sup.setSubscript("Xy");
        m.addSgroup(sup, true);
        DataSgroup data = new DataSgroup(m);
        data.add(n);
        data.setFieldName("comment");
        String longText = "a data value longer than one molfile line, so that it needs continuation lines";
        data.setData(longText);
        m.addSgroup(data, true);
        // Makes the data group a child of the superatom group, a link the reader must restore.
        sup.addChildSgroup(data);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        MolExporter ex = new MolExporter(bos, "sdf");
        ex.write(m);
        // Writing the molecule twice lets the test check the record count: it reads one record,
        // skips one, and then skipRecord returns false.
        ex.write(m);
        ex.close();
        MolImporter mi = new MolImporter(new ByteArrayInputStream(bos.toByteArray()));
        assertEquals("sdf", mi.getFormat());
        Molecule back = mi.read();
        assertTrue(mi.skipRecord());
        assertFalse(mi.skipRecord());

        assertEquals("mixed", back.getName());
        assertEquals("two\nlines", back.properties().get("note").toString());
        assertEquals(5, back.getAtomCount());
        assertEquals(1, back.getAtom(0).getCharge());
        assertEquals(15, back.getAtom(0).getMassno());
        assertEquals(2, back.getAtom(0).getQPropAsInt("s"));
        assertEquals(1, back.getAtom(1).getRadical());
        assertEquals(MolAtom.NOTLIST, back.getAtom(2).getAtno());
        assertEquals(16, back.getAtom(2).getList()[1]);
        assertEquals(2, back.getAtom(3).getRgroup());
        assertTrue(back.getAtom(4).isSpecIsotopeSymbolPreferred());
        assertEquals(2, back.getAtom(4).getMassno());
        for (int i = 0; i < 4; i++) {
            // Both the flags and each bond's first atom index must match, so bonds are neither
            // reordered nor reversed.
            assertEquals(m.getBond(i).getFlags(), back.getBond(i).getFlags());
            assertEquals(m.indexOf(m.getBond(i).getAtom1()), back.indexOf(back.getBond(i).getAtom1()));
        }
        assertEquals(2, back.getSgroupCount());
        SuperatomSgroup backSup = (SuperatomSgroup)back.getSgroup(0);
        assertEquals("Xy", backSup.getSubscript());
        assertEquals(0, backSup.getXState()); // expanded, as written
        assertTrue(backSup.hasAtom(back.getAtom(2)));
        DataSgroup backData = (DataSgroup)back.getSgroup(1);
        // The long value must be joined back exactly, after being split over several molfile
        // lines.
        assertEquals(longText, backData.getData());
        assertEquals("comment", backData.getFieldName());
        assertTrue(backData.getParentSgroup() == backSup);
    }
}
