/*
 * Selects the naphthalene template tool by passing the resource name Naphthalene.t to
 * TemplateAction, which loads and caches it.
 */
package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Sets the tool to naphthalene template.
 */
public class NaphthaleneAction extends TemplateAction {

    private static final String templateFile = "Naphthalene.t";

    public NaphthaleneAction(){
        super(templateFile);
    }

	public NaphthaleneAction(SketchPanel panel) {
		super(panel, templateFile);
	}

}
