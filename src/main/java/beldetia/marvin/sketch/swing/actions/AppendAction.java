/*
 * Action that calls the sketch panel's doAppend. It is enabled only while a panel is attached and
 * that panel reports isReadEnabled; the enabled state is recomputed whenever the panel is set.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;

public class AppendAction extends AbstractSketchAction {

    public AppendAction() {
    }

    public AppendAction(SketchPanel panel) {
        super(panel);
        updateEnabled();
    }

    @Override
    public void setSketchPanel(SketchPanel panel) {
        super.setSketchPanel(panel);
        updateEnabled();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The null check covers actions built with the no-argument constructor and never given a
        // panel.
        if (getPanel() != null) {
            getPanel().doAppend();
        }
    }

    private void updateEnabled() {
        setEnabled(getPanel() != null && getPanel().isReadEnabled());
    }
}
