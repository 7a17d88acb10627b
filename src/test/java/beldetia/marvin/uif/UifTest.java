/*
 * Tests the GUI framework from XML to widgets. The parsed registry of menus, toolbars and popups
 * is checked first, then the Swing menus, buttons, popups and key bindings built from it.
 * Customizations, binary registries and shortcut schemes are then saved and read back. The nested
 * action classes record what ran in the static field performed, which setUp clears along with
 * building a fresh configuration. Tests that save compare the result with a second configuration
 * built from the same XML.
 */
package beldetia.marvin.uif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.marvin.uif.builder.DefaultConfigurationProvider;
import beldetia.marvin.uif.builder.handler.config.PopupEntryHandler;
import beldetia.marvin.uif.builder.impl.action.ShortcutsInfo;
import beldetia.marvin.uif.builder.impl.config.PopupConfigurationEntry;
import beldetia.marvin.uif.builder.util.DOMUtils;
import beldetia.marvin.uif.model.DefaultItem;
import beldetia.marvin.uif.model.DefaultItemGroup;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.uif.module.ModuleConfiguration;
import beldetia.marvin.uif.shortcut.KeyboardShortcut;
import beldetia.marvin.uif.shortcut.ShortcutManager;
import beldetia.marvin.uif.shortcut.ShortcutScheme;
import beldetia.marvin.uif.util.swing.DropDownToggleButton;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The GUI framework as the program joins it: gui.xml and actions.xml beside
 * this class are read by DefaultConfigurationProvider, and a GUIModule builds
 * the widgets of the actions the XML names by class.
 */
public class UifTest {

    /**
     * Name of the last action that ran, written by Open and Zoom. It is static because the
     * framework, not the test, creates the action objects.
     */
    private static String performed;

