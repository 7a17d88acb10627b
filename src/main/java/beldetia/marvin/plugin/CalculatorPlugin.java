package beldetia.marvin.plugin;

import beldetia.marvin.util.ExternalFileLoader;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * Base of the calculation plugins, which are loaded by class name from the
 * plugin list or from a jar's manifest. A plugin takes the values of its
 * parameter panel, runs on a molecule and gives its result as text for the
 * default display.
 *
 * @see PluginFactory
 * @see CalculatorPluginDisplay
 */
public abstract class CalculatorPlugin {

	// =========================== Private fields ===========================
	/** The class loader the plugin was loaded with */
	private ClassLoader classLoader = null;


	// ============================ Public methods ==========================
	/**
	 * Creates the plugin of a class, loaded from a jar if one is named.
	 * @param className the name of the plugin class
	 * @param jarName the jar holding the class (under the <CODE>plugins</CODE>
	 *                dir beside the start or in the resource path), or
	 *                <CODE>null</CODE> for the program's class path
	 * @return the plugin
	 * @throws PluginException if the class cannot be loaded or is no plugin
	 */
	public static CalculatorPlugin create(final String className, final String jarName) throws PluginException {
		final ClassLoader loader = jarName != null ?
			new URLClassLoader(new URL[] {findJar(jarName)}, CalculatorPlugin.class.getClassLoader()) :
			CalculatorPlugin.class.getClassLoader();
		try {
			final CalculatorPlugin plugin =
				(CalculatorPlugin)Class.forName(className, true, loader).newInstance();
			plugin.classLoader = loader;
			return plugin;
		} catch (final ClassNotFoundException | LinkageError e) {
			throw new PluginException("Could not load plugin class: " + className, e);
		} catch (final InstantiationException | IllegalAccessException | ClassCastException e) {
			throw new PluginException("Could not create plugin: " + className, e);
		}
	}


	/**
	 * Reads a main attribute of a jar's manifest.
	 * @param attribute the attribute name, such as <CODE>Plugin-Class</CODE>
	 * @param jarName the jar
	 * @return the value, or <CODE>null</CODE> if the manifest has none
	 * @throws PluginException if the jar cannot be found or read
	 */
	public static String readAttribute(final String attribute, final String jarName) throws PluginException {
		final URL url = findJar(jarName);
		try {
			final InputStream stream = url.openStream();
			try {
				final Manifest manifest = new JarInputStream(stream).getManifest();
				return manifest != null ? manifest.getMainAttributes().getValue(attribute) : null;
			} finally {
				stream.close();
			}
		} catch (final IOException e) {
			throw new PluginException("Could not read plugin jar: " + jarName, e);
		}
	}


	/**
	 * Returns whether the plugin object may be run again.
	 * @return <CODE>true</CODE>; a plugin that keeps state between runs
	 *         returns <CODE>false</CODE> to be created anew for each run
	 */
	public boolean canRepeat() {
		return true;
	}


	/**
	 * Loads a class through the plugin's class loader.
	 * @param className the class name
	 * @return the class, or <CODE>null</CODE> if it is not found
	 */
	public Class loadClass(final String className) {
		try {
			return Class.forName(className, true,
				classLoader != null ? classLoader : getClass().getClassLoader());
		} catch (final ClassNotFoundException e) {
			return null;
		}
	}


	/**
	 * Sets the parameters of the next run.
	 * @param params the values of the parameter panel by key, empty if the
	 *               plugin has no parameters
	 * @throws PluginException if a value is not valid
	 */
	public abstract void setParameters(Properties params) throws PluginException;


	/**
	 * Runs the calculation on a molecule.
	 * @param mol the molecule
	 * @throws PluginException if the calculation fails
	 */
	public abstract void run(Molecule mol) throws PluginException;


	/**
	 * Returns the result of the last run as text.
	 * @return the result as text
	 */
	public abstract String getResultAsString();


	// ============================ Private methods =========================
	private static URL findJar(final String jarName) throws PluginException {
		final File file = new ExternalFileLoader("plugins/" + jarName).getFileOutJar();
		try {
			if (file != null) {
				return file.toURI().toURL();
			}
		} catch (final MalformedURLException e) {
			throw new PluginException(e);
		}
		final URL url = CalculatorPlugin.class.getResource("/" + jarName);
		if (url == null) {
			throw new PluginException("Plugin jar not found: " + jarName);
		}
		return url;
	}
}
