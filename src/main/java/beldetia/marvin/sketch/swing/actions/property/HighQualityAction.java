/*
 * Passes the value 1 to AbstractQualityAction, with or without a panel; LowQualityAction passes 0
 * instead.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

public class HighQualityAction extends AbstractQualityAction {

    public HighQualityAction() {
    	super(1);
    }

    public HighQualityAction(SketchPanel panel) {
    	super(panel, 1);
    }
}
