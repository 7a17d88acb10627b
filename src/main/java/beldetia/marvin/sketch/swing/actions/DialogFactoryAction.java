package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.DialogFactory;
import beldetia.marvin.sketch.swing.PeriodicSystemDialog;
import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.marvin.util.MarvinModule;

import java.awt.event.ActionEvent;

/**
 * Opens a dialog through its {@link DialogFactory}, loaded by module name:
 * the periodic system ("sketch.swing.PeriodicSystemDialogFactoryImpl") or
 * the generic groups ("sketch.swing.GenericsDialogFactoryImpl").
 */
public class DialogFactoryAction extends AbstractSketchAction implements EnumeratedAction<String> {

    private static final long serialVersionUID = 1L;

    private String module = "sketch.swing.PeriodicSystemDialogFactoryImpl";

    public String[] getValues() {
        return new String[] {"sketch.swing.PeriodicSystemDialogFactoryImpl",
            "sketch.swing.GenericsDialogFactoryImpl"};
    }

    public void setValue(String value) {
        module = value;
    }

    /** The dialog opened by this action; opened again rather than made anew. */
    private AbstractDialog dialog;

    public void actionPerformed(ActionEvent e) {
        if (dialog == null) {
            DialogFactory factory = (DialogFactory) MarvinModule.load(module);
            factory.setSketchPanel(getPanel());
            dialog = (AbstractDialog) factory.createDialog();
            if (dialog instanceof PeriodicSystemDialog) {
                getPanel().setPeriodicSystemDialog((PeriodicSystemDialog) dialog);
            }
        }
        dialog.open();
    }
}
