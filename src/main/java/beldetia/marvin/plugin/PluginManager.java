package beldetia.marvin.plugin;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ExternalFileLoader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The manager class to create the Tools menu.
 *
 * @see CalculatorPluginManager
 */
public class PluginManager implements CallbackIface {

	// =========================== Private fields ===========================
	/** The parameter name for the tool menu configuration files */
	private static final String CONFIG_PARAM = "toolfiles";

	/** The object that loads and stores the Tools menu */
	private PluginFactory factory = null;

	/** The helper object to implement callbacks */
	private CalculatorPluginManager calculatorPluginManager = null;

	private MolPanel molPanel = null;


	// ============================= Public methods =========================
	/**
	 * The callback method required by CallbackIface.
	 *
	 * @param msg the name of the call. Handled here:
	 * <UL>
	 * <LI>"init"
	 * <LI>"saveParameterSettings"
	 * <LI>"getCount"
	 * <LI>"getMenu"
	 * <LI>"getKey"
	 * <LI>"getMnemonic"
	 * <LI>"getGroup"
	 * <LI>"getGroupMnemonic"
	 * <LI>"getSeparator"
	 * </UL>
	 * All other calls are forwarded to CalculatorPluginManager.
	 *
	 * @param arg the argument object of the call indicated by <CODE>msg</CODE>.
	 *
	 * @return the object to return to the caller of the call indicated by
	 *         <CODE>msg</CODE>.
	 *
	 * @see CalculatorPluginManager
	 */
	@Override
	public Object callback(final String msg, final Object arg) {
		if (msg.equals("init")) {
			// The caller gets this manager on success, or null when no menu item could be loaded.
			return init((MolPanel)arg) ? this : null;
		}
		if (msg.equals("saveParameterSettings")) {
			factory.saveParameterSettings();
			return null;
		}
		if (msg.equals("getCount")) {
			return new Integer(factory.getCount());
		}
		if (msg.equals("getMenu")) {
			// Index messages expect an Integer argument.
			return factory.getMenu(((Integer)arg).intValue());
		}
		if (msg.equals("getKey")) {
			return factory.getKey(((Integer)arg).intValue());
		}
		if (msg.equals("getMnemonic")) {
			return new Character(factory.getMnemonic(((Integer)arg).intValue()));
		}
		if (msg.equals("getGroup")) {
			return factory.getGroup(((Integer)arg).intValue());
		}
		if (msg.equals("getGroupMnemonic")) {
			return new Character(factory.getGroupMnemonic(((Integer)arg).intValue()));
		}
		if (msg.equals("getSeparator")) {
			return new Boolean(factory.getSeparator(((Integer)arg).intValue()));
		}
		// Any message not handled above goes to a CalculatorPluginManager. It is created on first
		// use with the factory and panel current at that time.
		if (calculatorPluginManager == null) {
			calculatorPluginManager = new CalculatorPluginManager(factory, molPanel);
		}
		return calculatorPluginManager.callback(msg, arg);
	}


	/**
	 * Creates a plugin manager callback for the given molpanel.
	 * @param panel the molpanel the callback is registered to
	 * @return true if succeeded, false otherwise (error messages are posted
	 *         to the molpanel ErrorDisplay)
	 */
	public boolean init(final MolPanel panel) {
		molPanel = panel;
		factory = new PluginFactory();

		final String toolFiles = (String)panel.callback("getParameter", CONFIG_PARAM);
		if (toolFiles != null) {
			// "toolfiles" is a comma-separated list, and each entry gets a leading "/". For
			// example, "a.properties,b.properties" reads "/a.properties" and "/b.properties". All
			// of them are merged into one factory.
			final StringTokenizer tokenizer = new StringTokenizer(toolFiles, ",");
			while (tokenizer.hasMoreTokens()) {
				String toolFile = tokenizer.nextToken();
				if (!toolFile.startsWith("/")) {
					toolFile = "/" + toolFile;
				}
				final Properties props = loadConfigFile(toolFile);
				if (props != null) {
					try {
						factory.load(props);
					} catch (final PluginException ex) {
						// A failing file is reported, and the remaining files are still loaded.
						panel.getErrorDisplay().error("Could not load Tools menu from: " + toolFile, ex);
					}
				}
			}
		} else {
			// The default menu is used only when the parameter is absent.
			try {
				factory.load();
			} catch (final PluginException ex) {
				panel.getErrorDisplay().error(
					"Could not load default Tools menu from:\n/xjars/plugins.properties", ex
				);
			}
		}
		// A manager with no menu items reports failure to the caller.
		if (factory.getCount() == 0) {
			factory = null;
		}
		return factory != null;
	}


	private Properties loadConfigFile(final String toolFile) {
		final Properties props = new Properties();
		InputStream in = null;
		final ExternalFileLoader externalFileLoader = new ExternalFileLoader(toolFile);
		try {
			in = externalFileLoader.openFileOutJar();
			if (in == null) {
				in = BasicEnvironment.getResourceAsStream(PluginManager.class, toolFile);
			}
			if (in != null) {
				props.load(new BufferedInputStream(in));
			} else {
				System.err.println("Config file not found: " + toolFile);
				// Null means the file was missing or unreadable, and init then skips it.
				return null;
			}
		} catch (final IOException e) {
			molPanel.getErrorDisplay().error("Could not load config file: " + toolFile, e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (final IOException e) {
				System.err.println("Config file can not be closed: " + toolFile);
			}
		}
		return props;
	}
}
