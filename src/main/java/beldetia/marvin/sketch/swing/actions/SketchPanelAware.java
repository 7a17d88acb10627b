package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * An action (or menu provider) that is told which sketch panel it serves.
 */
public interface SketchPanelAware {

    void setSketchPanel(SketchPanel panel);
}
