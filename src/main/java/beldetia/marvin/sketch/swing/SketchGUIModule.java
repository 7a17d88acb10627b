package beldetia.marvin.sketch.swing;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.common.swing.CommonStatusBar;
import beldetia.marvin.sketch.swing.actions.PluginActionStub;
import beldetia.marvin.sketch.swing.actions.SketchPanelSetter;
import beldetia.marvin.uif.controller.TopLevelController;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.ConfigurationProvider;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.uif.resource.IconRepository;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.version.VersionInfo;
import beldetia.util.DotfileUtil;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.regex.Matcher;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * This class builds and contains the hierarchy of buttons of marvin Sketch.
 * The interface between this class and the containing class, SketchPanel
 * is expected to be narrow.
 *
 * @see beldetia.marvin.sketch.swing.SketchPanel
 * @see beldetia.marvin.sketch.swing.SketchComponentFactory
 */
public final class SketchGUIModule extends GUIModule implements CommonStatusBar.PageActionProvider {

    private static final String CALCULATION_CATEGORY = "calculation";

    private static final String DEFAULT_PATH_TEMPLATE = "%BELDETIA_HOME%/%VERSION%";
    private static final String SKETCH_PANEL_CONFIG = "SketchPanel.xml";
    private static final String ACTIONS_CONFIG = "SketchPanelActions.xml";
    private static final String MENU_CONFIG = "ViewButtonBarMenu.xml";
    private static final String CUSTOMIZATION_FILE = "customization.xml";
    private static final String SHORTCUTS_FILE = "shortcuts.xml";

    private static final String BELDETIA_HOME_VAR = "%BELDETIA_HOME%";
    private static final String USER_HOME_VAR = "%USER_HOME%";
    private static final String VERSION_VAR = "%VERSION%";

    private static final Properties RESOURCE_PROPERTIES = loadResourceProperties();

    /**
     * Static fields initialise in textual order, so RESOURCE_PROPERTIES must stay declared above
     * this line; loadCompatibleVersions reads it.
     */
    private static final String[] COMPATIBLE_VERSIONS = loadCompatibleVersions();

    private static final String PLUGIN_PREFIX = "plugin.";

    private static Properties loadResourceProperties() {
        final Properties pro = new Properties();
        InputStream is = SketchGUIModule.class.getResourceAsStream("SketchGUIModule.properties"); //for the plugin listing
        if (is == null) {
            System.err.println("Missing resource file: SketchGUIModule.properties");
            return pro;
        }
        try {
            pro.load(is);
        } catch (IOException e) {
            System.err.println("Missing resource file: SketchGUIModule.properties");
        } finally {
            Utils.close(is);
        }
        return pro;
    }

    /**
     * Create the list of compatible versions in order of decreasing preference.
     */
    private static String[] loadCompatibleVersions() {
        // Entries are trimmed and Java's split drops trailing empties, so "a; b;" gives {"a",
        // "b"}. A missing property gives one empty string, which adds one more search path with
        // the version part left blank.
        String[] versions = RESOURCE_PROPERTIES.getProperty("compatible.versions", "").split(";");
        for (int i = 0; i < versions.length; i++) {
            versions[i] = versions[i].trim();
        }
        return versions;
    }

    private String configFileName = null;

    /**
     * Constructs the button hierarchy of marvin Sketch.
     * The configFile must be in the classpath and it may refer actions which
     * are defined in other resources.
     * @param configFile a classpath resource containing the action hierarchy,
     * may be null.
     */
    public SketchGUIModule(final SketchPanel sketchPanel, final String configFile)
                throws ConfigurationException {
        super();
        setButtonFactory(new SketchComponentFactory(sketchPanel.getCanvas()));
        addConfigurer(new SketchPanelSetter(sketchPanel));
        this.sketchPanel = sketchPanel;
        configFileName = (configFile != null) ? configFile : SKETCH_PANEL_CONFIG;
        configurationProvider = createConfigurationProvider();
        setConfiguration(configurationProvider.getConfiguration(SketchPanel.class,
                        configFileName, ACTIONS_CONFIG));
    }

    public SketchGUIModule(final SketchPanel sketchPanel)
                throws ConfigurationException {
        this(sketchPanel, null);
    }

