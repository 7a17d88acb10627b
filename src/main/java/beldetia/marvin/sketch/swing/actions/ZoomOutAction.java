/*
 * Zoom-out action whose enabled state follows whether the panel can still zoom out; when
 * triggered, it steps to the next lower zoom level.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;

public class ZoomOutAction extends AbstractPropertyAction {

    private ZoomModel zoomModel;

    public ZoomOutAction() {
        super("scale");
    }

    public ZoomOutAction(SketchPanel panel) {
        super(panel, "scale");
        // Sets the initial enabled state from the panel's current scale.
        propertyChanged();
    }

    private ZoomModel getZoomModel() {
        if (zoomModel == null) {
            zoomModel = new ZoomModel(getPanel());
        }
        return zoomModel;
    }

    @Override
    protected void propertyChanged() {
        setEnabled(getZoomModel().canZoomOut());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getZoomModel().zoomOut();
    }
}
