package beldetia.marvin.plugin;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.calculations.MultipleMoleculeDisplay;
import beldetia.marvin.io.PositionedInputStream;
import beldetia.marvin.plugin.gui.OptionsPane;
import beldetia.marvin.plugin.gui.ParameterPanelCreator;
import beldetia.marvin.util.Environment;
import beldetia.marvin.util.ExternalFileLoader;
import beldetia.util.DotfileUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * The factory class to create a chain of calculator plugins specified in a
 * resource file.
 *
 * @see CalculatorPlugin
 * @see ParameterPanelHandler
 * @see OptionsPane
 */
public class PluginFactory {

	// =========================== Public fields ============================
	/** The name of the properties file to load by default */
	public static final String DEFAULT_CONFIG_FILE = "plugins.properties";

	/** Constant for initiating autoload of plugin. */
	@Deprecated
	public static final String PRELOAD   = "PRELOAD";

	/** Constant for marking a tool menu item without parameters. */
	public static final String NOPARAMS  = "NOPARAMS";

	/** Constant for marking a tool menu separator. */
	public static final String SEPARATOR = "SEPARATOR";


	// =========================== Private fields ===========================
	private static ParameterPanelCreator parameterPanelCreator = null;
	private Component parentComponent = null;
	private ActionListener okActionListener = null;
	/**
	 * Belongs to the factory, not to a record. Every PluginRecord writes its panel values into
	 * this same Properties object before storing it.
	 */
	private Properties parameterSettings = new Properties();
	private PluginRecord[] records = null;


	// ============================ Public methods ==========================
	/**
	 * Sets the ActionListener which should be notified when the options
	 * dialog is closed with the OK button.
	 * @param okActionListener the ActionListener to notify
	 */
	public void setOKActionListener(final ActionListener okActionListener) {
		this.okActionListener = okActionListener;
	}


	/**
	 * Sets a parent Component to be used in the plugin. If it is set, the plugin's
	 * parameter panel will be based on this.
	 * @param parentComponent the parent Component
	 */
	public void setParentComponent(final Component parentComponent) {
		this.parentComponent = parentComponent;
	}


	/**
	 * Creates a parameter panel for the utility with the specified name from
	 * the parameter panel descriptor resource living in the dir
	 * <CODE>/xjars</CODE> and named
	 * <CODE>&lt;utility name&gt;Parameters.xml</CODE>.
	 * @param utilityName the class name of the desired utility
	 * @param parentComponent the component in which the dialog will be shown
	 * @return the parameter panel, or <CODE>null</CODE> if the descriptor
	 *         resource is not found
	 * @throws PluginException in case of some problems
	 */
	public static ParameterPanelHandler createDefaultParameterPanel(
		final String utilityName,
		final Component parentComponent
	) throws PluginException {
		return createDefaultParameterPanel(
			PluginFactory.class, utilityName, parentComponent
		);
	}


	/**
	 * Creates a parameter panel for the utility with the specified name from
	 * the parameter panel descriptor resource
	 * <CODE>/xjars/&lt;utility name&gt;Parameters.xml</CODE>, loaded through
	 * the given class.
	 * @param clazz the class to use for loading the resource belonging to the
	 *              utility
	 * @param utilityName the class name of the desired utility
	 * @param parentComponent the component in which the dialog will be shown
	 * @return the parameter panel, or <CODE>null</CODE> if the descriptor
	 *         resource is not found
	 * @throws PluginException in case of some problems
	 */
	public static ParameterPanelHandler createDefaultParameterPanel(
		final Class clazz,
		final String utilityName,
		final Component parentComponent
	) throws PluginException {
		// Drops the package part: "a.b.Charge" becomes "Charge", so the resource is
		// "/xjars/ChargeParameters.xml".
		final String shortUtilityName =
			utilityName.substring(utilityName.lastIndexOf(".") + 1);
		final String resourcePath = "/xjars/" + shortUtilityName + "Parameters.xml";
		InputStream stream = null;
		try {
			stream = BasicEnvironment.getResourceAsStream(clazz, resourcePath);
			// A missing descriptor is not an error. Callers take null to mean the panel must come
			// from elsewhere.
			if (stream == null) {
				return null;
			}
			final Properties properties = readUserProperties(
				shortUtilityName + "Parameters.properties"
			);
			// A single creator is shared by all factories and created on first use.
			if (parameterPanelCreator == null) {
				parameterPanelCreator = new ParameterPanelCreator();
			}
			return parameterPanelCreator.createPanel(
				utilityName, parentComponent, new PositionedInputStream(stream),
				properties
			);
		} catch (final IOException e) {
			throw new PluginException("Could not read user settings.", e);
		} finally {
			// A failure while closing is also reported as a PluginException.
			if (stream != null)
				try {
					stream.close();
				} catch (final IOException e) {
					throw new PluginException(e);
				}
		}
	}


