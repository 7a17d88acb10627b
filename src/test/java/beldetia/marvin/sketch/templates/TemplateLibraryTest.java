/*
 * Tests the template library singleton. They cover shipped template sets loaded from resources,
 * the editable My Templates set kept in a dot directory under a temporary home, the property that
 * fills that set, and errors from a set file that cannot be parsed. The library is one shared
 * instance, so it is cleared before and after every test to keep sets and templates from leaking
 * between tests. myTemplatesAfterRestart imitates a restart by clearing the library and adding the
 * My Templates set again, so whatever it returns had to come back from the file.
 */
package beldetia.marvin.sketch.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.formats.MolExporter;
import beldetia.marvin.sketch.swing.modules.TemporaryHome;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class TemplateLibraryTest {

    /** A temporary dot directory. */
    @Rule
    public TemporaryHome home = new TemporaryHome();

    /**
     * The shared singleton; setUp and tearDown clear it around each test.
     */
    private TemplateLibrary library = TemplateLibrary.getInstance();

    @Before
    public void setUp() {
        library.clear();
    }

    @After
    public void tearDown() {
        library.clear();
    }

    private static Molecule ethanol() {
        Molecule m = new Molecule();
        m.add(new MolAtom(6, 0, 0, 0));
        m.add(new MolAtom(6, 1.54, 0, 0));
        m.add(new MolAtom(8, 2.31, 1.33, 0));
        m.add(new MolBond(m.getAtom(0), m.getAtom(1), 1));
        m.add(new MolBond(m.getAtom(1), m.getAtom(2), 1));
        return m;
    }

    private List<Template> myTemplatesAfterRestart() {
        library.clear();
        library.addCustomTemplateSet("My Templates", "marvin.mytemplates", 0);
        return library.getMyTemplates().getTemplates();
    }

    /**
     * Loads the two shipped sets at indexes 0 and 1. Each template must be 2D with every bond 1.54
     * long within 0.001, there must be 24 templates in all, and the name set must be as large as
     * the count, so no long name appears twice.
     */
    @Test
    public void shippedSetsHoldEachTemplateOnceWithBondsOfStandardLength() {
        library.addCustomTemplateSet("Rings", "beldetia/marvin/sketch/templates/rings.mrv", 0);
        library.addCustomTemplateSet("Groups", "beldetia/marvin/sketch/templates/groups.mrv", 1);
        Set<String> names = new HashSet<String>();
        int count = 0;
        for (int s = 0; s < 2; s++) {
            for (Template t : (List<Template>) library.getTemplateSet(s).getTemplates()) {
                count++;
                names.add(t.getLongName());
                Molecule m = t.getMolecule();
                assertEquals(2, m.getDim());
                for (int i = 0; i < m.getBondCount(); i++) {
                    MolBond b = m.getBond(i);
                    assertEquals(t.getLongName(), 1.54,
                            b.getAtom1().getLocation().distance2D(b.getAtom2().getLocation()), 1e-3);
                }
            }
        }
        assertEquals(24, count);
        assertEquals(count, names.size());
        // Template 7 of the Rings set, its eighth, is expected to be Naphthalene.
        assertEquals("Naphthalene", ((Template) library.getTemplateSet(0).getTemplates().get(7)).getLongName());
    }

    /**
     * Adds a molecule to the empty My Templates set and gives it a name and an abbreviation. After
     * resetMyTemplates the file .beldetia/marvin.mytemplates under the temporary home must be
     * non-empty. After a simulated restart the name, abbreviation, three atoms and editable flag
     * must come back, and a removal must persist too.
     */
    @Test
    public void myTemplatesAreKeptInTheDotDirectoryWithTheirNameAndAbbreviation() {
        library.addCustomTemplateSet("My Templates", "marvin.mytemplates", 0);
        assertEquals(0, library.getMyTemplates().getTemplates().size());
        library.addToMyTemplates(ethanol());
        Template t = (Template) library.getMyTemplates().getTemplates().get(0);
        assertTrue(t.isEditable());
        t.setLongName("Ethanol");
        t.setLeftAbbreviation("EtOH");
        library.resetMyTemplates();
        assertTrue(new File(home.getRoot(), ".beldetia/marvin.mytemplates").length() > 0);

        List<Template> back = myTemplatesAfterRestart();
        assertEquals(1, back.size());
        assertEquals("Ethanol", back.get(0).getLongName());
        assertEquals("EtOH", back.get(0).getLeftAbbreviation());
        assertEquals(3, back.get(0).getMolecule().getAtomCount());
        assertTrue(back.get(0).isEditable());

        // The removal must reach the file as well, since the next restart is expected to find no
        // templates.
        library.removeMyTemplate(back.get(0));
        assertEquals(0, myTemplatesAfterRestart().size());
    }

    /**
     * Setting the My Templates property before the set is added must create the set from the MRV
     * text and store it, so one template is found both now and after a restart.
     */
    @Test
    public void myTemplatesPropertyGivenFirstMakesTheSet() throws Exception {
        library.setMyTemplatesProperty(MolExporter.exportToFormat(ethanol(), "mrv"));
        assertEquals(1, library.getMyTemplates().getTemplates().size());
        assertEquals(1, myTemplatesAfterRestart().size());
    }

    /**
     * A template removed after its set was unloaded must still be removed from the file, since the
     * restarted set has to be empty.
     */
    @Test
    public void myTemplatesStayLoadedWhenTheSetIsUnloaded() {
        library.addCustomTemplateSet("My Templates", "marvin.mytemplates", 0);
        library.addToMyTemplates(ethanol());
        Template t = (Template) library.getMyTemplates().getTemplates().get(0);
        library.getMyTemplates().unload();
        library.removeMyTemplate(t);
        assertEquals(0, myTemplatesAfterRestart().size());
    }

    /**
     * The file ends inside molecule B. Every call to getTemplates must throw TemplateIOException
     * with a message ending in the file path, instead of returning molecule A alone.
     */
    @Test
    public void aSetThatCannotBeReadIsReportedNotHalfLoaded() throws Exception {
        File f = home.newFile("broken.mrv");
        FileOutputStream out = new FileOutputStream(f);
        out.write(("<?xml version=\"1.0\"?>\n<cml>\n<molecule title=\"A\"><atomArray>"
                + "<atom id=\"a1\" elementType=\"C\" x2=\"0\" y2=\"0\"/></atomArray></molecule>\n"
                + "<molecule title=\"B\"><atomArray>\n").getBytes("UTF-8"));
        out.close();
        // This set is given as file: followed by the path of the written file, while the shipped
        // sets are given by resource path.
        library.addCustomTemplateSet("Broken", "file:" + f.getPath(), 0);
        TemplateSet ts = library.getTemplateSet(0);
        // Two calls check that a second try fails the same way rather than giving a partly loaded
        // set.
        for (int i = 0; i < 2; i++) {
            try {
                ts.getTemplates();
                fail("read");
            } catch (TemplateIOException e) {
                assertTrue(e.getMessage(), e.getMessage().endsWith(f.getPath()));
            }
        }
    }
}
