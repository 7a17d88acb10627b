/*
 * A template action tied to the benzene aromatic template name, which it passes to the superclass
 * with or without a sketch panel.
 */
package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.sketch.swing.SketchPanel;

public class BenzeneAromaticAction extends TemplateAction {

    private static final String TEMPLATE_NAME = "BenzeneAromatic.t";
    
    public BenzeneAromaticAction() {
        super(TEMPLATE_NAME);
    }

    public BenzeneAromaticAction(SketchPanel panel) {
        super(panel, TEMPLATE_NAME);
    }
}
