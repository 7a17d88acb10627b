/*
 * Creates and shows template library and template properties dialogs for the sketch panel given
 * through setSketchPanel, returning the created dialogs as Object.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.swing.templates.TemplateAction;

import javax.swing.JComponent;

public interface TemplateDialogFactory {
    void setSketchPanel(SketchPanel sketchPanel);
    Object createTemplateLibraryDialog();
    void showTemplateLibraryDialog();
    Object createTemplatePropertiesDialog(JComponent comp, TemplateAction ta);
    void showTemplatePropertiesDialog(JComponent comp, TemplateAction ta);
}
