package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.plugin.PluginManager;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.manager.ActionStub;
import beldetia.marvin.util.CallbackIface;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * The action of a calculation plugin, one per <code>plugin.*</code> key of
 * the GUI module's properties; the plugin is loaded when it is first run.
 * The key's value is the key of a plugin in the panel's Tools menu files
 * (its menu text); the plugins are read by one {@link PluginManager} per
 * panel, kept as a client property of the panel.
 */
public class PluginActionStub extends AbstractAction implements ActionStub {

    private static final long serialVersionUID = 1L;

    private final SketchPanel panel;
    private final String pluginSpec;

    public PluginActionStub(SketchPanel panel, String pluginSpec) {
        this.panel = panel;
        this.pluginSpec = pluginSpec;
    }

    /**
     * Returns the action named by the plugin's menu text and mnemonic, or
     * null if the panel's Tools menu files have no plugin with the key.
     */
    public Action newInstance() {
        CallbackIface manager = getManager(panel);
        int n = manager != null ? ((Integer) manager.callback("getCount", null)).intValue() : 0;
        for (int i = 0; i < n; i++) {
            if (pluginSpec.equals(manager.callback("getKey", i))) {
                Action action = new PluginActionStub(panel, pluginSpec);
                action.putValue(NAME, manager.callback("getMenu", i));
                char mnemonic = ((Character) manager.callback("getMnemonic", i)).charValue();
                if (mnemonic != ' ') {
                    action.putValue(MNEMONIC_KEY, (int) Character.toUpperCase(mnemonic));
                }
                return action;
            }
        }
        return null;
    }

    public boolean canReturnNull() {
        return true;
    }

    /**
     * Runs the plugin on the panel's molecule, then stores the parameter
     * values in the user's settings.
     */
    public void actionPerformed(ActionEvent e) {
        CallbackIface manager = getManager(panel);
        if (manager != null) {
            manager.callback(pluginSpec, panel.getMol());
            manager.callback("saveParameterSettings", null);
        }
    }

    private static CallbackIface getManager(SketchPanel panel) {
        Object manager = panel.getClientProperty(PluginManager.class);
        if (manager == null) {
            manager = new PluginManager().callback("init", panel);
            panel.putClientProperty(PluginManager.class, manager != null ? manager : Boolean.FALSE);
        }
        return manager instanceof CallbackIface ? (CallbackIface) manager : null;
    }
}