	/**
	 * Loads the properties from a default resource that define the names of
	 * plugin classes to load.
	 *
	 * The format of each property is as follows:
	 * <PRE>
	 * &lt;key&gt;=&lt;delimiter&gt;&lt;className&gt;&lt;delimiter&gt;&lt;jarFile&gt;&lt;delimiter&gt;&lt;menu&gt;&lt;delimiter&gt;&lt;mnemonic&gt;&lt;delimiter&gt;&lt;group&gt;&lt;delimiter&gt;&lt;groupMnemonic&gt;&lt;delimiter&gt;&lt;withParameters&gt;&lt;delimiter&gt;&lt;separator&gt;
	 * </PRE>
	 * <UL><LI>&lt;key&gt; is the unique identifier of the menu item. It can be
	 *     the same as the text of the menu item.</LI>
	 * <LI>&lt;delimiter&gt; is the first character immediately after the
	 *     &lt;key&gt; and it should be used between the consecutive fields
	 *     besides it. It can be any character that will not occur in any of
	 *     the subsequent fields. Standard is the comma.</LI>
	 * <LI>&lt;className&gt; (optional) is the name of the utility class that
	 *     implements the given method. If it is specified then the jarFile is
	 *     loaded for the class of this name. If it is not specified then the
	 *     class name attribute must be specified in the jarFile and is read
	 *     from there.</LI>
	 * <LI>&lt;jarFile&gt; is the jar file that contains the utility class
	 *     and/or the utility method. If it is specified it can be any
	 *     &lt;filename.extension&gt; that is found either under the
	 *     &lt;start&gt;/plugins dir where &lt;start&gt; is the name of the
	 *     directory where the starting jar of the applet or application is
	 *     currently located or in the JVM resource path.</LI>
	 * <LI>&lt;menu&gt; is the menu item text of the method. If it is null then
	 *     this menu item will disappear.</LI>
	 * <LI>&lt;mnemonic&gt; (optional) is the keyboard mnemonic of the menu item.</LI>
	 * <LI>&lt;group&gt; (optional) is the submenu name of the method. It can be
	 *     "nested", i.e., can contain the dot character to designate that a
	 *     further submenu should be created recursively.</LI>
	 * <LI>&lt;groupMnemonic&gt; (optional) is the keyboard accelerator of the
	 *     given submenu.</LI>
	 * <LI>&lt;withParameters&gt; is the word NOPARAMS if the plugin takes on
	 *     no parameters, unrecognized words in that place are treated as if they
	 *     would mean that the utility has parameters.</LI>
	 * <LI>&lt;separator&gt; is the word SEPARATOR if the current item should
	 *     be given separator above it, it can be omitted.</LI></UL>
	 * @throws PluginException in case of some format problems of the resource
	 *                         to load which is
	 *                         <CODE>/xjars/plugins.properties</CODE>
	 */
	public void load() throws PluginException {
		load(
			"/xjars/" + DEFAULT_CONFIG_FILE,
			"plugins/" + DEFAULT_CONFIG_FILE
		);
	}


