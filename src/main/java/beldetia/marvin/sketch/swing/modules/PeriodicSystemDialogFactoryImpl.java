/*
 * Creates the periodic-system dialog for a sketch panel, owned by the window that contains the
 * panel. setSketchPanel must be called first, because createDialog reads the stored field. The
 * static createDialog picks the Frame or Dialog constructor from the owner's runtime type; when
 * the window is null or is neither type, it passes a null Dialog owner.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.DialogFactory;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class PeriodicSystemDialogFactoryImpl implements DialogFactory {

    SketchPanel sketchPanel;
    @Override
    public void setSketchPanel(SketchPanel sketchPanel) {
        this.sketchPanel = sketchPanel;
    }

    @Override
    public void showDialog() {
        AbstractDialog dialog = (AbstractDialog) createDialog();
        dialog.open();
    }

    @Override
    public Object createDialog() {
        Window window = SwingUtilities.getWindowAncestor(sketchPanel);
        return createDialog(window, sketchPanel);
    }
    
    public static AbstractDialog createDialog(Window w, SketchPanel p) {
        AbstractDialog dialog;
        if (w instanceof Frame) {
            dialog = new PeriodicSystemDialogImpl((Frame) w, p);
        } else if (w instanceof Dialog) {
            dialog = new PeriodicSystemDialogImpl((Dialog) w, p);
        } else {
            dialog = new PeriodicSystemDialogImpl((Dialog) null, p);
        }
        return dialog;
    }
}
