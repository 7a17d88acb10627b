/*
 * Selects the cyclopentane template tool by passing the resource name Cyclopentane.t to
 * TemplateAction, which loads and caches it.
 */
package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 *
 * Action that sets the cyclopentane sketch tool.
 */
public class CyclopentaneAction extends TemplateAction {

    private static final String templateFile = "Cyclopentane.t";

	public CyclopentaneAction(SketchPanel panel) {
		super(panel, templateFile);
	}

	public CyclopentaneAction() {
		super(templateFile);
	}
}