    /**
     * Create a configuration provider that does or does not respect
     * contextual lookup.
     */
    private ConfigurationProvider createConfigurationProvider() {
        // Only the default file name gets the provider that does contextual lookup. Any other
        // name, even a custom file, gets the simple provider.
        if (SKETCH_PANEL_CONFIG.equals(configFileName)) {
            return (ConfigurationProvider) newInstance("beldetia.marvin.uif.builder.DefaultConfigurationProvider");
        } else {
            return (ConfigurationProvider) newInstance("beldetia.marvin.sketch.swing.SimpleConfigurationProvider");
        }
    }

    private final SketchPanel sketchPanel;

    private JMenuBar menuBar;

    private final ConfigurationProvider configurationProvider;

    private TopLevelController controller;

    /**
     * Return the menu bar, building it from the ViewButtonBarMenu resource
     * on first use.
     */
    synchronized JMenuBar getViewMenuBar() {
        // The menu bar is built once and then reused, including the empty bar returned after a
        // configuration failure. The method is synchronized so two callers cannot build it twice.
        if (menuBar == null) {
            menuBar = createViewMenuBar();
        }
        return menuBar;
    }

    private JMenuBar createViewMenuBar() {
        try {
            final GUIRegistry registry = configurationProvider.getRegistry(SketchPanel.class, MENU_CONFIG);
            controller = createFactory(getActions()).createMenuBar(registry.getMenuBar());
            return (JMenuBar) controller.getComponent();
        } catch (ConfigurationException ex) {
            ex.printStackTrace();
            return new JMenuBar();
        }
    }

