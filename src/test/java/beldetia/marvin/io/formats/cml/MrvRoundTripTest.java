/*
 * Round-trip tests for the MRV format. Each test builds structures in memory, exports them with
 * MolExporter and reads the text back with MolImporter or MRecordImporter. A second export must
 * give the identical string, and chosen atoms, bonds, S-groups, properties and graphics must keep
 * their values. The helpers chain and document supply fresh molecules for every test, so no test
 * shares state with another. The last two tests also check the errors raised by malformed text and
 * by a property holding a java.io.File.
 */
package beldetia.marvin.io.formats.cml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordImporter;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MElectronContainer;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.prop.MDoubleArrayProp;
import beldetia.struc.prop.MHashProp;
import beldetia.struc.prop.MIntegerProp;
import beldetia.struc.prop.MMoleculeProp;
import beldetia.struc.prop.MStringProp;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

public class MrvRoundTripTest {

    /**
     * Builds an n-atom carbon chain with one single bond from each atom to the one before it. x
     * grows by 1.54 per atom and y alternates 0 and 0.77, so for n = 3 the atoms sit at (0,0),
     * (1.54,0.77) and (3.08,0). Atom i is the i-th one added, which is what lets getAtom(i - 1)
     * find the previous atom; n of 0 gives an empty molecule that still has a name.
     */
    private static Molecule chain(String name, int n) {
        Molecule m = new Molecule();
        for (int i = 0; i < n; i++) {
            m.add(new MolAtom(6, 1.54 * i, (i % 2) * 0.77, 0));
            // The first atom has nothing to bond to, so an n-atom chain gets n - 1 bonds, numbered
            // 0 to n - 2.
            if (i > 0) {
                m.add(new MolBond(m.getAtom(i - 1), m.getAtom(i), 1));
            }
        }
        m.setName(name);
        return m;
    }

    /**
     * Builds one document that exercises many features together: changed element, charge, mass
     * number, radical, map and electron property on a four-atom chain, an atom list, several bond
     * flag combinations, a superatom and a data S-group, five property types, and three graphic
     * objects.
     */
    private static MDocument document() {
        Molecule m = chain("doc", 4);
        m.getAtom(0).setAtno(7);
        m.getAtom(0).setCharge(1);
        m.getAtom(1).setMassno(13);
        m.getAtom(2).setRadical(10);
        m.getAtom(2).setAtomMap(3);
        m.getAtom(3).setAtno(8);
        m.getAtom(3).setElectronProp(2);
        // The list atom becomes atom 4, and its bond to atom 0 becomes bond 3 after the chain's
        // bonds 0 to 2; the test reads both back by those indexes.
        MolAtom list = new MolAtom(MolAtom.LIST, 0, 1.5, 0);
        list.setList(new int[] {9, 17});
        m.add(list);
        m.add(new MolBond(m.getAtom(0), list, 2 | MolBond.CIS));
        // Bond order and style bits are given together in one flag value, and each read-back bond
        // is compared with exactly the same combination.
        m.getBond(1).setFlags(MolBond.AROMATIC | MolBond.BOLD);
        m.getBond(2).setFlags(1 | MolBond.DOWN);

        SuperatomSgroup sup = new SuperatomSgroup(m);
        sup.add(m.getAtom(2));
        sup.add(m.getAtom(3));
        sup.setSubscript("EtO");
        m.addSgroup(sup, true);
        DataSgroup data = new DataSgroup(m);
        data.add(m.getAtom(0));
        data.setFieldName("pKa");
        data.setData("9.2");
        data.setUnits("log");
        m.addSgroup(data, true);

        // The ampersand and less-than sign must be escaped in XML and must come back unchanged.
        m.setProperty("comment", "a & b < c");
        m.properties().set("count", new MIntegerProp(7));
        m.properties().set("shifts", new MDoubleArrayProp(new double[] {1.5, -2.25}));
        MHashProp hash = new MHashProp();
        hash.put("solvent", new MStringProp("water"));
        m.properties().set("conditions", hash);
        m.properties().set("reagent", new MMoleculeProp(chain("reagent", 2)));
        // The molecule is object 0 of the document, so the text box, arrow and electron container
        // added next are read back as objects 1 to 3.
        MDocument doc = new MDocument(m);
        MTextBox text = new MTextBox(new MPoint(0, 3, 0), new MPoint(4, 2, 0));
        // The embedded newline must survive the XML round trip inside the text attribute.
        text.setAttribute("text", "line 1\nline 2");
        doc.addObject(text);
        doc.addObject(new MRArrow(new MPoint(5, 0, 0), new MPoint(8, 0, 0)));
        doc.addObject(new MElectronContainer(new MolAtom[] {m.getAtom(3)}));
        return doc;
    }

