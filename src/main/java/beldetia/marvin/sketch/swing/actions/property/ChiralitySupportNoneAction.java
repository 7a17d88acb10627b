/*
 * Chirality-support radio action for mode 0. It is selected while the panel's
 * getChiralitySupport() returns 0, and a click sets 0.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class ChiralitySupportNoneAction extends AbstractChiralitySupportAction{

    public ChiralitySupportNoneAction() {
        super(0);
    }

    public ChiralitySupportNoneAction(SketchPanel panel) {
        super(panel, 0);
    }
}
