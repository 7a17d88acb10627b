package beldetia.marvin.plugin.gui;

import beldetia.marvin.io.PositionedInputStream;
import beldetia.marvin.plugin.ParameterPanelHandler;
import beldetia.marvin.plugin.PluginException;

import java.awt.Component;
import java.io.IOException;
import java.util.Properties;

/**
 * Builds a plugin's parameter panel from its XML descriptor.
 */
public class ParameterPanelCreator {

    public ParameterPanelCreator() {
    }

    /**
     * @param utilityClassName the plugin's class name
     * @param parent           the component the panel is shown over
     * @param xml              the descriptor
     * @param userSettings     the user's stored values, or null
     */
    public ParameterPanelHandler createPanel(String utilityClassName, Component parent,
            PositionedInputStream xml, Properties userSettings) throws PluginException, IOException {
        throw new UnsupportedOperationException("issue 19");
    }
}
