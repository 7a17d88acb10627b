/*
 * Dialog with OK/Cancel buttons for choosing a search type, with four mutually exclusive radio
 * buttons and a similarity percentage spinner. The buttons exist from construction, but the button
 * group and the spinner are created only in buildContentPanel. Because getPercentage uses the
 * spinner, it depends on that method having run. After the dialog closes, callers read getChoice,
 * which returns one of the FULL to SUPERSTRUCTURE constants, and getPercentage. Neither getter
 * checks whether the dialog was cancelled.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;

public class PubChemDialog extends AbstractDialog {

    private ButtonGroup buttonGroup = null;
    private JRadioButton fullButton = new JRadioButton("Full structure search");
    private JRadioButton similarityButton = new JRadioButton("Similarity search   percentage:");
    private JRadioButton substructureButton = new JRadioButton("Substructure search");
    private JRadioButton superstructureButton = new JRadioButton("Superstructure search");
    private JSpinner percentageSpinner = null;
    
    public static final int FULL = 0;
    public static final int SIMILARITY = 1;
    public static final int SUBSTRUCTURE = 2;
    public static final int SUPERSTRUCTURE = 3;

    public PubChemDialog(Dialog owner) {
        super(owner);
    }

    public PubChemDialog(Dialog owner, String title) {
        super(owner, title);
    }

    public PubChemDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public PubChemDialog(Frame owner) {
        super(owner);
    }

    public PubChemDialog(Frame owner, String title) {
        super(owner, title);
    }

    public PubChemDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    @Override
    protected JComponent buildButtonBar() {
        return buildOKCancelButtonBar();
    }

    @Override
    protected JComponent buildContentPanel() {
        JPanel p = new JPanel();
        // Start value 90, range 1 to 100, step 1; the Integer arguments make the spinner values
        // Integers.
        SpinnerNumberModel model = new SpinnerNumberModel(90, 1, 100, 1);
        percentageSpinner = new JSpinner(model);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        buttonGroup = new ButtonGroup();
        buttonGroup.add(fullButton);
        buttonGroup.add(similarityButton);
        buttonGroup.add(substructureButton);
        buttonGroup.add(superstructureButton);
        p.add(fullButton);        
        // A horizontal split pane with a zero-width divider and no border puts the similarity
        // button and its spinner side by side on one line.
        JSplitPane ps = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, similarityButton, percentageSpinner);
        ps.setDividerSize(0);
        ps.setBorder(null);
        p.add(ps);
        p.add(substructureButton);
        p.add(superstructureButton);
        // Full structure search starts selected.
        fullButton.setSelected(true);
        return p;
    }
    
    public int getPercentage(){
        // Parses the value's string form, which for this model's Integer values is a plain decimal
        // number such as "90".
        return Integer.parseInt(percentageSpinner.getValue().toString());
    }
        
    public int getChoice(){
        // SUPERSTRUCTURE is the fall-through result, returned whenever none of the first three
        // buttons is selected.
        if(fullButton.isSelected()) return FULL;
        else if(similarityButton.isSelected()) return SIMILARITY;
        else if(substructureButton.isSelected()) return SUBSTRUCTURE;
        else return SUPERSTRUCTURE;
    }
}
