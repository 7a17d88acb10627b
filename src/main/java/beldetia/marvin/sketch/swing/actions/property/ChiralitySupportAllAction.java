/*
 * Chirality-support radio action for mode 2. It is selected while the panel's
 * getChiralitySupport() returns 2, and a click sets 2.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class ChiralitySupportAllAction extends AbstractChiralitySupportAction {

    public ChiralitySupportAllAction() {
        super(2);
    }

    public ChiralitySupportAllAction(SketchPanel panel) {
        super(panel, 2);
    }
}