    /**
     * Sets performed to open, so a test can tell whether a menu click or a key press reached the
     * action.
     */
    public static class Open extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            performed = "open";
        }
    }

    /**
     * Starts with Selected set to true, so the menu shows it as a checked check box item that
     * follows later changes of that value.
     */
    public static class Grid extends AbstractAction {
        public Grid() {
            putValue("Selected", Boolean.TRUE);
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    /**
     * Disabled from the start, so the test can see that the menu item copies the action's enabled
     * state.
     */
    public static class Print extends AbstractAction {
        public Print() {
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    /**
     * Enumerated action whose values become the items of the zoom submenu. actionPerformed reports
     * zoom followed by the value given through setValue, so choosing Zoom Out gives zoom out;
     * before any setValue it would report zoom null.
     */
    public static class Zoom extends AbstractAction implements EnumeratedAction<String> {
        private String value;

        /**
         * Each call returns a new array with the two values in submenu order, in first and out
         * second.
         */
        public String[] getValues() {
            return new String[] {"in", "out"};
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void actionPerformed(ActionEvent e) {
            performed = "zoom " + value;
        }
    }

    /**
     * Radio action that starts unselected and selects itself when run. The toolbar drop-down is
     * expected to show the text of the shape chosen last.
     */
    public static class Shape extends AbstractAction {
        public Shape() {
            putValue("Radio", Boolean.TRUE);
            putValue("Selected", Boolean.FALSE);
        }

        public void actionPerformed(ActionEvent e) {
            putValue("Selected", Boolean.TRUE);
        }
    }

    /**
     * Rebuilt by setUp, so edits such as removed items or loaded schemes never carry over between
     * tests.
     */
    private ModuleConfiguration configuration;

    @Before
    public void setUp() throws Exception {
        performed = null;
        // Each test works on a new configuration read from gui.xml and actions.xml.
        configuration = new DefaultConfigurationProvider().getConfiguration(UifTest.class, "gui.xml", "actions.xml");
    }

    private static JMenu selected(JMenu menu) {
        menu.setSelected(true); // fills a lazy menu
        return menu;
    }

    /**
     * Checks the parsed model before any widget exists. The file menu's six items include the
     * separator at index 3, the zoom entry groups the two enumerated values, and an action id such
     * as zoom.out yields an instance of the named class.
     */
    @Test
    public void xmlIsParsedIntoRegistryAndActions() {
        GUIRegistry registry = configuration.getActiveRegistry();
        assertEquals("Test", registry.getDisplayName());
        ItemGroup file = (ItemGroup) registry.getMenuBar().getItem("file");
        assertEquals(6, file.getItemCount());
        assertTrue(file.getItem(3).isSeparator());
        assertEquals(2, ((ItemGroup) file.getItem("zoom")).getItemCount());
        assertEquals(2, registry.getToolBar("main").getButtonStyle());
        assertEquals(2, registry.getPopup("edit").getItemCount());
        assertTrue(configuration.createActions(null, new beldetia.marvin.uif.module.Configurer[0])
                .getAction("zoom.out") instanceof Zoom);
    }

    /**
     * Menu items must copy text, mnemonic, icon, accelerator, selection and enabled state from
     * their actions. Changing the grid action's Selected value afterwards must update the check
     * box, and clicking Open must run its action.
     */
    @Test
    public void widgetsShowTheActionsMadeByClassName() {
        GUIModule module = new GUIModule(configuration);
        JMenuBar menuBar = module.getMenuBar();
        JMenu file = selected(menuBar.getMenu(0));
        assertEquals("File", file.getText());
        assertEquals(KeyEvent.VK_F, file.getMnemonic());

        JMenuItem open = file.getItem(0);
        assertEquals("Open...", open.getText());
        assertEquals(KeyEvent.VK_O, open.getMnemonic());
        assertEquals(7, open.getIcon().getIconWidth());
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK), open.getAccelerator());
        JCheckBoxMenuItem grid = (JCheckBoxMenuItem) file.getItem(1);
        assertTrue(grid.isSelected());
        // The check box follows its action, so a change after the menu is built shows without
        // rebuilding it.
        module.getActions().getAction("grid").putValue("Selected", Boolean.FALSE);
        assertFalse(grid.isSelected());
        assertFalse(file.getItem(2).isEnabled());
        open.doClick();
        assertEquals("open", performed);

        JToolBar toolBar = module.getToolBar("main");
        JButton button = (JButton) toolBar.getComponent(1);
        assertEquals("Open...", button.getText());
        assertEquals("Opens a file", button.getToolTipText());

        // The popup controller's component is a JPopupMenu holding the edit popup's items in
        // order, Open and then Grid.
        JPopupMenu popup = (JPopupMenu) module.createPopupController("edit").getComponent();
        assertEquals("Open...", ((JMenuItem) popup.getComponent(0)).getText());
        assertEquals("Grid", ((JMenuItem) popup.getComponent(1)).getText());
    }

    /**
     * An enumerated action gives one submenu item per value. A radio group appears both as the
     * Shapes submenu and as a toolbar drop-down whose text follows the chosen shape: Circle at the
     * start, Square after its item is clicked.
     */
    @Test
    public void enumeratedActionsAndGroupsFillSubmenus() {
        GUIModule module = new GUIModule(configuration);
        JMenu file = selected(module.getMenuBar().getMenu(0));
        // File item 4 is the zoom submenu, and it must be selected as well before it has items.
        JMenu zoom = selected((JMenu) file.getItem(4));
        assertEquals("Zoom In", zoom.getItem(0).getText());
        zoom.getItem(1).doClick();
        assertEquals("zoom out", performed);

        JMenu shapes = (JMenu) file.getItem(5);
        assertEquals("Shapes", shapes.getText());
        assertEquals("Circle", ((JRadioButtonMenuItem) shapes.getItem(1)).getText());
        DropDownToggleButton dropDown = (DropDownToggleButton) module.getToolBar("main").getComponent(2);
        assertEquals("Circle", dropDown.getText());
        shapes.getItem(0).doClick();
        assertEquals("Square", dropDown.getText());
    }

    /**
     * Edits the default registry by removing print, adding a zoom.in item with an icon,
     * reordering, renaming Open and changing the toolbar button style. The saved bytes are loaded
     * into a fresh configuration built from the same XML, whose registry must equal the edited
     * one.
     */
    @Test
    public void customizationIsSavedAndReadBack() throws Exception {
        GUIRegistry registry = configuration.getRegistry("default");
        ItemGroup file = (ItemGroup) registry.getMenuBar().getItem("file");
        file.remove(file.getItem("print"));
        DefaultItem added = new DefaultItem("zoom.in");
        added.getDisplayProperties().setIconPath("beldetia/marvin/uif/util/swing/arrow.png");
        file.add(added);
        file.move(0, 1);
        file.getItem("open").getDisplayProperties().setDisplayName("Open file");
        registry.getToolBar("main").setButtonStyle(1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        configuration.saveConfiguration(out);

        // The edited registry must differ from the defaults, or the equality check below would
        // pass even if loading did nothing.
        assertFalse(registry.equals(configuration.getRegistryDefaults("default")));
        ModuleConfiguration fresh = new DefaultConfigurationProvider().getConfiguration(UifTest.class, "gui.xml", "actions.xml");
        fresh.loadConfiguration(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(registry, fresh.getRegistry("default"));
    }

    /**
     * The large-icon choice is flipped from whatever it starts as, so the check works for either
     * value in the XML.
     */
    @Test
    public void largeIconsChoiceIsSavedAndReadBack() throws Exception {
        GUIRegistry registry = configuration.getRegistry("default");
        registry.setUseLargeIcons(!registry.getUseLargeIcons());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        configuration.saveConfiguration(out);

        ModuleConfiguration fresh = new DefaultConfigurationProvider().getConfiguration(UifTest.class, "gui.xml", "actions.xml");
        fresh.loadConfiguration(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(registry.getUseLargeIcons(), fresh.getRegistry("default").getUseLargeIcons());
    }

    /**
     * A registry with no changes is still exported, and with false as the last argument the output
     * holds the name attribute Test.
     */
    @Test
    public void unchangedRegistryIsExported() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        configuration.exportConfiguration(out, "default", false);
        assertTrue(out.toString("UTF-8").contains("name=\"Test\""));
    }

    /**
     * A popup that a loaded scheme derives from edit must keep that parent when saved. The popup
     * entry handler must also write the parent id into a DOM document and read it back.
     */
    @Test
    public void popupParentIsSavedWithAPendingScheme() throws Exception {
        configuration.loadConfiguration(new ByteArrayInputStream(("<customization active='default'>"
                + "<scheme id='mine' parent='default'><popup id='more' parent='edit'><item id='print'/></popup></scheme>"
                + "</customization>").getBytes("UTF-8")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        configuration.saveConfiguration(out);
        assertTrue(out.toString("UTF-8").contains("parent=\"edit\""));

        PopupConfigurationEntry entry = new PopupConfigurationEntry(new DefaultItemGroup("more"), "edit");
        Document doc = DOMUtils.createDocument();
        PopupEntryHandler.getInstance().marshal(entry, doc);
        assertEquals("edit", ((PopupConfigurationEntry) PopupEntryHandler.getInstance()
                .unmarshal(doc.getDocumentElement(), null)).getParentPopupId());
    }

    /**
     * importConfiguration with true accepts both the binary export and a plainly serialized
     * registry, and each call returns the id under which the registry is stored. A serialized Date
     * is refused with InvalidClassException.
     */
    @Test
    public void binaryImportReadsRegistriesAndRefusesOtherObjects() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        configuration.exportConfiguration(out, "default", true);
        String id = configuration.importConfiguration(new ByteArrayInputStream(out.toByteArray()), true);
        assertTrue(configuration.getRegistry(id).getMenuBar().getItem("file") != null);

        out = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(configuration.getRegistry("default"));
        oos.close();
        id = configuration.importConfiguration(new ByteArrayInputStream(out.toByteArray()), true);
        assertTrue(configuration.getRegistry(id).getPopup("edit") != null);

        out = new ByteArrayOutputStream();
        oos = new ObjectOutputStream(out);
        // A serializable object of an unrelated class; the import must throw instead of returning
        // an id.
        oos.writeObject(new Date(0));
        oos.close();
        try {
            configuration.importConfiguration(new ByteArrayInputStream(out.toByteArray()), true);
            fail();
        } catch (InvalidClassException expected) {
        }
    }

    /**
     * Opens the file menu once, then loads a scheme that hides grid. When the menu is opened
     * again, its item after Open must be Print.
     */
    @Test
    public void customizationLoadedLaterUpdatesTheShownMenu() throws Exception {
        GUIModule module = new GUIModule(configuration);
        JMenu file = selected(module.getMenuBar().getMenu(0));
        // Deselecting the menu lets the next selection fill it again, this time from the changed
        // registry.
        file.setSelected(false);
        module.loadConfiguration(new ByteArrayInputStream(("<customization active='default'><scheme id='default'>"
                + "<modify path='menubar/file/grid' visible='false'/></scheme></customization>").getBytes("UTF-8")));
        selected(file);
        assertEquals("Print", file.getItem(1).getText());
    }

    /**
     * A shortcut set on the active scheme is saved and loaded into a new manager. ShortcutsInfo of
     * both managers must be equal, and grid must have exactly one shortcut, so loading does not
     * add a second copy.
     */
    @Test
    public void shortcutSchemeIsSavedAndReadBack() throws Exception {
        ShortcutManager manager = configuration.createShortcutManager();
        manager.getActiveShortcutScheme().setShortcut("grid",
                new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        configuration.saveShortcutConfiguration(manager, out);

        ShortcutManager read = configuration.createShortcutManager();
        configuration.loadShortcutConfiguration(read, new ByteArrayInputStream(out.toByteArray()));
        assertEquals(new ShortcutsInfo(manager), new ShortcutsInfo(read));
        assertEquals(1, read.getActiveShortcutScheme().getShortcuts("grid").length);
    }

    /**
     * In a scheme derived from the active one, removing Ctrl+O and then adding it for open again
     * must leave Ctrl+O mapped to open.
     */
    @Test
    public void shortcutRemovedInAChildSchemeCanBeAddedBack() {
        ShortcutScheme mine = new ShortcutScheme(configuration.createShortcutManager().getActiveShortcutScheme(), "mine", "Mine");
        KeyboardShortcut open = new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
        mine.removeShortcut(open);
        mine.addShortcut("open", open);
        assertEquals("open", mine.getCommandID(open));
    }

    /**
     * After bindComponent, a Ctrl+O press processed on the panel must run the Open action.
     */
    @Test
    public void keyboardShortcutFiresItsAction() {
        GUIModule module = new GUIModule(configuration);
        JPanel panel = new JPanel();
        module.bindComponent(panel);
        // processKeyBindings sends the event through the panel's key bindings as a real key press
        // would, without showing a window.
        SwingUtilities.processKeyBindings(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0,
                InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_O, KeyEvent.CHAR_UNDEFINED));
        assertEquals("open", performed);
    }
}
