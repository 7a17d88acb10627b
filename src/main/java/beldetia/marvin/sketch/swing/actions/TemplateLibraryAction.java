/*
 * On each run, loads the template dialog factory by module name, points it at this action's panel
 * and shows the library dialog.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.TemplateDialogFactory;
import beldetia.marvin.util.MarvinModule;

import java.awt.event.ActionEvent;

/**
 * Opens the template library manager.
 */
public class TemplateLibraryAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    public TemplateLibraryAction() {
    }

    public TemplateLibraryAction(SketchPanel panel) {
        super(panel);
    }

    public void actionPerformed(ActionEvent e) {
        TemplateDialogFactory factory = (TemplateDialogFactory) MarvinModule.load("sketch.swing.TemplateDialogFactoryImpl");
        // A null factory is skipped, so the action then does nothing.
        if (factory != null) {
            factory.setSketchPanel(getPanel());
            factory.showTemplateLibraryDialog();
        }
    }
}