	/**
	 * Loads the properties specified in the file with the given name. If this
	 * file is not found then the properties in the default resource are
	 * loaded.
	 *
	 * For the format of properties see the parent method.
	 * @param defaultFile the name of the resource to use as the default
	 *                configuration
	 * @param fileName the name of the external properties file to load
	 * @throws PluginException in case of some format problems of the given or
	 *                         default resource
	 * @see #load()
	 */
	public void load(final String defaultFile, final String fileName) throws PluginException {
		if (fileName != null) {
			try {
				final ExternalFileLoader loader = new ExternalFileLoader(fileName);
				if (loader.getFileOutJar() != null) {
					InputStream stream = null;
					try {
						stream = loader.openFileOutJar();
						if (stream != null) {
							// An external file found outside the jar takes precedence, and the
							// default resource is then not read.
							load(readProperties(stream, fileName));
							return;
						}
					} finally {
						if (stream != null) {
							stream.close();
						}
					}
				}
			} catch (final IOException ioex) {
				// A read failure of the external file is only logged, and loading falls back to
				// the default resource.
				System.err.println("Could not load properties from " + fileName);
			}
		}
		try {
			load(loadProperties(defaultFile));
		} catch (final IOException e) {
			throw new PluginException(
				"Could not read plugin properties: " + defaultFile, e
			);
		}
	}


	/**
	 * Loads the given properties.
	 * @param props the properties describing the format of the tool menu
	 * @throws PluginException in case of some format problems of the given
	 *                         properties
	 */
	public void load(final Properties props) throws PluginException {
		// A null descriptor is rejected before any existing records are touched.
		if (props == null) {
			throw new PluginException("'Tools' menu descriptor 'Properties' object is null.");
		}
		// Records from earlier calls are kept, so repeated loads add to the menu instead of
		// replacing it.
		final ArrayList list = new ArrayList();
		if (records != null) {
			list.addAll(Arrays.asList(records));
		}
		for (final Enumeration names = props.propertyNames(); names.hasMoreElements();) {
			final String key = (String)names.nextElement();
			final String value = props.getProperty(key);
			final char delimiter = value.charAt(0);
			final String[] strings = new String[8];
			int nbStrings = 0;
			int i = 1;
			// The delimiter is the first character of the value, and fields are cut at each later
			// delimiter and at the end. For example, ",a.B,,Tool,T" gives "a.B", "", "Tool", "T",
			// and the remaining four fields stay null.
			for (int j = 1, len = value.length(); j <= len; j++)
			if (j == len || value.charAt(j) == delimiter) {
				// At most 8 fields are accepted (class, jar, menu, mnemonic, group, group
				// mnemonic, parameters flag, separator). A ninth field makes the whole load fail.
				if (nbStrings < strings.length) {
					strings[nbStrings++] = value.substring(i, j);
				} else {
					throw new PluginException(
						"Too many fields in configuration\nline: " + key + "=" + value
					);
				}
				i = j + 1;
			}
			final PluginRecord rec = new PluginRecord(
				key, strings[0], strings[1], strings[2], strings[3],
				strings[4], strings[5], !NOPARAMS.equalsIgnoreCase(strings[6]),
				SEPARATOR.equalsIgnoreCase(strings[7])
			);
			list.add(rec);
			// The separator field also carries the deprecated PRELOAD marker, so that item is
			// loaded now. A failed preload is only logged, and the record is kept.
			if (PRELOAD.equalsIgnoreCase(strings[7])) {
				try {
					rec.loadPlugin();
				} catch (final PluginException ex) {
					System.err.println("Could not preload plugin: " + rec.key + " - " + strings[1]);
					System.err.println(ex);
					ex.printStackTrace();
				}
			}
		}
		records = new PluginRecord[list.size()];
		list.toArray(records);
		// Records are sorted by their original keys, so menu order follows the keys before
		// makeKeysUnique renames them.
		Arrays.sort(records);
		makeKeysUnique();
	}


