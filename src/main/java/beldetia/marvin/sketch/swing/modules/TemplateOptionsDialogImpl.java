/*
 * A modal dialog for template options: the maximum loaded template count, the coordinate behavior,
 * the template image size and the maximum toolbar button count. buildContentPanel fills each
 * spinner from the panel's current template settings. apply writes the three spinner values to the
 * template handler. The behavior choice is not applied here; callers read it through
 * getSelectedBehaviour.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class TemplateOptionsDialogImpl extends AbstractDialog {
    
    private static final String TITLE="Template Options";
    
    private JSpinner maxTemplateCountSpinner;
    private JSpinner maxToolBarSpinner;
    private JComboBox behaviourComboBox;
    private SketchPanel sketchPanel;
    /**
     * Index preselected in the behavior combo box, used only when behaviourEnabled is true.
     */
    private int behaviour=0;
    /**
     * When false, the combo box is disabled and getSelectedBehaviour reports -1.
     */
    private boolean behaviourEnabled;
    private JSpinner labelSizeSpinner;

    public TemplateOptionsDialogImpl(Frame ownerFrame, SketchPanel sketchPanel, int behaviour, boolean behaviourEnabled) {
        super(ownerFrame, TITLE, true);
        this.sketchPanel = sketchPanel;
        this.behaviour = behaviour;
        this.behaviourEnabled = behaviourEnabled;
    }
    
    public TemplateOptionsDialogImpl(Dialog ownerDialog, SketchPanel sketchPanel, int behaviour, boolean behaviourEnabled) {
        super(ownerDialog, TITLE, true);
        this.sketchPanel = sketchPanel;
        this.behaviour = behaviour;
        this.behaviourEnabled = behaviourEnabled;
    }

    public int getSelectedBehaviour() {
        if (behaviourEnabled) {
            // This is the index into the three choices, 0 to 2. It relies on buildContentPanel
            // having created the combo box.
            return behaviourComboBox.getSelectedIndex();
        }
        else {
            return -1;
        }
    }

    @Override
    protected JComponent buildButtonBar() {
        return buildOKCancelButtonBar();
    }

    @Override
    protected JComponent buildContentPanel() {
        JPanel panel=new JPanel();
        
        CellConstraints cc=new CellConstraints();
        // There are five columns: label, gap, a field at least 30dlu wide, gap, and a growing fill
        // column. There are seven rows: four content rows separated by unrelated gaps. The combo
        // box spans columns 3 to 5; the spinners use column 3 only.
        panel.setLayout(new FormLayout(
                new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        new ColumnSpec("max(default;30dlu)"), FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0) },
                new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.UNRELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC, FormFactory.UNRELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC, FormFactory.UNRELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC }));
        
        panel.add(new JLabel("Maximum number of loaded molecules:"), cc.xy(1, 1));

        maxTemplateCountSpinner=new JSpinner();
        // The count has no upper bound, a minimum of 10 and a step of 10. For example, a current
        // value of 30 steps to 40 or 20 and never drops below 10.
        maxTemplateCountSpinner.setModel(new SpinnerNumberModel(sketchPanel.getTemplatePresentationModel().getMaxTemplateCount(), 10, null, 10));
        panel.add(maxTemplateCountSpinner, cc.xy(3, 1));

        panel.add(new JLabel("Behavior of coordinates:"), cc.xy(1, 3));

        behaviourComboBox=new JComboBox();
        behaviourComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "As in the original structures", "Always perform Clean2D", "Always perform Clean3D" }));
        if (behaviourEnabled) {
            // With behavior disabled, the combo box stays at its default first entry.
            behaviourComboBox.setSelectedIndex(behaviour);
        }
        behaviourComboBox.setEnabled(behaviourEnabled);
        panel.add(behaviourComboBox, cc.xywh(3, 3, 3, 1));

        panel.add(new JLabel("Size of template images (pixels):"), cc.xy(1, 5));
                
        labelSizeSpinner = new JSpinner();
        // The image size is limited to 20 to 500 pixels, changed in steps of 10.
        labelSizeSpinner.setModel(new SpinnerNumberModel(sketchPanel.getTemplateHandler().getTemplateLabelSize(), 20, 500, 10));
        panel.add(labelSizeSpinner, cc.xy(3, 5));
	
        panel.add(new JLabel("Maximum number of buttons:"), cc.xy(1, 7));

        maxToolBarSpinner=new JSpinner();
        // The toolbar button count is limited to 1 to 50, changed in steps of 1.
        maxToolBarSpinner.setModel(new SpinnerNumberModel(sketchPanel.getTemplatePresentationModel().getMaxToolBarActionCount(), 1, 50, 1));
        panel.add(maxToolBarSpinner, cc.xy(3, 7));
        return panel; 
    }

    @Override
    public void apply() {
        // The count is read from the template presentation model but written to the template
        // handler.
        Integer maxTemplateCount=(Integer) maxTemplateCountSpinner.getValue();
        sketchPanel.getTemplateHandler().setMaxTemplateCount(maxTemplateCount);
                
        Integer maxToolBarCount=(Integer)maxToolBarSpinner.getValue();
        sketchPanel.getTemplateHandler().setMaxToolBarActionCount(maxToolBarCount);
        
        Integer labelSize=(Integer)labelSizeSpinner.getValue();
        sketchPanel.getTemplateHandler().setTemplateLabelSize(labelSize);
    }
}
