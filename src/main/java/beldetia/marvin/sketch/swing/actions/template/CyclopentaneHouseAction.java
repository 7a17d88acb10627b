/*
 * Selects the house-shaped cyclopentane template tool by giving TemplateAction the resource name
 * CyclopentaneHouse.t, which it loads and caches.
 */
package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Sets the tool to house-shape cyclopentane template.
 */
public class CyclopentaneHouseAction extends TemplateAction {

    private static final String templateFile = "CyclopentaneHouse.t";

	public CyclopentaneHouseAction(SketchPanel panel) {
		super(panel, templateFile);
	}

	public CyclopentaneHouseAction() {
		super(templateFile);
	}
}
