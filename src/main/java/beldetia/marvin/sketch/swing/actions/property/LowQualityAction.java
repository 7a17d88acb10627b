/*
 * Passes the value 0 to AbstractQualityAction, with or without a panel; HighQualityAction passes
 * 1.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class LowQualityAction extends AbstractQualityAction {

    public LowQualityAction() {
        super(0);
    }

    public LowQualityAction(SketchPanel panel) {
        super(panel, 0);
    }
}