    @Test
    public void documentWrittenAndReadBackIsEqual() throws Exception {
        // Exporting, importing and exporting again must give equal strings, which shows that
        // reading loses or changes nothing the writer emits; single values are checked after that.
        String mrv = MolExporter.exportToFormat(document(), "mrv");
        MDocument back = MolImporter.importDoc(mrv.getBytes("UTF-8"));
        assertEquals(mrv, MolExporter.exportToFormat(back, "mrv"));

        Molecule m = back.getPrimaryMolecule();
        assertEquals("doc", m.getName());
        assertEquals(5, m.getAtomCount());
        assertEquals(1, m.getAtom(0).getCharge());
        assertEquals(13, m.getAtom(1).getMassno());
        assertEquals(10, m.getAtom(2).getRadical());
        assertEquals(2, m.getAtom(3).getElectronProp());
        // Index 1 of the element list {9, 17} set on the list atom.
        assertEquals(17, m.getAtom(4).getList()[1]);
        assertEquals(MolBond.AROMATIC | MolBond.BOLD, m.getBond(1).getFlags());
        assertEquals(1 | MolBond.DOWN, m.getBond(2).getFlags());
        assertEquals(2 | MolBond.CIS, m.getBond(3).getFlags());
        assertEquals(2, m.getSgroupCount());
        Sgroup sup = m.getSgroup(0);
        assertTrue(sup instanceof SuperatomSgroup);
        assertEquals("EtO", sup.getSubscript());
        // The superatom was built from atoms 2 and 3; membership of atom 3 is checked on the
        // read-back molecule.
        assertTrue(sup.hasAtom(m.getAtom(3)));
        assertEquals("9.2", ((DataSgroup)m.getSgroup(1)).getData());
        assertEquals("a & b < c", m.properties().get("comment").toString());
        assertEquals(Integer.valueOf(7), m.properties().get("count").getPropValue());
        assertEquals(-2.25, ((double[])m.properties().get("shifts").getPropValue())[1], 0);
        assertEquals("water", ((MHashProp)m.properties().get("conditions")).get("solvent").toString());
        assertEquals(2, ((MMoleculeProp)m.properties().get("reagent")).getMolecule().getAtomCount());
        // One molecule plus three graphic objects.
        assertEquals(4, back.getObjectCount());
        assertEquals("line 1\nline 2", ((MTextBox)back.getObject(1)).getText());
        assertEquals(8, ((MRArrow)back.getObject(2)).getPoint(1).getLocation().x, 0);
        // The electron container's first point must be tied to atom 3 of the read-back molecule,
        // so links from graphics to atoms are restored on import.
        assertTrue(back.getObject(3).getPoint(0).containsAtom(m.getAtom(3)));
    }

