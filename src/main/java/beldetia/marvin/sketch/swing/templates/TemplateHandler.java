package beldetia.marvin.sketch.swing.templates;

import beldetia.marvin.sketch.templates.TemplateSet;
import beldetia.struc.Molecule;

/**
 * Keeps the sketcher's template settings: which template sets show on the
 * toolbar, the template behaviour, My Templates and the toolbar limits.
 */
public class TemplateHandler {

    /** Whether the user's own template set (My Templates) is offered. */
    public static boolean myTemplatesEnabled = true;

    public void addToMyTemplates(Molecule mol) {
        throw new UnsupportedOperationException("issue 18");
    }

    public void resetMyTemplates() {
        throw new UnsupportedOperationException("issue 18");
    }

    public int getDefaultTemplateBehavior() {
        throw new UnsupportedOperationException("issue 18");
    }

    public void setDefaultTemplateBehavior(int behaviour) {
        throw new UnsupportedOperationException("issue 18");
    }

    public void setTemplateSetBehaviour(String templateSetName, int behaviour) {
        throw new UnsupportedOperationException("issue 18");
    }

    public int getTemplateLabelSize() {
        throw new UnsupportedOperationException("issue 18");
    }

    public void setTemplateLabelSize(int size) {
        throw new UnsupportedOperationException("issue 18");
    }

    public void setMaxTemplateCount(int count) {
        throw new UnsupportedOperationException("issue 18");
    }

    public void setMaxToolBarActionCount(int count) {
        throw new UnsupportedOperationException("issue 18");
    }

    public boolean isToolBarCustomizationEnabled() {
        throw new UnsupportedOperationException("issue 18");
    }

    public boolean isTemplateSetVisibleOnToolbar(TemplateSet templateSet) {
        throw new UnsupportedOperationException("issue 18");
    }

    public void setTemplateSetVisibleOnToolbar(TemplateSet templateSet, boolean visible, boolean save) {
        throw new UnsupportedOperationException("issue 18");
    }

    public Molecule[] getClean2DTemplates() {
        throw new UnsupportedOperationException("issue 18");
    }

    public void setClean2DTemplates(TemplateSet templateSet, boolean clean) {
        throw new UnsupportedOperationException("issue 18");
    }

    public boolean isClean2DTemplates(TemplateSet templateSet) {
        throw new UnsupportedOperationException("issue 18");
    }

    public void reloadTemplateSet(TemplateSet templateSet) {
        throw new UnsupportedOperationException("issue 18");
    }

    public void removeTemplateSet(TemplateSet templateSet) {
        throw new UnsupportedOperationException("issue 18");
    }

    public boolean moveTemplateSetUp(TemplateSet templateSet) {
        throw new UnsupportedOperationException("issue 18");
    }

    public boolean moveTemplateSetDown(TemplateSet templateSet) {
        throw new UnsupportedOperationException("issue 18");
    }
}
