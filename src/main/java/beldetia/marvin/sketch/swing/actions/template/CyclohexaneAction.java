/*
 * Selects the cyclohexane template tool by passing the resource name Cyclohexane.t to
 * TemplateAction, which loads and caches it.
 */
package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Sets the tool to cyclohexane template.
 */
public class CyclohexaneAction extends TemplateAction {

    private static final String templateFile = "Cyclohexane.t";

    public CyclohexaneAction(){
        super(templateFile);
    }

	public CyclohexaneAction(SketchPanel panel) {
		super(panel, templateFile);
	}

}
