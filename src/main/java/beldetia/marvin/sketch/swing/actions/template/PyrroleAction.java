/*
 * Selects the pyrrole template tool by passing the resource name Pyrrole.t to TemplateAction,
 * which loads and caches it.
 */
package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Sets the tool to pyrrole template.
 */
public class PyrroleAction extends TemplateAction {

    private static final String templateFile = "Pyrrole.t";

    public PyrroleAction(){
        super(templateFile);
    }

	public PyrroleAction(SketchPanel panel) {
		super(panel, templateFile);
	}

}
