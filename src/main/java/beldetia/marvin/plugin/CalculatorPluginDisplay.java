package beldetia.marvin.plugin;

import java.awt.Component;

/**
 * Shows the results of a calculation plugin.
 */
public class CalculatorPluginDisplay {

    public CalculatorPluginDisplay() {
    }

    public void setPlugin(CalculatorPlugin plugin) {
        throw new UnsupportedOperationException("issue 19");
    }

    public void setParent(Component parent) {
        throw new UnsupportedOperationException("issue 19");
    }

    public void setTitle(String title) {
        throw new UnsupportedOperationException("issue 19");
    }

    public void assignParameterPanel(ParameterPanelHandler panel) {
        throw new UnsupportedOperationException("issue 19");
    }

    public ParameterPanelHandler getParameterPanel() throws PluginException {
        throw new UnsupportedOperationException("issue 19");
    }
}
