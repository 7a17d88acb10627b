/*
 * Drives the plugin manager behind the Tools menu, which reads tool files into a sorted list of
 * entries and answers every query through callback(name, argument). Running an entry shows a modal
 * options dialog and then a result table. Panel is a minimal molecule panel that names the tool
 * file and collects reported errors. The GUI tests use real Swing windows on the event thread,
 * wait for dialogs by polling, and are skipped when headless. tearDown disposes every window so
 * dialogs do not carry over into the next test.
 */
package beldetia.marvin.plugin;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.gui.OptionsPane;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.TemporaryHome;
import beldetia.marvin.util.ErrorDisplay;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The Tools menu of calculation plugins: the menu read from the tool files,
 * a run with its options dialog and display, parameter values kept, and a
 * plugin class that cannot be loaded.
 */
public class PluginTest {

    /**
     * A tool file on the test class path with three entries, one of which names a class that
     * cannot be loaded.
     */
    private static final String TOOLS = "beldetia/marvin/plugin/tools.properties";

    /**
     * Gives each test its own home directory; saved plugin parameters are written beneath it.
     */
    @Rule
    public TemporaryHome home = new TemporaryHome();

    /** A molecule panel whose errors are collected. */
    static class Panel extends MolPanel {
        final List<Throwable> errors = new ArrayList<Throwable>();

        Panel(String toolfiles) {
            super(null, null);
            // A null tool file falls back to the default one, which lists only Elemental Analysis.
            // The replaced error display lets tests assert on what was reported.
            setParameter("toolfiles", toolfiles);
            errorDisplay = new ErrorDisplay() {
                @Override
                public void error(String message, Throwable t) {
                    errors.add(t);
                }
            };
        }

        /**
         * Left empty, as the tests need only the parameters and the error display.
         */
        public void init() {
        }

        protected void molInit() {
        }
    }

