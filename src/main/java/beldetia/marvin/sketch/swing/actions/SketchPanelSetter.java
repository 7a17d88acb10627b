package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.module.Configurer;

/**
 * Configures the actions the GUI module creates: each
 * {@link SketchPanelAware} action is given the panel.
 */
public class SketchPanelSetter implements Configurer {

    private final SketchPanel panel;

    public SketchPanelSetter(SketchPanel panel) {
        this.panel = panel;
    }

    public void configure(Object o) {
        if (o instanceof SketchPanelAware) {
            ((SketchPanelAware) o).setSketchPanel(panel);
        }
    }
}