    /**
     * Covers a reaction with one reactant, agent and product plus a reaction arrow, then an
     * R-group query whose root carries an R-atom with two members and a logic range.
     */
    @Test
    public void reactionsAndRgroupQueriesRoundTrip() throws Exception {
        RxnMolecule rxn = new RxnMolecule();
        rxn.addComponent(chain("ethane", 2), RxnMolecule.REACTANTS);
        rxn.addComponent(chain("catalyst", 1), RxnMolecule.AGENTS);
        rxn.addComponent(chain("propane", 3), RxnMolecule.PRODUCTS);
        MDocument doc = new MDocument(rxn);
        MRArrow arrow = new MRArrow(new MPoint(3, 0, 0), new MPoint(5, 0, 0));
        doc.addObject(arrow);
        // The arrow is both a document object and the reaction's arrow, and after import both
        // roles must again be held by one object.
        rxn.setReactionArrow(arrow);
        String mrv = MolExporter.exportToFormat(doc, "mrv");
        MDocument back = MolImporter.importDoc(mrv.getBytes("UTF-8"));
        assertEquals(mrv, MolExporter.exportToFormat(back, "mrv"));
        RxnMolecule r = (RxnMolecule)back.getMainMoleculeGraph();
        assertEquals(3, r.getProduct(0).getAtomCount());
        assertEquals(1, r.getAgentCount());
        // Reference comparison: the reaction's arrow must be the document's object 1 itself, not
        // an equal copy.
        assertTrue(r.getReactionArrow() == back.getObject(1));

        RgMolecule rg = new RgMolecule();
        Molecule root = chain("root", 2);
        // The R-atom becomes root atom 2 after the two chain atoms, which is the index read back
        // below.
        MolAtom ratom = new MolAtom(MolAtom.RGROUP, 3, 0, 0);
        ratom.setRgroup(1);
        root.add(ratom);
        root.add(new MolBond(root.getAtom(1), ratom, 1));
        rg.setRoot(root);
        rg.addRgroup(1, chain("methyl", 1));
        rg.addRgroup(1, chain("ethyl", 2));
        rg.setRLogicRange(0, ">0");
        mrv = MolExporter.exportToFormat(rg, "mrv");
        Molecule q = MolImporter.importDoc(mrv.getBytes("UTF-8")).getPrimaryMolecule();
        assertEquals(mrv, MolExporter.exportToFormat(q, "mrv"));
        assertEquals(2, ((RgMolecule)q).getRgroupMemberCount(0));
        assertEquals(1, ((RgMolecule)q).getRoot().getAtom(2).getRgroup());
    }

    @Test
    public void templatesSavedAsMrvAreReadRecordByRecord() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        MolExporter ex = new MolExporter(bos, "mrv");
        ex.write(chain("propane", 3));
        ex.write(chain("pentane", 5));
        // Closing the exporter finishes the output before the bytes in bos are taken.
        ex.close();
        MRecordImporter imp = new MRecordImporter(
                new MolInputStream(new ByteArrayInputStream(bos.toByteArray()), null, null, null), "Xsg,S");
        assertEquals("propane", imp.readDoc().getPrimaryMolecule().getName());
        // Each readDoc moves on to the next record, so this call yields the five-atom pentane.
        assertEquals(5, imp.readDoc().getPrimaryMolecule().getAtomCount());
        assertNull(imp.readDoc());
        try {
            new MRecordImporter(new MolInputStream(new ByteArrayInputStream("garbage".getBytes()), "mrv"), null)
                    .readDoc();
            fail();
        } catch (MolFormatException bad) {
            assertTrue(bad.getMessage().startsWith("Line 1:"));
        }
    }

    /**
     * Properties set as plain objects: a Point reads back as an equal Point, a hand-edited float
     * array reads back with its values as text, and a File makes the import fail.
     */
    @Test
    public void propertiesOfOtherTypesAreReadAndUnsafeObjectsRefused() throws Exception {
        Molecule m = chain("props", 2);
        m.setPropertyObject("where", new Point(3, 4));
        String mrv = MolExporter.exportToFormat(m, "mrv");
        assertEquals(new Point(3, 4), MolImporter.importMol(mrv).properties().get("where").getPropValue());

        m.setPropertyObject("where", "x");
        // A string property is exported as the scalar element searched for here. It is swapped for
        // a two-value float array so the importer reads a property type the exporter did not write
        // for this molecule.
        mrv = MolExporter.exportToFormat(m, "mrv").replace("<scalar dataType=\"xsd:string\">x</scalar>",
                "<array dataType=\"xsd:float\" size=\"2\">1.5 2.5</array>");
        assertEquals("1.5 2.5", MolImporter.importMol(mrv).properties().get("where").toString());

        m.setPropertyObject("where", new File("props.mrv"));
        try {
            // The import must fail on the File property with a MolFormatException whose message
            // names the class.
            MolImporter.importMol(MolExporter.exportToFormat(m, "mrv"));
            fail();
        } catch (MolFormatException refused) {
            assertTrue(refused.getMessage().contains("java.io.File"));
        }
    }
}