    @After
    public void tearDown() throws Exception {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    private static PluginManager manager(Panel panel) {
        PluginManager pm = new PluginManager();
        // The init callback binds the manager to the panel and must return the manager itself.
        assertSame(pm, pm.callback("init", panel));
        return pm;
    }

    /** Ethanol, drawn without its hydrogens. */
    private static Molecule ethanol() {
        Molecule m = new Molecule();
        m.add(new MolAtom(6, 0, 0, 0));
        m.add(new MolAtom(6, 1.54, 0, 0));
        m.add(new MolAtom(8, 2.31, 1.33, 0));
        m.add(new MolBond(m.getAtom(0), m.getAtom(1)));
        m.add(new MolBond(m.getAtom(1), m.getAtom(2)));
        return m;
    }

    @Test
    public void menuListsThePluginsOfTheDefaultToolFile() {
        PluginManager pm = manager(new Panel(null));
        // The index callbacks take the entry number. The mnemonic comes back as a Character, so
        // 'E' is compared boxed.
        assertEquals(1, pm.callback("getCount", null));
        assertEquals("Elemental Analysis", pm.callback("getMenu", 0));
        assertEquals("Elemental Analysis", pm.callback("getKey", 0));
        assertEquals('E', pm.callback("getMnemonic", 0));
    }

    @Test
    public void toolFileFieldsAndDuplicateMenus() {
        PluginManager pm = manager(new Panel(TOOLS));
        assertEquals(3, pm.callback("getCount", null));
        // sorted by key, then repeated menu texts numbered
        assertEquals("Elemental Analysis", pm.callback("getKey", 0));
        assertEquals("Missing Plugin", pm.callback("getKey", 1));
        assertEquals("Elemental Analysis 1", pm.callback("getKey", 2));
        // Entry 1 carries group Tests with mnemonic T and has its separator flag set; entry 0 does
        // not.
        assertEquals("Tests", pm.callback("getGroup", 1));
        assertEquals('T', pm.callback("getGroupMnemonic", 1));
        assertEquals(Boolean.TRUE, pm.callback("getSeparator", 1));
        assertEquals(Boolean.FALSE, pm.callback("getSeparator", 0));
    }

    @Test
    public void lineWithTooManyFieldsIsReported() {
        Properties props = new Properties();
        // Nine commas give ten fields, one too many, so load must throw a message beginning Too
        // many fields.
        props.setProperty("bad", ",a,,b,c,d,e,f,g,h");
        try {
            new PluginFactory().load(props);
            fail();
        } catch (PluginException e) {
            assertTrue(e.getMessage().startsWith("Too many fields"));
        }
    }

    @Test
    public void unloadablePluginClassIsReported() {
        Panel panel = new Panel(TOOLS);
        PluginManager pm = manager(panel);
        // Running the entry whose class is missing still returns TRUE and reports one
        // PluginException wrapping a ClassNotFoundException. An unknown key returns null, and the
        // failed entry stays among the 3.
        assertEquals(Boolean.TRUE, pm.callback("Missing Plugin", ethanol()));
        assertEquals(1, panel.errors.size());
        PluginException e = (PluginException) panel.errors.get(0);
        assertEquals("Could not load plugin class: beldetia.stubs.plugin.NoSuchPlugin", e.getMessage());
        assertTrue(e.getException() instanceof ClassNotFoundException);
        assertNull(pm.callback("No Such Key", ethanol()));
        assertEquals(3, pm.callback("getCount", null));
    }

    @Test
    public void pluginClassFromJarManifest() throws Exception {
        // a jar in the resource path whose manifest names the plugin class
        File jar = new File(PluginTest.class.getResource("/").toURI().resolve("plugintest.jar"));
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().putValue("Plugin-Class", "beldetia.stubs.plugin.ElementalAnalysisPlugin");
        // The jar holds only a manifest whose Plugin-Class attribute names the class. The tool
        // line leaves the class field empty and names the jar instead.
        new JarOutputStream(new FileOutputStream(jar), mf).close();
        Properties props = new Properties();
        props.setProperty("fromJar", ",,plugintest.jar,From Jar");
        PluginFactory factory = new PluginFactory();
        factory.load(props);
        // From the manifest alone the factory yields both the plugin and its display for entry 0.
        assertEquals("beldetia.stubs.plugin.ElementalAnalysisPlugin", factory.getPlugin(0).getClass().getName());
        assertEquals("beldetia.stubs.plugin.ElementalAnalysisPluginDisplay", factory.getDisplay(0).getClass().getName());
    }

    /**
     * Depth-first, in child order, returning the first match; a matching container is returned
     * without searching inside it.
     */
    private static Component find(Container c, Predicate<Component> p) {
        for (Component child : c.getComponents()) {
            Component found = p.test(child) ? child
                : child instanceof Container ? find((Container) child, p) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T find(Container c, Class<T> type) {
        return type.cast(find(c, type::isInstance));
    }

    private static AbstractButton button(Container c, String text) {
        return (AbstractButton) find(c, b -> b instanceof AbstractButton && text.equals(((AbstractButton) b).getText()));
    }

    /** Waits for a showing dialog of the type that holds a component of the given class. */
    private static <T extends Window> T showing(Class<T> type, Class<?> holding) throws Exception {
        // Polls up to 100 times, 50 ms apart, about 5 seconds in all. The empty invokeAndWait lets
        // pending event-thread work, such as opening a dialog, run before the windows are checked.
        for (int i = 0; i < 100; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && find(w, holding) != null) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Starts a run of the plugin; its modal options dialog opens. */
    private static OptionsPane open(PluginManager pm) throws Exception {
        // invokeLater, because the modal options dialog would block the call until it closes. The
        // test thread finds the dialog by its spinner instead.
        SwingUtilities.invokeLater(() -> pm.callback("Elemental Analysis", ethanol()));
        return showing(OptionsPane.class, JSpinner.class);
    }

    private static void click(AbstractButton b) throws Exception {
        SwingUtilities.invokeAndWait(b::doClick);
    }

    @Test
    public void toolsMenuRunsThePluginOnTheDrawnMolecule() throws Exception {
        // Real windows are opened, so the test needs a display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        JFrame frame = new JFrame();
        SketchPanel panel = new SketchPanel(null, new UserSettings());
        panel.setParameter("defaultTool", "singleBond");
        panel.setParameter("bgloadEnabled", "false");
        SwingUtilities.invokeAndWait(() -> {
            panel.init();
            frame.setJMenuBar(panel.getGUIModule().getMenuBar());
            frame.getContentPane().add(panel);
            frame.setSize(800, 600);
            frame.setVisible(true);
        });
        // a click with the single bond tool draws ethane
        SketchCanvas canvas = panel.getCanvas();
        int x = canvas.getWidth() / 2;
        int y = canvas.getHeight() / 2;
        SwingUtilities.invokeAndWait(() -> {
            // Move, press and release at one point with rising timestamps make a click, which with
            // the single bond tool gives two atoms.
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 1, 0, x, y, 0, false));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 2,
                InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 3, 0, x, y, 1, false,
                MouseEvent.BUTTON1));
        });
        assertEquals(2, panel.getMol().getAtomCount());

        JMenuBar bar = frame.getJMenuBar();
        JMenu tools = null;
        // Keeps the last menu whose text is Tools.
        for (int i = 0; i < bar.getMenuCount(); i++) {
            tools = "Tools".equals(bar.getMenu(i).getText()) ? bar.getMenu(i) : tools;
        }
        SwingUtilities.invokeAndWait(tools::doClick);
        AbstractButton item = button(tools.getPopupMenu(), "Elemental Analysis");
        assertEquals(KeyEvent.VK_E, item.getMnemonic());
        SwingUtilities.invokeLater(item::doClick);
        // The plugin runs on the drawn ethane with the default 2 decimals: C2H6, 30.07, and 8
        // atoms once the hydrogens are counted.
        click(button(showing(OptionsPane.class, JSpinner.class), "OK"));
        JTable table = find(showing(JDialog.class, JTable.class), JTable.class);
        assertEquals("C2H6", table.getValueAt(0, 1));
        assertEquals("30.07", table.getValueAt(1, 1));
        assertEquals(8, table.getValueAt(2, 1));
    }

