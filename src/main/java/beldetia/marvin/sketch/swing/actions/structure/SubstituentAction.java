/*
 * Opens a modal dialog holding a new sketch panel that shares this panel's user settings. An
 * Attach button in it is bound to the new panel's transfer action. The new panel's molecule
 * provider links it back to this panel and to the dialog, so the transfer step does the attaching
 * and closing.
 */
package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.SubstituentMoleculeProvider;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Opens a second sketcher in a dialog; its Attach button (the "transfer"
 * action) puts the structure drawn there beside this panel's structure
 * (SubstituentMoleculeProvider) and closes the dialog.
 */
public class SubstituentAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e) {
        SketchPanel source = getPanel();
        // The dialog is owned by the panel's window; any window that is not a Dialog is cast to
        // Frame.
        Window w = SwingUtilities.getWindowAncestor(source);
        JDialog dialog = w instanceof Dialog ? new JDialog((Dialog) w, "Substituent", true)
            : new JDialog((Frame) w, "Substituent", true);
        SketchPanel target = new SketchPanel(null, source.getUserSettings());
        // Set before init, so the new panel is built without a menu bar.
        target.setParameter("menubar", "false");
        target.init();
        target.setMoleculeProvider(new SubstituentMoleculeProvider(source, target, dialog));
        // The button takes the transfer action from the new panel's GUI module, so it acts on the
        // substituent panel; its label is then replaced with Attach.
        JButton attach = new JButton(target.getGUIModule().getActions().getAction("transfer"));
        attach.setText("Attach");
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(attach);
        dialog.getContentPane().add(target, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Closing the dialog from its window frame disposes it without transferring anything.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.pack();
        dialog.setLocationRelativeTo(source);
        // The dialog is modal, so this call returns only after it closes.
        dialog.setVisible(true);
    }
}