	/**
	 * Rewrites each record's key to its menu text and adds a numeric suffix to repeated menu
	 * texts. Three records with the menu "Charge" become "Charge", "Charge 1" and "Charge 2".
	 * Records with a null menu keep their original key.
	 */
	private void makeKeysUnique() {
		if (records == null) {
			return;
		}
		for (int i = 0; i < records.length; i++) {
			String newKey = records[i].menu;
			if (newKey != null) {
				for (int j = 0, suffix = 1; j < i; j++)
				if (newKey.equals(records[j].menu)) {
					// The suffix is built from the original menu text each time, and the scan
					// restarts. This way a generated name such as "Charge 1" is also checked
					// against every earlier record.
					newKey = records[i].menu + " " + suffix++;
					// restart the scan from the first record
					j = -1;
				}
				records[i].menu = newKey;
				records[i].key = newKey;
			}
		}
	}


	private Properties loadProperties(final String defaultFile) throws IOException {
		InputStream stream = null;
		try {
			stream = BasicEnvironment.getResourceAsStream(PluginFactory.class, defaultFile);
			return readProperties(stream, defaultFile);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}


	private Properties readProperties(
		final InputStream stream, final String fileName
	) throws IOException {
		final Properties props = new Properties();
		// A missing resource yields an empty Properties object, so load adds no records instead of
		// failing.
		if (stream != null) {
			try {
				props.load(new BufferedInputStream(stream));
			} finally {
				stream.close();
			}
		} else {
			System.err.println("Config file not found: " + fileName);
		}
		return props;
	}


	private static Properties readUserProperties(final String settingsFileName) throws IOException {
		// Returns null in an untrusted environment or when the user file does not exist. The panel
		// is then created without stored settings.
		if (Environment.UNTRUSTED) {
			return null;
		}
		final File propertiesFile = DotfileUtil.getDotFile(settingsFileName);
		if (!propertiesFile.exists()) {
			return null;
		}
		final Properties parameterSettings = new Properties();
		InputStream stream = null;
		try {
			stream = new BufferedInputStream(new FileInputStream(propertiesFile));
			parameterSettings.load(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		return parameterSettings;
	}


	/**
	 * Stores the settings of the tool menu items in a file specified by
	 * the actual values in their parameter panels.
	 */
	public synchronized void saveParameterSettings() {
		if (records == null) {
			return;
		}
		for (int i = 0; i < records.length; i++) {
			records[i].saveParameterSettings();
		}
	}


	/**
	 * Returns the number of the menu items.
	 * @return the number of the menu items
	 */
	public int getCount() {
		// Returns 0 until a load has produced at least one record.
		return records != null ? records.length : 0;
	}


	/**
	 * Returns the text of the menu item whose order
	 * in the list of menu items is <CODE>index</CODE>.
	 * @param index the required order of the menu item
	 * @return the text of the menu item whose order
	 *         in the list of menu items is <CODE>index</CODE>
	 */
	public String getMenu(final int index) {
		// The index getters return a default (null, blank or false) when nothing is loaded or the
		// index is at or beyond getCount().
		return records != null && index < records.length ? records[index].menu : null;
	}


	/**
	 * Returns the unique key of the menu item whose order
	 * in the list of menu items is <CODE>index</CODE>.
	 * @param index the required order of the menu item
	 * @return the unique key of the menu item whose order
	 *         in the list of menu items is <CODE>index</CODE>
	 */
	public String getKey(final int index) {
		return records != null && index < records.length ? records[index].key : null;
	}


	/**
	 * Returns the keyboard accelerator of the menu item whose order
	 * in the list of menu items is <CODE>index</CODE>.
	 * @param index the required order of the menu item
	 * @return the keyboard accelerator of the menu item whose order
	 *         in the list of menu items is <CODE>index</CODE>
	 */
	public char getMnemonic(final int index) {
		return records != null && index < records.length ? records[index].mnemonic : ' ';
	}


	/**
	 * Returns the name of the submenu to which the menu item whose order
	 * in the list of menu items is <CODE>index</CODE> belongs.
	 * @param index the required order of the menu item
	 * @return the name of the submenu to which the menu item whose order
	 *         in the list of menu items is <CODE>index</CODE> belongs
	 */
	public String getGroup(final int index) {
		return records != null && index < records.length ? records[index].group : null;
	}


	/**
	 * Returns the keyboard accelerator of the menu item that corresponds to
	 * the submenu to which the menu item whose order in the list of menu
	 * items is <CODE>index</CODE> belongs.
	 * @param index the required order of the menu item
	 * @return the keyboard accelerator of the menu item that corresponds to
	 *         the submenu to which the menu item whose order in the list of
	 *         menu items is <CODE>index</CODE> belongs
	 */
	public char getGroupMnemonic(final int index) {
		return records != null && index < records.length ? records[index].groupMnemonic : ' ';
	}


	/**
	 * Returns <CODE>true</CODE> if a separator should be put
	 * before the menu item whose order in the list of menu items
	 * is <CODE>index</CODE> or <CODE>false</CODE> otherwise.
	 * @param index the required order of the menu item
	 * @return <CODE>true</CODE> if a separator should be put
	 *         before the menu item whose order in the list of menu items
	 *         is <CODE>index</CODE> or <CODE>false</CODE> otherwise
	 */
	public boolean getSeparator(final int index) {
		return records != null && index < records.length ? records[index].separator : false;
	}


	/**
	 * Returns the parameter panel of the menu item whose order
	 * in the list of menu items is <CODE>index</CODE>.
	 * @param index the required order of the menu item
	 * @return the parameter panel of the menu item whose order
	 *         in the list of menu items is <CODE>index</CODE>
	 * @throws PluginException in case of some problems
	 */
	public ParameterPanelHandler getParameterPanel(final int index) throws PluginException {
		return records != null && index < records.length ? records[index].getParameterPanel() : null;
	}


	/**
	 * Returns the options dialog of the menu item whose order
	 * in the list of menu items is <CODE>index</CODE>.
	 * @param index the required order of the menu item
	 * @return the options dialog of the menu item whose order
	 *         in the list of menu items is <CODE>index</CODE>
	 * @throws PluginException in case of some problems
	 */
	public OptionsPane getOptionsPane(final int index) throws PluginException {
		return records != null && index < records.length ? records[index].getOptionsPane() : null;
	}


	/**
	 * Returns the plugin of the menu item whose order
	 * in the list of menu items is <CODE>index</CODE>.
	 * @param index the required order of the menu item
	 * @return the plugin of the menu item whose order
	 *         in the list of menu items is <CODE>index</CODE>
	 * @throws PluginException in case of some problems
	 */
	public CalculatorPlugin getPlugin(final int index) throws PluginException {
		return records != null && index < records.length ? records[index].getPlugin() : null;
	}


	/**
	 * Returns the associated plugin display instance.
	 * @param index the required order of the menu item
	 * @return the associated plugin display instance
	 * @throws PluginException in case of some problems
	 */
	public CalculatorPluginDisplay getDisplay(final int index) throws PluginException {
		return records != null && index < records.length ? records[index].getDisplay() : null;
	}

	/**
	 * Returns <CODE>true</CODE> if the menu item whose
	 * order in the list of menu items is <CODE>index</CODE>
	 * takes individual parameters or <CODE>false</CODE> otherwise.
	 * @param index the required order of the menu item
	 * @return <CODE>true</CODE> if the menu item whose
	 *         order in the list of menu items is <CODE>index</CODE>
	 *         takes individual parameters or <CODE>false</CODE> otherwise
	 */
	public boolean hasParameters(final int index) {
		return records != null && index < records.length ? records[index].withParameters : false;
	}


	/**
	 * Returns <CODE>true</CODE> if the options pane of the menu item whose
	 * order in the list of menu items is <CODE>index</CODE> is loaded or
	 * <CODE>false</CODE> otherwise.
	 * @param index the required order of the menu item
	 * @return <CODE>true</CODE> if the options pane of the menu item whose
	 *         order in the list of menu items is <CODE>index</CODE> is loaded
	 *         or <CODE>false</CODE> otherwise
	 */
	public boolean isOptionsPaneLoaded(final int index) {
		return records != null && index < records.length ? records[index].optionsPane != null : false;
	}


	/**
	 * Returns the index of the utility with the specified key.
	 * @param key the key of the utility
	 * @return the index of the utility with the specified key or <CODE>-1</CODE>
	 *         if no such utility exists
	 */
	public int getPluginIndex(final String key) {
		if (records == null) {
			return -1;
		}
		for (int i = 0; i < records.length; i++) {
			// Matches against the keys as rewritten by makeKeysUnique, which are the menu texts
			// for items that have a menu.
			if (key.equals(records[i].key)) {
				return i;
			}
		}
		return -1;
	}


	// ============================ Inner classes ===========================

	/**
	 * A class for describing a calculator plugin.
	 *
	 * @see CalculatorPlugin
	 */
	public class PluginRecord implements Comparable {

		// =========================== Package fields ===================
		/** The unique identifier of this menu item */
		String key = null;

		/** The name of the class that implements this calculator plugin */
		String className = null;

		/** The name of the outside JAR where to the class is found */
		String jarName = null;

		/** The menu name of this menu item */
		String menu = null;

		/** The name of the submenu into which this item falls */
		String group = null;

		/** The keyboard accelerator key of this menu item */
		char mnemonic = ' ';

		/** The keyboard accelerator key of the submenu into which this item falls */
		char groupMnemonic = ' ';

		/** <CODE>true</CODE> if the plugin of this menu item takes on parameters */
		boolean withParameters = true;

		/**
		 * <CODE>true</CODE> if a separator is drawn before this menu item in the
		 * tool menu
		 */
		boolean separator = false;


		// =========================== Private fields ===================
		private CalculatorPlugin plugin = null;
		/**
		 * Lazily created. Each is loaded on first request and kept until reset.
		 */
		private CalculatorPluginDisplay display = null;
		private ParameterPanelHandler parameterPanel = null;
		private OptionsPane optionsPane = null;


		// =========================== Constructor ======================
		PluginRecord(
			final String key, final String className, final String jarName,
			final String menu, final String mnemonic, final String group,
			final String groupMnemonic, final boolean withParameters,
			final boolean separator
		) throws PluginException {
			// At least one of class name and jar must be present. Empty class or jar fields are
			// stored as null.
			if (className == null && jarName == null)
				throw new PluginException(
					"Neither class name nor jar is specified for plugin key: " + key
				);
			this.key = key;
			this.className = className == null || className.length() > 0 ?
				className : null;
			this.jarName = jarName == null || jarName.length() > 0 ?
				jarName : null;
			this.menu = menu;
			// Only the first character is used, and a blank is used when the field is missing or
			// empty.
			this.mnemonic = mnemonic == null || mnemonic.length() == 0 ?
				' ' : mnemonic.charAt(0);
			this.group = group;
			this.groupMnemonic = groupMnemonic == null || groupMnemonic.length() == 0 ?
				' ' : groupMnemonic.charAt(0);
			this.withParameters = withParameters;
			this.separator = separator;
		}


		// =========================== Public methods ===================
		// Comparable
		/**
		 * Compares the key of this object to that of the
		 * <CODE>PluginRecord</CODE> given as argument. Records with a
		 * <CODE>null</CODE> key sort last.
		 * @param o the <CODE>PluginRecord</CODE> instance to be used in
		 *          comparison.
		 * @return the value <CODE>0</CODE> if the key of this object is equal
		 *         to the key of the argument object,
		 *         a value less than <CODE>0</CODE> if the key of this object
		 *         is lexicographically less than the key of the argument object, or
		 *         a value greater than <CODE>0</CODE> if the key of this object
		 *         is lexicographically greater than the key of the argument object,
		 */
		@Override
		public int compareTo(final Object o) {
			// Records with a null key sort after all others.
			if (key == null) {
				return 1;
			}
			final PluginRecord rec = (PluginRecord)o;
			if (rec.key == null) {
				return -1;
			}
			return key.compareTo(rec.key);
		}


		/**
		 * Stores the settings in the plugin's parameter panel.
		 */
		public synchronized void saveParameterSettings() {
			// Nothing is stored for items whose panel was never loaded, or in an untrusted
			// environment.
			if (parameterPanel == null) {
				return;
			}
			if (Environment.UNTRUSTED) {
				return;
			}
			// className is set by now, because every path that loads a panel resolves it first.
			final String shortName =
				className.substring(className.lastIndexOf(".") + 1);
			try {
				final OutputStream stream =
					DotfileUtil.create(shortName + "Parameters.properties");
				parameterPanel.getStoredParameters(parameterSettings);
				parameterSettings.store(stream, shortName + " parameter settings");
				stream.flush();
				stream.close();
			} catch (final IOException e) {
				System.err.println("Could not save plugin parameter settings for: "
					+ shortName);
				System.err.println(e);
			}
		}


		/**
		 * Returns the parameter panel. It causes the
		 * loading of this parameter panel if it is not loaded yet.
		 * @return the parameter panel
		 * @throws PluginException in case of some problems
		 */
		public synchronized ParameterPanelHandler getParameterPanel() throws PluginException {
			loadParameterPanel();
			return parameterPanel;
		}


		/**
		 * Returns the options dialog for this plugin.
		 * @return the options dialog for this plugin
		 * @throws PluginException in case of some problems
		 */
		public synchronized OptionsPane getOptionsPane() throws PluginException {
			loadOptionsPane();
			return optionsPane;
		}


		/**
		 * Returns the plugin represented by this menu item. It causes the
		 * loading of this plugin if it is not loaded yet.
		 * @return the plugin
		 * @throws PluginException in case of some problems
		 */
		public synchronized CalculatorPlugin getPlugin() throws PluginException {
			loadPlugin();
			try {
				return plugin;
			} finally {
				// The finally block runs after the return value is taken. The caller still gets
				// this instance, but a plugin that cannot repeat is dropped from the cache, so the
				// next call creates a new one.
				if (!plugin.canRepeat()) {
					plugin = null;
				}
			}
		}


		/**
		 * Returns the plugin display represented by this menu item. It causes the
		 * loading of this plugin display if it is not loaded yet.
		 * @return the plugin
		 * @throws PluginException in case of some problems
		 */
		public synchronized CalculatorPluginDisplay getDisplay() throws PluginException {
			loadDisplay();
			try {
				return display;
			} finally {
				// A MultipleMoleculeDisplay and its plugin are never cached, so every call builds
				// a fresh pair.
				if (display instanceof MultipleMoleculeDisplay) {
					display = null;
					plugin = null;
				}
			}
		}


		// =========================== Private methods ==================
		private void loadParameterPanel() throws PluginException {
			// Items marked NOPARAMS never get a parameter panel or options pane.
			if (!withParameters) {
				// Plugin of this menu item has no parameters.
				return;
			}
			if (parameterPanel != null) {
				// Parameter panel is already loaded.
				return;
			}
			// Once a display exists, its panel is used rather than building one from the
			// descriptor.
			if (display != null) {
				parameterPanel = display.getParameterPanel();
			} else {
				if (className == null) {
					className = resolveClassName();
				}
				parameterPanel = createDefaultParameterPanel(
					className, parentComponent
				);
				// No XML descriptor was found, so the panel comes from the display, which is
				// loaded on demand.
				if (parameterPanel == null) {
					// No descriptor resource found: take the panel from the display.
					loadDisplay();
					parameterPanel = display.getParameterPanel();
				}
			}
			// An item marked as having parameters must end up with a panel from either the
			// descriptor or the display.
			if (parameterPanel == null) {
				throw new PluginException(
					"Could not load parameter panel for class: "
					+ className
				);
			}
		}


		private void loadOptionsPane() throws PluginException {
			if (!withParameters) {
				return;
			}
			// A cached dialog is reused only while it belongs to the same window that now contains
			// parentComponent. If the parent was moved or replaced, the dialog is rebuilt with the
			// new owner.
			if (optionsPane != null && optionsPane.getOwner() == SwingUtilities.getWindowAncestor(parentComponent)) {
				// Options dialog is already loaded.
				return;
			}
			optionsPane = null;
			if (parameterPanel == null)
				loadParameterPanel();
			final String title = menu != null ? menu : "";
			// A Dialog ancestor is preferred as owner over a Frame. With neither, the pane is
			// created without an owner.
			Dialog dialog = (Dialog)SwingUtilities.getAncestorOfClass(Dialog.class, parentComponent);
			if (dialog != null) {
				optionsPane = new OptionsPane(
					dialog, key, title, parameterPanel, okActionListener
				);
			} else {
				Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parentComponent);
				if (frame != null) {
					optionsPane = new OptionsPane(
						frame, key, title, parameterPanel, okActionListener
					);
				} else {
					optionsPane = new OptionsPane(
						key, title, parameterPanel, okActionListener
					);
				}
			}
			// Runs after the pane is built on every branch, so it always has a pane to place.
			optionsPane.setLocationRelativeTo(parentComponent);
		}


		private void loadPlugin() throws PluginException {
			if (plugin != null) {
				return;
			}
			if (className == null)
				className = resolveClassName();
			// className is resolved before creation, so later display lookups can use it.
			plugin = CalculatorPlugin.create(className, jarName);
		}


		private void loadDisplay() throws PluginException {
			if (display != null)
				return;
			loadPlugin();
			// The display class is looked up as className plus "Display" through the plugin. If
			// none is found, the generic CalculatorPluginDisplay is used. loadPlugin must run
			// first, because it creates the plugin and resolves className.
			Class cls = plugin.loadClass(className + "Display");
			if (cls == null)
				cls = CalculatorPluginDisplay.class;
			try {
				display = (CalculatorPluginDisplay)cls.newInstance();
			} catch (final InstantiationException e) {
				throw new PluginException(e);
			} catch (final IllegalAccessException e) {
				throw new PluginException(e);
			} catch (final SecurityException e) {
				throw new PluginException(e);
			} catch (final ClassCastException e) {
				throw new PluginException(e);
			}
			display.setPlugin(plugin);
			display.setParent(parentComponent);
			display.setTitle(menu);
			// parameterPanel may still be null here when this is reached from loadParameterPanel.
			// The panel is then read back from the display.
			display.assignParameterPanel(parameterPanel);
		}


		/**
		 * A class name can come only from the jar's Plugin-Class attribute. Without a jar or that
		 * attribute, the item cannot be resolved.
		 */
		private String resolveClassName() throws PluginException {
			if (jarName == null) {
				throw new PluginException("No class specified for plugin: " + key);
			}
			final String cn = CalculatorPlugin.readAttribute("Plugin-Class", jarName);
			if (cn == null) {
				throw new PluginException("No class specified for plugin: " + key);
			}
			return cn;
		}
	}
}
