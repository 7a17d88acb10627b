package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.PeriodicSystemDialogImpl;
import beldetia.marvin.sketch.swing.modules.SketchToggleButton;
import beldetia.struc.Molecule;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Advanced tab of the periodic system dialog: pseudo atoms, SMARTS atoms,
 * R-group atoms and value atoms. Each kind has a toggle button and a text
 * field; pressing the button (or Enter in the field) makes the sketcher draw
 * the atom built from the text, or the kind's representative atom when the
 * field is empty. A text that cannot be built is reported below, not drawn.
 */
public class AdvancedPanel extends JPanel implements PeriodicSystemDialogImpl.ToggleListener {

    private static final long serialVersionUID = 1L;

    private static final String[] NAMES = {"Pseudo", "SMARTS", "R-group", "Value"};
    private static final String[] TOOLTIPS = {"Pseudo atom with the typed label (e.g. Pol)",
        "Query atom or fragment from a SMARTS string (e.g. [#6;R2])",
        "R-group atom with the typed number (e.g. 1 or R1)",
        "Atom standing for the typed value (e.g. n)"};
    private static final CustomPropertyBuilder[] BUILDERS = {new PseudoBuilder(),
        new SmartsBuilder(), new RGroupBuilder(), new ValueBuilder()};

    private SketchPanel sketchPanel;
    private PeriodicSystemDialogImpl.ToggleListener toggleListener;
    private SketchToggleButton[] buttons = new SketchToggleButton[NAMES.length];
    private JTextField[] fields = new JTextField[NAMES.length];
    private ButtonGroup group = new ButtonGroup();
    private JLabel errorLabel = new JLabel(" ");

    public AdvancedPanel(SketchPanel sketchPanel) {
        this.sketchPanel = sketchPanel;
        setBorder(Borders.TABBED_DIALOG_BORDER);
        setLayout(new FormLayout("pref, 4dlu, 100dlu:grow",
                "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, fill:0:grow"));
        CellConstraints cc = new CellConstraints();
        for (int i = 0; i < NAMES.length; i++) {
            final int kind = i;
            buttons[i] = new SketchToggleButton(NAMES[i], BUILDERS[i].buildRepresentativeMolecule());
            buttons[i].setDescription(TOOLTIPS[i]);
            buttons[i].setToolTipText(TOOLTIPS[i]);
            buttons[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    choose(kind);
                }
            });
            fields[i] = new JTextField();
            fields[i].setToolTipText(TOOLTIPS[i]);
            fields[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    buttons[kind].setSelected(true);
                    choose(kind);
                }
            });
            group.add(buttons[i]);
            add(buttons[i], cc.xy(1, 2 * i + 1));
            add(fields[i], cc.xy(3, 2 * i + 1));
        }
        errorLabel.setForeground(Color.RED);
        add(errorLabel, cc.xyw(1, 2 * NAMES.length + 1, 3));
    }

    public void setToggleListener(PeriodicSystemDialogImpl.ToggleListener listener) {
        this.toggleListener = listener;
    }

    /**
     * Listens to the other tab's buttons: deselects this tab's buttons.
     */
    public void toggleActionPerformed() {
        group.clearSelection();
    }

    /**
     * Sets the tool of a kind of special atom from its text field, or goes
     * back to selection if its button was released.
     */
    private void choose(int kind) {
        errorLabel.setText(" ");
        if (!buttons[kind].isSelected()) {
            sketchPanel.useDefaultSelectionMode();
            notifyToggleListener();
            return;
        }
        String text = fields[kind].getText().trim();
        Molecule mol = text.length() == 0 ? buttons[kind].getMol()
                : BUILDERS[kind].buildMolecule(text, 2);
        if (mol == null || mol.getAtomCount() == 0) {
            errorLabel.setText("Invalid " + NAMES[kind] + ": " + text);
            group.clearSelection();
            return;
        }
        sketchPanel.setSketchMode(sketchPanel.getEditor().createSM(mol), false, false, true, false);
        notifyToggleListener();
    }

    private void notifyToggleListener() {
        if (toggleListener != null) {
            toggleListener.toggleActionPerformed();
        }
    }
}
