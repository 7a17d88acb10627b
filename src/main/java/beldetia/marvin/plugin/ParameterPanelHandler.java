package beldetia.marvin.plugin;

import java.util.Properties;

/**
 * The parameter panel of a plugin.
 */
public class ParameterPanelHandler {

    /**
     * Puts the panel's current parameter values into the properties.
     */
    public void getStoredParameters(Properties properties) {
        throw new UnsupportedOperationException("issue 19");
    }
}