    /**
     * Try twice to open the file, pausing briefly between the attempts.
     */
    private FileInputStream openFileWithRetry(final File file) {
        // The method returns null if the file is null, if both attempts fail, or if the thread is
        // interrupted during the 50 ms pause.
        if (file == null) {
            return null;
        }
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            // ignore
        }
        if (fs == null) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
                return null;
            }
            try {
                fs = new FileInputStream(file);
            } catch (FileNotFoundException ex) {
                // ignore
            }
        }
        return fs;
    }

    void loadUserCustomization() throws IOException {
        // Customization loads before shortcuts. A zero-length file is deleted and skipped; see
        // resolveConfigFile.
        FileInputStream is = openFileWithRetry(resolveConfigFile(CUSTOMIZATION_FILE));
        if (is != null) {
            loadCustomizationStream(is);
        }
        is = openFileWithRetry(resolveConfigFile(SHORTCUTS_FILE));
        if (is != null) {
            loadShortcutStream(is);
        }
    }

    void loadConfigurationSources(final String customization, final String shortcuts) throws IOException {
        // Both streams are opened before either is loaded. A null name is skipped, and each load
        // helper closes its own stream.
        final InputStream customizationStream = openConfigStream(customization);
        final InputStream shortcutStream = openConfigStream(shortcuts);
        if (customizationStream != null) {
            loadCustomizationStream(customizationStream);
        }
        if (shortcutStream != null) {
            loadShortcutStream(shortcutStream);
        }
    }

    /**
     * Store customization and shortcut configuration.
     */
    synchronized void saveUserCustomization() throws IOException {
        // Saves always go to the current-version directory, even when the settings were loaded
        // from a compatible older version's directory.
        File currentDir = new File(getVersionedPath());
        if (!currentDir.exists()) {
            currentDir.mkdirs();
        }

        // save the customization file.
        File custFile = new File(currentDir, CUSTOMIZATION_FILE);

        // Writing to a temporary file first means a failed save never truncates the existing
        // customization file.
        File tmpFile = createTempFile(currentDir, "cus");

        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(tmpFile));
            saveConfiguration(out);
            // The stream must be closed before the rename. Setting out to null stops the finally
            // block from closing it a second time.
            out.close();
            out = null;
            replaceFile(tmpFile, custFile);
        } finally {
            Utils.close(out);
        }

        File shortcutsFile = new File(currentDir, SHORTCUTS_FILE);

        // This step is reached only if the customization save succeeded, because an exception from
        // the block above propagates.
        tmpFile = createTempFile(currentDir, "sho");

        try {
            out = new BufferedOutputStream(new FileOutputStream(tmpFile));
            saveShortcutConfiguration(out);
            out.close();
            out = null;
            replaceFile(tmpFile, shortcutsFile);
        } finally {
            Utils.close(out);
        }
    }

    /**
     * Create a temporary file in the specified directory and ensure
     * that it is deleted on exit.
     */
    private File createTempFile(final File directory, final String prefix) throws IOException {
        final File tmp = File.createTempFile(prefix, null, directory);
        // After a successful rename the temporary name no longer exists, so this registration
        // never removes the renamed target.
        tmp.deleteOnExit();
        return tmp;
    }

    private void replaceFile(final File tmpFile, final File target) {
        // The old target is deleted first because File.renameTo can fail when the destination
        // exists on some platforms.
        if (target.exists()) {
            target.delete();
        }
        tmpFile.renameTo(target);
    }

    /**
     * Return the first existing file of the given name in the search path.
     * If that file has length of 0, then it will be deleted, and null
     * is returned instead.
     */
    private File resolveConfigFile(final String configFileName) {
        final File file = findFileInSearchPath(configFileName);
        // An empty file counts as absent, and the search does not continue. An empty file in the
        // current-version directory therefore also hides files for compatible versions.
        if ((file != null) && (file.length() == 0)) {
            file.delete();
            return null;
        }
        return file;
    }

    private File findFileInSearchPath(final String configFileName) {
        final String[] paths = getSearchPaths();
        for (int i = 0; i < paths.length; ++i) {
            final File file = new File(paths[i], configFileName);
            // The first existing file wins, in the order given by getSearchPaths.
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Return an InputStream for the file, either it is a
     * resource that can be loaded relative to <code>SketchPanel.class</code>
     * or one that <code>Utils.getInputStream</code> can open.
     */
    private InputStream openConfigStream(final String configFileName) {
        if (configFileName == null) {
            return null;
        }
        // A classpath resource relative to SketchPanel takes precedence over anything
        // Utils.getInputStream would open.
        InputStream ins = BasicEnvironment.getResourceAsStream(SketchPanel.class,
                                configFileName);
        if (ins == null) {
            ins = Utils.getInputStream(configFileName);
        }
        return ins;
    }

    private void loadShortcutStream(InputStream stream)
            throws IOException, FileNotFoundException {
        // Closing the buffered wrapper also closes the caller's stream.
        stream = new BufferedInputStream(stream);
        loadShortcutConfiguration(stream);
        Utils.close(stream);
    }

    @Override
    public synchronized JPopupMenu showPopup(final String menuName, final MouseEvent evt) {
        return super.showPopup(menuName, new SketchContext(sketchPanel), evt);
    }

    private void loadCustomizationStream(final InputStream inputStream)
                throws IOException {
        InputStream is = new BufferedInputStream(inputStream);
        try {
            loadConfiguration(is);
        } finally {
            Utils.close(is);
        }
    }

    /**
     * Return list of Strings representing directories in search order.
     * The current version path has priority over paths for
     * compatible versions.
     * The current version path does not need to exist, but user
     * customization is saved there, so it must be writable.
     */
    private String[] getSearchPaths() {
        final String basePath = getBasePath();
        // A template without %VERSION% yields a single path, and compatible versions are ignored.
        // Otherwise the result has COMPATIBLE_VERSIONS.length + 1 entries, with the current
        // version first. Example: versions "a;b" give {base/<current>, base/a, base/b}.
        if (!basePath.contains(VERSION_VAR)) {
            return new String[] {
                basePath
            };
        }
        final String[] paths = new String[COMPATIBLE_VERSIONS.length + 1];
        paths[0] = getVersionedPath();
        for (int i = 0; i < COMPATIBLE_VERSIONS.length; ++i) {
            paths[i + 1] = substituteVersion(basePath, COMPATIBLE_VERSIONS[i]);
        }
        return paths;
    }

    private String resolvedPath = null;

    /**
     * Return location of customization file without version attributed to the path.
     */
    private String getBasePath() {
		// The path is resolved once and cached, so setBasePathTemplate has no effect after the
		// first lookup. %VERSION% is left in for substituteVersion. quoteReplacement keeps '\' and
		// '$' in home paths literal. '/' is converted to the platform separator last.
		if (resolvedPath == null) {
			// For Windows Users %USER_HOME% may contain '\'
			resolvedPath = getBasePathTemplate().replaceAll(USER_HOME_VAR,
					Matcher.quoteReplacement(System.getProperty("user.home"))).replaceAll(
					BELDETIA_HOME_VAR,
					Matcher.quoteReplacement(DotfileUtil.getDotDir().getPath())
					).replaceAll(
					"/", Matcher.quoteReplacement(File.separator));
		}
		return resolvedPath;
	}

    private static String substituteVersion(final String basePath, final String version) {
        // Separators inside a version become '-', so a version never adds directory levels. On
        // Unix, "6/1" becomes "6-1".
        return basePath.replaceAll(VERSION_VAR, Matcher.quoteReplacement(version.replace(File.separatorChar, '-')));
    }

    private String getVersionedPath() {
        return substituteVersion(getBasePath(), VersionInfo.MARVIN_VERSION);
    }

    private String pathOverride = null;

    /**
     * Set the base path template, which may contain
     * environment variables and it may specify MarvinSketch versions.
     * These are substituted using
     * {@link System#getProperty(java.lang.String)}
     * which may throw security exceptions.
     *
     * @param path Base path template.
     */
    void setBasePathTemplate(final String path) {
        // Must be called before any path is resolved, because getBasePath caches its first result.
        pathOverride = path;
    }

    /**
     * Return the path template if it has been changed, else
     * return the default.
     */
    private String getBasePathTemplate() {
        return (pathOverride != null) ? pathOverride : DEFAULT_PATH_TEMPLATE;
    }

    @Override
    protected void actionsLoaded() {
        // set custom name
        if (sketchPanel.getParameter("transferButtonText") != null) {
            getActions().getActionFace("transfer", "toolbar").setName(sketchPanel.getParameter("transferButtonText"));
        }

        // set custom icon
        if (sketchPanel.getParameter("transferButtonIcon") != null) {
            final Icon icon = IconRepository.getIcon(sketchPanel.getParameter("transferButtonIcon"));
            // If the icon cannot be found, the default toolbar icon is kept.
            if (icon != null) {
                getActions().getActionFace("transfer", "toolbar").setSmallIcon(icon);
                getActions().getActionFace("transfer", "toolbar").setLargeIcon(icon);
            }
        }

        getActions().getAction("lassoSelectMode").isEnabled();

        // Plugins are registered only after the configured actions have loaded.
        registerPlugins();
    }

    private void registerPlugins() {
        // Every key starting with "plugin." becomes an action id in the calculation category. The
        // property value goes to the stub. Registration order is unspecified.
        for (final String key : RESOURCE_PROPERTIES.stringPropertyNames()) {
            if (key.startsWith(PLUGIN_PREFIX)) {
                getActions().register(key, CALCULATION_CATEGORY, new PluginActionStub(sketchPanel, RESOURCE_PROPERTIES.getProperty(key)));
            }
        }
    }

    /**
     * Populates a container showing the Help menu.
     * @param container the container containing the menu items.
     */
    public void populateHelpMenu(final Container container) {
        // A separator follows the help contents and licenses items but not about. A missing action
        // adds neither an item nor its separator.
        addMenuItem(container, "helpContents", true);
        addMenuItem(container, "licenses", true);
        addMenuItem(container, "about", false);
    }

    private void addMenuItem(final Container c, final String id, final boolean separator) {
        if (getActions().getAction(id) != null) {
            c.add(new JMenuItem(getActions().getAction(id)));
            if (separator) {
                c.add(new JSeparator());
            }
        }
    }

    /**
     * The page actions return null when the configuration defines no action with that id.
     */
    @Override
    public Action getFirstPageAction() {
        return getActions().getAction("firstPage");
    }

    @Override
    public Action getGoToPageAction() {
        return getActions().getAction("gotoPage");
    }

    @Override
    public Action getLastPageAction() {
        return getActions().getAction("lastPage");
    }

    @Override
    public Action getNextPageAction() {
        return getActions().getAction("nextPage");
    }

    @Override
    public Action getPreviousPageAction() {
        return getActions().getAction("previousPage");
    }
}
