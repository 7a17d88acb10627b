package beldetia.marvin.plugin;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.util.CallbackIface;

/**
 * Runs the plugins of a factory on the molecule of a panel.
 */
public class CalculatorPluginManager implements CallbackIface {

    public CalculatorPluginManager(PluginFactory factory, MolPanel panel) {
        throw new UnsupportedOperationException("issue 19");
    }

    public Object callback(String name, Object arg) {
        throw new UnsupportedOperationException("issue 19");
    }
}
