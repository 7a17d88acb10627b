/*
 * Checks SMILES, extended SMILES and SMARTS through MolImporter, MolExporter and the query
 * importer of JCSearchUtil. Strings are read, then either exported again and compared as text or
 * inspected atom by atom. Broken input must raise MolFormatException with a message.
 */
package beldetia.marvin.io.formats.smiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.sss.search.MolSearchOptions;
import beldetia.util.JCSearchUtil;

import org.junit.Test;

public class SmilesTest {

    @Test
    public void smilesWithRingsChargesAndIsotopesRoundTrip() throws Exception {
        // Each string is already in the exporter's output form, so export must reproduce it
        // exactly once trailing whitespace is trimmed.
        String[] smiles = {"c1ccccc1C(=O)[O-]", "[13CH3]C1CC[NH2+]CC1", "c1ccc2ccccc2c1", "c1cc[nH]c1",
            "C1CC2CCC1CC2", "OC(=O)C#N.[Na+]"};
        for (int i = 0; i < smiles.length; i++) {
            Molecule m = MolImporter.importMol(smiles[i]);
            assertEquals(smiles[i], MolExporter.exportToFormat(m, "smiles").trim());
        }
        // Text after a space becomes the name. Counting atoms from 0 as 13C, C, C, C, N, the
        // charged nitrogen is atom 4, and six ring bonds plus the methyl bond make 7.
        Molecule m = MolImporter.importMol("[13CH3]C1CC[NH2+]CC1 piperidinium");
        assertEquals("piperidinium", m.getName());
        assertEquals(13, m.getAtom(0).getMassno());
        assertEquals(1, m.getAtom(4).getCharge());
        assertEquals(2, m.getAtom(4).getImplicitHcount());
        assertEquals(7, m.getBondCount());
        Molecule pyrrole = MolImporter.importMol("c1cc[nH]c1");
        assertEquals(MolBond.AROMATIC, pyrrole.getBond(4).getType());
        assertEquals(1, pyrrole.getAtom(3).getImplicitHcount());
    }

    @Test
    public void coordinatesOfExtendedSmilesAreKept() throws Exception {
        // The |(...)| block gives x,y,z per atom with z left empty, so the molecule is
        // two-dimensional. An importer on a stream detects the block and reports cxsmiles.
        Molecule m = MolImporter.importMol("CO |(0.5,1.5,;2.04,1.5,)| methanol");
        assertEquals("cxsmiles", new MolImporter(new java.io.ByteArrayInputStream("CO |(0,0,;1,0,)|".getBytes()))
                .getFormat());
        assertEquals(2, m.getDim());
        assertEquals(2.04, m.getAtom(1).getX(), 1e-9);
        assertEquals("CO |(0.5000,1.5000,;2.0400,1.5000,)| methanol",
                MolExporter.exportToFormat(m, "cxsmiles").trim());
    }

    @Test
    public void brokenSmilesIsRejected() {
        // In order: unclosed ring, unclosed branch, stray parenthesis, unknown element, dangling
        // bond and unclosed bracket.
        String[] broken = {"C1CC", "C(C", "CC)", "C[Xx]", "C=", "c1ccccc1C(=O)[O-"};
        for (int i = 0; i < broken.length; i++) {
            try {
                MolImporter.importMol(broken[i], "smiles");
                fail(broken[i]);
            } catch (MolFormatException ex) {
                assertNotNull(ex.getMessage());
            }
        }
    }

    @Test
    public void smartsQueryBecomesQueryAtomsAndBonds() throws Exception {
        MolSearchOptions options = new MolSearchOptions(2);
        options.setSmartsQuery(true);
        MolImporter mi = JCSearchUtil.getQueryImporter(options, "[C,N;H1]-,=[$(C=O)]c");
        assertEquals("smarts", mi.getFormat());
        Molecule q = mi.read();
        // [C,N;H1] becomes a list of atomic numbers 6 and 7 with H query 1. The unspecified bond
        // between an aliphatic and an aromatic atom reads as single or aromatic.
        MolAtom list = q.getAtom(0);
        assertEquals(MolAtom.LIST, list.getAtno());
        assertArrayEquals(new int[] {6, 7}, list.getList());
        assertEquals(1, list.getQPropAsInt("H"));
        assertTrue(list.isQuery());
        assertEquals("[$(C=O)]", q.getAtom(1).getQuerystr());
        assertEquals(1, q.getAtom(2).getQueryAromaticity());
        assertEquals(MolBond.SINGLE_OR_DOUBLE, q.getBond(0).getType());
        assertEquals(MolBond.SINGLE_OR_AROMATIC, q.getBond(1).getType());

        Molecule not = MolImporter.importMol("[!#6;!#7]", "smarts");
        assertEquals(MolAtom.NOTLIST, not.getAtom(0).getAtno());
        options.setSmartsQuery(false);
        assertEquals("smiles", JCSearchUtil.getQueryImporter(options, "CC").getFormat());
    }
}
