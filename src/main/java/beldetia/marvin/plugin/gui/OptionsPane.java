package beldetia.marvin.plugin.gui;

import beldetia.marvin.plugin.ParameterPanelHandler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * The options dialog of a plugin, holding its parameter panel.
 */
public class OptionsPane extends JDialog {

    private static final long serialVersionUID = 1L;

    public OptionsPane(Dialog owner, String key, String title, ParameterPanelHandler panel,
            ActionListener okListener) {
        super(owner, title, true);
        throw new UnsupportedOperationException("issue 19");
    }

    public OptionsPane(Frame owner, String key, String title, ParameterPanelHandler panel,
            ActionListener okListener) {
        super(owner, title, true);
        throw new UnsupportedOperationException("issue 19");
    }

    public OptionsPane(String key, String title, ParameterPanelHandler panel,
            ActionListener okListener) {
        super((Frame) null, title, true);
        throw new UnsupportedOperationException("issue 19");
    }
}
