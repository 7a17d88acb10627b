/*
 * A modal dialog that edits one template's name and abbreviation. buildContentPanel copies the
 * template's long name and left abbreviation into two text fields, and apply writes them back. The
 * name is written through the action and the abbreviation on the template itself; the panel's
 * template handler is then reset.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.templates.TemplateAction;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TemplatePropertiesDialogImpl extends AbstractDialog {

    private static final String TITLE = "Template Properties";
    
    /**
     * The template being edited; it is read when the fields are built and written on apply.
     */
    private TemplateAction action;
    private JTextField nameField;
    private JTextField abbreviationField;
    private SketchPanel sketchPanel;
    
    public TemplatePropertiesDialogImpl(Frame owner, SketchPanel sketchPanel, TemplateAction action) {
        super(owner, TITLE, true);
        this.sketchPanel = sketchPanel;
        this.action = action;
    }
    
    public TemplatePropertiesDialogImpl(Dialog owner, SketchPanel sketchPanel, TemplateAction action) {
        super(owner, TITLE, true);
        this.sketchPanel = sketchPanel;
        this.action = action;
    }
    
    @Override
    protected JComponent buildButtonBar() {
        return buildOKCancelButtonBar();
    }

    @Override
    protected JComponent buildContentPanel() {
        JPanel panel=new JPanel();
        
        CellConstraints cc=new CellConstraints();
        // Three columns: label, gap and a growing fill column. Three rows: two field rows
        // separated by a line gap.
        panel.setLayout(new FormLayout(
                new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0) },
                new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC }));
        
        panel.add(new JLabel("Name:"), cc.xy(1, 1));

        nameField=new JTextField();
        nameField.setText(action.getTemplate().getLongName());
        panel.add(nameField, cc.xy(3, 1));

        panel.add(new JLabel("Abbreviation:"), cc.xy(1, 3));

        abbreviationField=new JTextField();
        abbreviationField.setText(action.getTemplate().getLeftAbbreviation());
        panel.add(abbreviationField, cc.xy(3, 3));
        
        return panel; 
    }

    @Override
    public void apply() {
        // The name goes through the action, while the abbreviation is set directly on its
        // template.
        action.setName(nameField.getText());
        action.getTemplate().setLeftAbbreviation(abbreviationField.getText());
        // Reset runs after both edits, so it sees the new name and abbreviation.
        sketchPanel.getTemplateHandler().resetMyTemplates();
    }
}
