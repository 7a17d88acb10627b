package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * The dialog that adds a template set to the template library.
 */
public class AddTemplateSetDialogImpl {

    public AddTemplateSetDialogImpl(TemplateLibraryManagerDialogImpl owner, SketchPanel sketchPanel) {
        throw new UnsupportedOperationException("issue 18");
    }

    public void open() {
        throw new UnsupportedOperationException("issue 18");
    }
}
