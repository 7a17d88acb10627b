package beldetia.marvin.sketch.swing.templates;

/**
 * Common interface of the template-library model and view classes.
 * 
 * 
 */
public interface TemplateLibraryManager {

    /**
     * Default for setTemplateLabelSize: at most 100 template labels.
     */
    final static int DEFAULT_TEMPLATE_LABEL_SIZE = 100;

    /**
     * Sets the maximum number of template labels.
     * 
     * @param value the maximum number of template labels
     */
    public void setTemplateLabelSize(int value);

}
