/*
 * Builds real sketch panels and checks them against the XML that configures their GUI module. It
 * checks the action ids and menus from those files, typed element symbols and abbreviations, the
 * undo limit and the selected state of tool and display actions. It also covers change events,
 * zoom, the help menu, and the customization that one panel's exit writes to the temporary home
 * for the next panel to read. Each test makes its own panel; newPanel applies parameters before
 * init, which is the order the panel needs.
 */
package beldetia.marvin.sketch.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.AtomPO;
import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.MoleculeSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.modules.DialogDriver;
import beldetia.marvin.sketch.swing.modules.TemporaryHome;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.shortcut.KeyboardShortcut;
import beldetia.marvin.uif.util.swing.NullAction;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The sketch panel as the launcher builds it: its GUI module reads
 * SketchPanel.xml and SketchPanelActions.xml. The panel's key bindings need
 * a display; run under xvfb-run (the tests are skipped without one). The
 * user's dot directory is a temporary folder.
 */
public class SketchPanelTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Before
    public void setUp() {
        // Without a display every test here is skipped rather than failed.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    }

    /** A panel with the single bond tool and the parameters given as name, value pairs. */
    private static SketchPanel newPanel(String... parameters) {
        // The caller's name, value pairs are set after the two defaults and before init. An odd
        // count of arguments throws ArrayIndexOutOfBoundsException at parameters[i + 1].
        SketchPanel panel = new SketchPanel(null, new UserSettings());
        panel.setParameter("defaultTool", "singleBond");
        panel.setParameter("bgloadEnabled", "false");
        for (int i = 0; i < parameters.length; i += 2) {
            panel.setParameter(parameters[i], parameters[i + 1]);
        }
        panel.init();
        return panel;
    }

    /**
     * Reads the resource from SketchPanel's package. A missing resource gives a null stream, which
     * parse rejects with IllegalArgumentException.
     */
    private static Document xml(String name) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(SketchPanel.class.getResourceAsStream(name));
    }

    /** The ids of SketchPanelActions.xml, enumerated values included. */
    private static List<String> actionIds() throws Exception {
        List<String> ids = new ArrayList<String>();
        // Every action contributes its own id once if it has no value elements, otherwise one id
        // per value. getElementsByTagName matches values at any depth below the action, not only
        // direct children.
        NodeList actions = xml("SketchPanelActions.xml").getElementsByTagName("action");
        for (int i = 0; i < actions.getLength(); i++) {
            Element a = (Element) actions.item(i);
            NodeList values = a.getElementsByTagName("value");
            for (int j = 0; j < values.getLength(); j++) {
                String v = ((Element) values.item(j)).getAttribute("id");
                String id = a.getAttribute("id");
                // A "{0}" in the id is replaced by the value's id; otherwise the value is appended
                // after a dot. For example, id "x{0}" with value "y" gives "xy", and id "x" with
                // value "y" gives "x.y".
                ids.add(id.contains("{0}") ? id.replace("{0}", v) : id + "." + v);
            }
            if (values.getLength() == 0) {
                ids.add(a.getAttribute("id"));
            }
        }
        return ids;
    }

    @Test
    public void everyConfiguredActionIsMade() throws Exception {
        SketchPanel panel = newPanel();
        List<String> ids = actionIds();
        // Guards against a parse that finds no actions, which would make the loop below pass with
        // nothing checked.
        assertTrue(ids.contains("lassoSelectMode"));
        for (String id : ids) {
            Action a = panel.getGUIModule().getActions().getAction(id);
            assertNotNull(id, a);
            // Each id must resolve to a real action, not a NullAction.
            assertFalse(id, a instanceof NullAction);
        }
    }

    @Test
    public void menuBarHasTheConfiguredMenus() throws Exception {
        JMenuBar bar = newPanel().getGUIModule().getMenuBar();
        // Only the first menubar element is read. Its child nodes include whitespace text, which
        // the Element test below skips.
        NodeList menus = ((Element) xml("SketchPanel.xml").getElementsByTagName("menubar").item(0))
            .getChildNodes();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < menus.getLength(); i++) {
            if (menus.item(i) instanceof Element) {
                // The menu text carries the configured name without its "&", so the "&" is dropped
                // before comparing.
                names.add(((Element) menus.item(i)).getAttribute("name").replace("&", ""));
            }
        }
        // Count and order must both match: menu i has the name of the i-th configured menu.
        assertEquals(names.size(), bar.getMenuCount());
        for (int i = 0; i < names.size(); i++) {
            assertEquals(names.get(i), bar.getMenu(i).getText());
        }
    }

    @Test
    public void typedSymbolPicksTheElementTool() {
        SketchPanel panel = newPanel();
        // A typed symbol must switch the editor to an atom mode for that element; "N" must give
        // atomic number 7.
        DialogDriver.type(panel.getCanvas(), "N");
        assertTrue(panel.getEditor().getSketchMode() instanceof AtomSM);
        assertEquals(7, ((AtomSM) panel.getEditor().getSketchMode()).getAtom().getAtno());
    }

    @Test
    public void theUndoParameterGivesThatManyUndoSteps() {
        SketchPanel panel = newPanel("undo", "2");
        // Four historized placements with an undo limit of 2. Each carbon sits 3 units further
        // along x (0, 3, 6, 9), so the fragments do not overlap.
        for (int i = 0; i < 4; i++) {
            Molecule m = new Molecule();
            m.add(new MolAtom(6, 3 * i, 0, 0));
            panel.getEditor().placeFragment(m, null);
            panel.getEditor().historize();
        }
        int steps = 0;
        // undo() returns false once no step is left, so the loop counts exactly the steps kept.
        while (panel.getEditor().undo()) {
            steps++;
        }
        assertEquals(2, steps);
    }

    @Test
    public void typedAbbreviationPicksItsGroupAndAnUnknownOneNothing() throws Exception {
        // This panel is built without bgloadEnabled=false. The test waits up to 20 seconds for the
        // ABBREVGROUP change event before typing, and fails if the wait times out.
        final CountDownLatch loaded = new CountDownLatch(1);
        SketchPanel panel = new SketchPanel(null, new UserSettings());
        panel.addSketchChangeListener(new SketchChangeListener() {
            public void stateChanged(SketchChangeEvent e) {
                if (e.getType() == SketchChangeEvent.ABBREVGROUP) {
                    loaded.countDown();
                }
            }
        });
        panel.init();
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        SketchMode selection = panel.getEditor().getSketchMode();
        DialogDriver.type(panel.getCanvas(), "Qq");
        // An unknown abbreviation must leave the very same mode object in place.
        assertSame(selection, panel.getEditor().getSketchMode());
        DialogDriver.type(panel.getCanvas(), "ph");
        Molecule group = ((MoleculeSM) panel.getEditor().getSketchMode()).getMol();
        assertEquals("Ph", group.getSgroup(0).getSubscript());

        // put on the end of an ethane, COOH replaces it with its atoms, bonded by its carbon
        DialogDriver.type(panel.getCanvas(), "cooh");
        MoleculeSM cooh = (MoleculeSM) panel.getEditor().getSketchMode();
        Molecule ethane = new Molecule();
        ethane.add(new MolAtom(6, 0, 0, 0));
        ethane.add(new MolAtom(6, 1.54, 0, 0));
        ethane.add(new MolBond(ethane.getAtom(0), ethane.getAtom(1), 1));
        panel.getEditor().placeFragment(ethane, null);
        MolAtom end = panel.getMol().getAtom(1);
        // Simulates a click on the end atom of the placed ethane. The pointed object is set and
        // the mode moved to the atom's location before the button press.
        panel.getEditor().setPointedObject(new AtomPO(end));
        cooh.moveTo(end.getLocation());
        cooh.buttonDown(false, 0);
        // The check works on a clone, so expanding the groups does not alter the drawing in the
        // panel.
        Molecule acid = panel.getMol().cloneMolecule();
        assertEquals(1, acid.getSgroupCount());
        acid.expandSgroups();
        acid.valenceCheck();
        // After expansion and the valence check the acid has 4 heavy atoms: the remaining ethane
        // carbon and the three atoms of the group.
        assertEquals(4, acid.getAtomCount());
        MolAtom methyl = null;
        for (MolAtom a : acid.getAtomArray()) {
            // Keeps the last atom with three implicit hydrogens; its only ligand must be carbon,
            // the group's attaching atom.
            methyl = a.getImplicitHcount() == 3 ? a : methyl;
        }
        assertEquals(6, methyl.getLigand(0).getAtno());
    }

    @Test
    public void toolActionIsSelectedWhileItsModeIsOn() {
        SketchPanel panel = newPanel();
        Action single = panel.getGUIModule().getActions().getAction("singleBond");
        Action chain = panel.getGUIModule().getActions().getAction("chain");
        // singleBond starts selected because newPanel sets it as the default tool.
        assertTrue(AbstractExtendedAction.isSelected(single));
        chain.actionPerformed(new ActionEvent(panel, 0, "chain"));
        assertTrue(AbstractExtendedAction.isSelected(chain));
        // Choosing the chain tool must clear the selected state of the single bond action, so only
        // one tool shows as selected.
        assertFalse(AbstractExtendedAction.isSelected(single));
    }

    @Test
    public void displayOptionActionsFollowThePanel() {
        SketchPanel panel = newPanel();
        Action sticks = panel.getGUIModule().getActions().getAction("sticks");
        Action wireframe = panel.getGUIModule().getActions().getAction("wireframe");
        Action implicitH = panel.getGUIModule().getActions().getAction("implicitHAll");
        sticks.actionPerformed(new ActionEvent(panel, 0, "sticks"));
        // The action must set the panel's rendering and be selected while wireframe is not.
        // Setting rendering 4 through the panel must then disable the implicit-H action.
        assertEquals("sticks", panel.getRendering());
        assertTrue(AbstractExtendedAction.isSelected(sticks));
        assertFalse(AbstractExtendedAction.isSelected(wireframe));
        panel.doSetRendering(4);
        assertFalse(implicitH.isEnabled());
    }

    @Test
    public void carbonVisibilityParameterEnablesImplicitHOnAllAtoms() {
        SketchPanel panel = new SketchPanel(null, new UserSettings());
        panel.setParameter("bgloadEnabled", "false");
        panel.setParameter("sketchCarbonVisibility", "true");
        panel.init();
        // The parameter value "true" reads back as "on", and the implicit-H action is enabled only
        // while carbons are visible.
        assertEquals("on", panel.getCarbonVisibility());
        assertTrue(panel.getGUIModule().getActions().getAction("implicitHAll").isEnabled());
        panel.setCarbonVisibility("false");
        assertFalse(panel.getGUIModule().getActions().getAction("implicitHAll").isEnabled());
    }

    @Test
    public void zoomOutShrinksTheScale() {
        SketchPanel panel = newPanel();
        Action zoomOut = panel.getGUIModule().getActions().getAction("zoomOut");
        double scale = panel.getScale();
        zoomOut.actionPerformed(new ActionEvent(panel, 0, "zoomOut"));
        // Zoom out multiplies the scale by 0.75; a starting scale of 1.0 becomes 0.75. The
        // tolerance absorbs rounding.
        assertEquals(0.75 * scale, panel.getScale(), 1e-9);
    }

    @Test
    public void changeListenersHearOfEdits() {
        SketchPanel panel = newPanel();
        final List<Integer> types = new ArrayList<Integer>();
        panel.addSketchChangeListener(new SketchChangeListener() {
            public void stateChanged(SketchChangeEvent e) {
                types.add(e.getType());
            }
        });
        panel.getMol().add(new MolAtom(6));
        // historize must raise a GLOBAL event. Invoking the chain action with a null event must
        // raise a SKETCH_MODE event.
        panel.getEditor().historize();
        assertTrue(types.contains(SketchChangeEvent.GLOBAL));
        panel.getGUIModule().getActions().getAction("chain").actionPerformed(null);
        assertTrue(types.contains(SketchChangeEvent.SKETCH_MODE));
    }

    @Test
    public void customizationIsReadBackByTheNextPanel() throws Exception {
        SketchPanel first = newPanel();
        ItemGroup general = first.getGUIModule().getGUIRegistry().getToolBar("general");
        // Two customizations are made: zoomOut leaves the general toolbar and Ctrl+K is bound to
        // chain. exit() must then write customization.xml under the temporary home.
        general.remove(general.getItem("zoomOut"));
        first.getGUIModule().getShortcutManager().getActiveShortcutScheme().setShortcut("chain",
            new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK)));
        first.exit();
        assertTrue(new File(home.getRoot(), ".beldetia/1.0/customization.xml").isFile());

        SketchPanel next = newPanel();
        assertNull(next.getGUIModule().getGUIRegistry().getToolBar("general").getItem("zoomOut"));
        // The second panel must come up with both changes read back: no zoomOut item, and exactly
        // one shortcut for chain.
        assertEquals(1, next.getGUIModule().getShortcutManager().getActiveShortcutScheme()
            .getShortcuts("chain").length);
    }

    @Test
    public void helpMenuHasItsEntries() {
        JMenu help = new JMenu();
        newPanel().makeHelpMenu(help, false, null);
        // Only the even positions 0, 2 and 4 are checked; the items in between are not.
        assertEquals("Help Contents...", help.getItem(0).getText());
        assertEquals("Licences...", help.getItem(2).getText());
        assertEquals("About...", help.getItem(4).getText());
    }

    @Test
    public void customizationIsNotReadWhenDisabled() throws Exception {
        SketchPanel first = newPanel();
        ItemGroup general = first.getGUIModule().getGUIRegistry().getToolBar("general");
        general.remove(general.getItem("zoomOut"));
        first.exit();

        SketchPanel next = new SketchPanel(null, new UserSettings());
        next.setParameter("defaultTool", "singleBond");
        // With customizationEnabled=false the customization saved by the first panel is ignored,
        // so the default zoomOut item is present.
        next.setParameter("customizationEnabled", "false");
        next.init();
        assertNotNull(next.getGUIModule().getGUIRegistry().getToolBar("general").getItem("zoomOut"));
    }
}
