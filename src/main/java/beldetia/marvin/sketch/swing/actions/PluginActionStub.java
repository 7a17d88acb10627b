package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.manager.ActionStub;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * The action of a calculation plugin, one per <code>plugin.*</code> key of
 * the GUI module's properties; the plugin is loaded when it is first run.
 */
public class PluginActionStub extends AbstractAction implements ActionStub {

    private static final long serialVersionUID = 1L;

    private final SketchPanel panel;
    private final String pluginSpec;

    public PluginActionStub(SketchPanel panel, String pluginSpec) {
        this.panel = panel;
        this.pluginSpec = pluginSpec;
    }

    public Action newInstance() {
        throw new UnsupportedOperationException("issue 19");
    }

    public boolean canReturnNull() {
        throw new UnsupportedOperationException("issue 19");
    }

    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("issue 19");
    }
}