    @Test
    public void runShowsTheResultAndKeepsTheParameters() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        Panel panel = new Panel(null);
        PluginManager pm = manager(panel);

        OptionsPane options = open(pm);
        JSpinner decimals = find(options, JSpinner.class);
        assertEquals(2, decimals.getValue());
        // With 3 decimals the ethanol mass reads 46.069, and its 2 C, 1 O and 6 H give 9 atoms.
        SwingUtilities.invokeAndWait(() -> decimals.setValue(3));
        click(button(options, "OK"));
        JDialog display = showing(JDialog.class, JTable.class);
        JTable table = find(display, JTable.class);
        assertEquals("C2H6O", table.getValueAt(0, 1));
        assertEquals("46.069", table.getValueAt(1, 1));
        assertEquals(9, table.getValueAt(2, 1));
        assertTrue(panel.errors.isEmpty());

        // edits dropped by Cancel are not kept
        options = open(pm);
        assertEquals(3, find(options, JSpinner.class).getValue());
        JSpinner spinner = find(options, JSpinner.class);
        SwingUtilities.invokeAndWait(() -> spinner.setValue(5));
        click(button(options, "Cancel"));
        // Saving writes the kept value, 3 rather than the cancelled 5, to a properties file under
        // the temporary home.
        pm.callback("saveParameterSettings", null);
        Properties stored = new Properties();
        InputStream in = new FileInputStream(new File(home.getRoot(), ".beldetia/ElementalAnalysisPluginParameters.properties"));
        stored.load(in);
        in.close();
        assertEquals("3", stored.getProperty("decimals"));

        // a new start shows the stored value
        options = open(manager(new Panel(null)));
        assertEquals(3, find(options, JSpinner.class).getValue());
        click(button(options, "Cancel"));
    }
}
