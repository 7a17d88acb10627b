package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Shows the help of a molecule panel.
 */
public class HelpAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final ResourceBundle resources;
    private final MolPanel panel;
    private final int kind;

    /**
     * @param resources the bundle holding the label ("help.label")
     * @param panel     the panel whose help is shown
     * @param kind      which help is shown
     */
    public HelpAction(ResourceBundle resources, MolPanel panel, int kind) {
        super(resources.getString("help.label"));
        this.resources = resources;
        this.panel = panel;
        this.kind = kind;
    }

    /**
     * Shows the help text of the kind ("help.text" + kind in the bundle).
     */
    public void actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(panel, resources.getString("help.text" + kind),
                resources.getString("help.label"), JOptionPane.INFORMATION_MESSAGE);
    }
}
