package beldetia.marvin.plugin;

/**
 * Base of the calculation plugins, which are loaded by class name from the
 * plugin list or from a jar's manifest.
 */
public abstract class CalculatorPlugin {

    /**
     * Creates the plugin of a class, loaded from a jar if one is named.
     */
    public static CalculatorPlugin create(String className, String jarName) throws PluginException {
        throw new UnsupportedOperationException("issue 19");
    }

    /**
     * Reads a main attribute of a jar's manifest.
     */
    public static String readAttribute(String attribute, String jarName) throws PluginException {
        throw new UnsupportedOperationException("issue 19");
    }

    /**
     * Returns whether the plugin object may be run again.
     */
    public boolean canRepeat() {
        throw new UnsupportedOperationException("issue 19");
    }

    /**
     * Loads a class through the plugin's class loader, or returns null.
     */
    public Class loadClass(String className) {
        throw new UnsupportedOperationException("issue 19");
    }
}
