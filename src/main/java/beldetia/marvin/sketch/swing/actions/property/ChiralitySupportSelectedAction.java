/*
 * Chirality-support radio action for mode 1. It is selected while the panel's
 * getChiralitySupport() returns 1, and a click sets 1.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class ChiralitySupportSelectedAction extends AbstractChiralitySupportAction{

    public ChiralitySupportSelectedAction() {
        super(1);
    }

    public ChiralitySupportSelectedAction(SketchPanel panel) {
        super(panel, 1);
    }
}
