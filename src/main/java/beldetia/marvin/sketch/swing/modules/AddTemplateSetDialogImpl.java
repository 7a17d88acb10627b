/*
 * Collects a template set's name and location in a modal dialog owned by the template library
 * manager, which also supplies the resource bundle for every label. The Browse button passes the
 * chosen file or folder to setFile, which fills both fields. apply then hands the trimmed name and
 * location to the sketch panel's template handler. Locations are kept as text: either a file: path
 * or whatever the user typed.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.templates.TemplateIOException;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog that adds a template set to the template library: a name and a
 * file (or folder) of templates. A set that cannot be read is reported and
 * not added.
 */
public class AddTemplateSetDialogImpl extends AbstractDialog {

    private static final long serialVersionUID = 1L;

    private SketchPanel sketchPanel;
    private ResourceBundle resourceBundle;
    private JTextField nameField;
    private JTextField locationField;

    public AddTemplateSetDialogImpl(TemplateLibraryManagerDialogImpl owner, SketchPanel sketchPanel) {
        // The title comes from the owner's bundle because the resourceBundle field cannot be
        // assigned until super has run.
        super(owner, owner.resourceBundle.getString("AddLibrary.title"), true);
        this.sketchPanel = sketchPanel;
        resourceBundle = owner.resourceBundle;
    }

    @Override
    protected JComponent buildButtonBar() {
        return buildOKCancelButtonBar();
    }

    @Override
    protected JComponent buildContentPanel() {
        JPanel panel = new JPanel();
        CellConstraints cc = new CellConstraints();
        // Five columns hold the label, a gap, a 160-dialog-unit field column that takes all extra
        // width, a gap and the Browse button; the three rows are the name row, a line gap and the
        // location row.
        panel.setLayout(new FormLayout(
                new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        new ColumnSpec(ColumnSpec.FILL, Sizes.dluX(160), 1.0),
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC },
                new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC }));

        panel.add(new JLabel(resourceBundle.getString("AddLibrary.Name") + ":"), cc.xy(1, 1));
        nameField = new JTextField();
        panel.add(nameField, cc.xy(3, 1));

        panel.add(new JLabel(resourceBundle.getString("AddLibrary.Location") + ":"), cc.xy(1, 3));
        locationField = new JTextField();
        panel.add(locationField, cc.xy(3, 3));

        JButton browse = new JButton(resourceBundle.getString("AddLibrary.Browse"));
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                // Folders can be chosen as well as plain files.
                chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                if (chooser.showOpenDialog(AddTemplateSetDialogImpl.this) == JFileChooser.APPROVE_OPTION) {
                    setFile(chooser.getSelectedFile());
                }
            }
        });
        panel.add(browse, cc.xy(5, 3));
        return panel;
    }

    /**
     * Sets the location to a file, and the name to the file's name if there
     * is none yet.
     */
    void setFile(File file) {
        locationField.setText("file:" + file.getAbsolutePath());
        // A name the user already typed is kept, and only a blank one is derived from the file:
        // templates.sdf gives templates, archive.tar.gz gives archive.tar, and .hidden stays
        // .hidden because a dot at index 0 is not taken as an extension.
        if (nameField.getText().trim().length() == 0) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            nameField.setText(dot > 0 ? name.substring(0, dot) : name);
        }
    }

    @Override
    public void apply() {
        String name = nameField.getText().trim();
        String location = locationField.getText().trim();
        // A blank name or location adds nothing and shows no message.
        if (name.length() == 0 || location.length() == 0) {
            return;
        }
        // A typed path that exists on disk becomes an absolute file: location like the ones Browse
        // produces; anything else, such as a URL or text already starting with file:, is passed on
        // unchanged.
        if (new File(location).exists()) {
            location = "file:" + new File(location).getAbsolutePath();
        }
        try {
            sketchPanel.getTemplateHandler().addTemplateSet(name, location);
        } catch (TemplateIOException e) {
            // The underlying cause's message, if there is one, goes on a second line of the error
            // box.
            String cause = e.getCause() != null ? "\n" + e.getCause().getMessage() : "";
            JOptionPane.showMessageDialog(this, e.getMessage() + cause,
                    resourceBundle.getString("AddLibrary.Error"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
