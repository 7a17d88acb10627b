/*
 * Builds a modal Swing dialog in which the user creates a new sgroup from the editor's current
 * selection or changes an existing one, then passes the result to MolEditor.edit or
 * MolEditor.replaceGroup. The constructor fills the GroupType table from the resource bundle and
 * skips any key the caller disabled. layoutDialog then checks the selection, snapshots each
 * entry's default text, builds the form and hands the dialog to DialogListeners rather than
 * showing it itself. Choosing an entry in the type combo runs selectGroupType, which shows the
 * matching inputs and re-runs the per-type validation that gates OK. OK or Enter applies the
 * change; Cancel, Escape or closing the window restores the snapshot, and each of these then tells
 * listeners the dialog is closing.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.modules.SgroupValidate;
import beldetia.marvin.sketch.swing.DialogListener;
import beldetia.marvin.sketch.swing.GroupCreationDialog;
import beldetia.marvin.swing.ListWithDisabledItemsRenderer;
import beldetia.marvin.util.text.MStringTokenizer;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A dialog which can be used to define group of atoms.
 */
public class GroupCreationDialogImpl implements GroupCreationDialog, ActionListener, Serializable {

    private static final long serialVersionUID = -7475545034021600140L;

    /**
     * Loaded once for the class and read for most labels, type names and help texts below; stays
     * null if the bundle is missing.
     */
    private static final ResourceBundle resources;
    /**
     * Accepts comma-separated numbers and dash ranges that end with a number, such as "1,3-5" or
     * "7"; it checks the subscript of the entry with type code 19.
     */
    private static final Pattern numberListPattern;
    /**
     * The first character must be a letter, digit or listed symbol, never a space or newline;
     * later characters may also be spaces and newlines, so "Ph 2" passes and " Ph" fails. It
     * checks the text of type code 10.
     */
    private static final Pattern validTextPattern;

    static {
        ResourceBundle rb;
        // A missing bundle is reported on standard error instead of thrown, leaving resources
        // null.
        try {
            rb = MolPanel.getResourceBundle(GroupCreationDialogImpl.class.getName());
        } catch (MissingResourceException e) {
            System.err.println("GroupCreationDialog.properties not found");
            rb = null;
        }
        resources = rb;
        numberListPattern = Pattern.compile("(([0-9][0-9]*){0,1}\\s*-{0,1}\\s*([0-9][0-9]*){0,1}\\s*,{0,1}\\s*)*(([0-9][0-9]*)\\s*-{0,1}\\s*([0-9][0-9]*){0,1})\\s*");
        validTextPattern = Pattern.compile("[a-zA-Z0-9\\\\\\-+*/=.!?|~@#$%^_&()\\[\\]{}<>,;:`'][a-zA-Z0-9\\\\ \\-+*/=.!?|~@#$%^_&()\\[\\]{}<>,;:`'\\n]*");
    }

    /**
     * Listeners are notified in registration order; addDialogListener rejects duplicates.
     */
    private List dialogListeners = new ArrayList();
    /**
     * Built once by initGroupTypes from the entries the caller did not disable; groupTypeIndex and
     * savedGroupTypeIndex index into it, and the type combo lists it in the same order.
     */
    private GroupType[] groupTypes = null;
    private JComponent parentComponent = null;
    private Molecule molecule = null;
    private MSelectionDocument selectionDocument = null;
    private MolEditor editor = null;
    /**
     * When true, layoutDialog asks SgroupValidate which entries may be chosen and disables the
     * rest in the type combo.
     */
    private boolean validateOnCreation;

    private JDialog dialog = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JComboBox groupTypeCombo = null;
    private JComboBox superscriptCombo = null;

    private JLabel repeatPatternLabel = null;
    private JComboBox bracketTypeCombo = null;
    private JLabel bracketTypeLabel = null;
    private JLabel chargeLocationLabel = null;

    private JLabel valueLabel = null;
    private JTextField subscriptField = null;
    private JButton helpButton = null;

    /**
     * Index of the selected entry in groupTypes; it becomes -1 only when a requested type code has
     * no entry.
     */
    private int groupTypeIndex = -1;
    /**
     * Snapshot of groupTypeIndex taken when the form is built and restored by revertChanges.
     */
    private int savedGroupTypeIndex;

    /**
     * Matched by position to the superscriptTypes resource list: the superscript combo's selected
     * index picks the code sent to the editor.
     */
    private String connectivityCodes[] = {"htn", "htf", "hhn", "hhf", "eun"};
    private JRadioButton chargeFirstButton;
    private JRadioButton chargeSecondButton;
    /**
     * Non-null only while an existing group is being edited; applyChanges uses it to choose
     * between replaceGroup and applyEdit.
     */
    private Sgroup sgroup;

    private JLabel groupTypeLabel;
    private final int MODE_EDIT = 0;
    private final int MODE_SELECTION = 1;
    private final int MODE_CREATE = 2;
    /**
     * Any mode other than MODE_EDIT needs a valid selection before the form opens, and
     * MODE_SELECTION also makes applyEdit send type code 31 in place of 18.
     */
    private int mode = MODE_EDIT;
    /**
     * Shared by the subscript field and writeObject, which detaches it and attaches it again.
     */
    private EscapeHandler escapeHandler = new EscapeHandler();
    public static final String RGROUP_GROUP = "rgroupGroup";

    /**
     * Keeps the editor's molecule and selection document references as they are at construction.
     * It starts on the entry with type code 10, the one registered under superatomGroup, or on
     * index 0 if that entry is disabled.
     */
    public GroupCreationDialogImpl(JComponent parent, MolEditor editor, List disabledGroups) {
        this.parentComponent = parent;
        this.molecule = editor.getMol();
        this.selectionDocument = editor.getSelectionDocument();
        this.editor = editor;
        initGroupTypes(disabledGroups);
        groupTypeIndex = Math.max(0, indexOfGroupType(10));
    }


    /**
     * Sets the active type of the dialog when created. If omitted the
     * dialog shows superatom type initially.
     */
    public void setGroupType(int type) {
        // Only type code 19 is honoured. If its entry is disabled, indexOfGroupType yields -1, and
        // layoutDialog replaces that with the first allowed entry when validateOnCreation is set.
        switch (type) {
        case 19:
            groupTypeIndex = indexOfGroupType(type);
            break;
        default:
            // other group types are ignored
            break;
        }
    }

    /**
     * Unrecognised strings leave the current mode unchanged; edit mode is entered only through
     * setSgroup.
     */
    public void setMode(String mode) {
        if ("selection".equals(mode)) {
            this.mode = MODE_SELECTION;
        } else if ("create".equals(mode)) {
            this.mode = MODE_CREATE;
        }
    }

    /**
     * Builds the form and passes it to listeners; nothing here calls setVisible, so showing it is
     * left to the DialogListener that receives it.
     */
    public void showDialog() {
        layoutDialog();
    }

    /**
     * Forces edit mode before building, so layoutDialog skips the selection check and preloads the
     * form from this group.
     */
    public void setSgroup(Sgroup sgroup) {
        this.sgroup = sgroup;
        mode = MODE_EDIT;
        layoutDialog();
    }

    /**
     * Call this before showDialog or setSgroup, because layoutDialog reads the flag while it
     * builds the type combo.
     */
    public void validateOnCreation(boolean validate) {
        validateOnCreation  = validate;
    }

    /**
     * Adds a {@link DialogListener} to get informed about the state
     * changes of the dialog.
     */
    public void addDialogListener(DialogListener dl) {
        if (!dialogListeners.contains(dl)) {
            dialogListeners.add(dl);
        }
    }

    public void removeDialogListener(DialogListener dl) {
        dialogListeners.remove(dl);
    }

    /**
     * Hands the newly built dialog to each listener in registration order.
     */
    private void fireDialogShowing(final JDialog dialog) {
        for (Iterator it = dialogListeners.iterator(); it.hasNext();) {
            DialogListener dl = (DialogListener) it.next();
            dl.dialogShowing(dialog);
        }
    }

    /**
     * Called after apply, Cancel, Escape and a window close; the early returns in layoutDialog do
     * not call it.
     */
    private void fireDialogClosing(final JDialog dialog) {
        for (Iterator it = dialogListeners.iterator(); it.hasNext();) {
            DialogListener dl = (DialogListener) it.next();
            dl.dialogClosing(dialog);
        }
    }

    /**
     * The dialog is modal and owned by the parent's window; any ancestor that is not a Dialog is
     * cast to Frame.
     */
    private JDialog createDialog() {
        JDialog dialog;
        Window w = SwingUtilities.getWindowAncestor(parentComponent);
        if (w instanceof Dialog) {
            dialog = new JDialog((Dialog) w, true);
        } else {
            dialog = new JDialog((Frame) w, true);
        }
        if (mode == MODE_EDIT) {
            dialog.setTitle("Edit Group");
        } else {
            dialog.setTitle("Create Group");
        }
        dialog.setResizable(false);
        return dialog;
    }

    /**
     * Rebuilds the whole form on each call and replaces every component field; the early returns
     * happen before any dialog is created.
     */
    private void layoutDialog() {
        // check selection for group creation and for editing perceived group
        if (mode != MODE_EDIT && !SgroupValidate.isCorrectGroupSelection(molecule, selectionDocument)) {
            JOptionPane.showMessageDialog(parentComponent, "Selection for group creation is incorrect. Please, repeat your selection.", "Warning", JOptionPane.WARNING_MESSAGE);
            revertChanges();
            return;
        }
        // validate selected sgroup to be editable
        if (mode == MODE_EDIT && sgroup != null
                && (findGroupTypeIndex(sgroup) < 0 || findGroupTypeIndex(sgroup) >= groupTypes.length)) {
            // findGroupTypeIndex returns groupTypes.length when nothing matches, so an sgroup
            // whose entry was disabled ends up here.
            JOptionPane.showMessageDialog(parentComponent, "The group type of the selected SGroup is disabled by configuration, " +
                    "therfore it can not be edited.", "Warning", JOptionPane.WARNING_MESSAGE);
            revertChanges();
            return;
        }

        // A new JDialog is made on each call, so listeners get a different instance each time.
        dialog = createDialog();
        // Snapshot for revertChanges: the current index and each entry's default text, which
        // selectGroupType and applyEdit overwrite while the dialog is open.
        savedGroupTypeIndex = groupTypeIndex;
        for (int idx = groupTypes.length - 1; idx >= 0; idx--) {
            groupTypes[idx].savedValue = groupTypes[idx].defaultValue;
        }

        Container panel = dialog.getContentPane();
        panel.removeAll();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        panel.setLayout(gridbag);

        // Rows from the top: type combo; value label, subscript field and Help; repeat pattern;
        // bracket type; the two charge buttons on separate rows; then the OK/Cancel panel across
        // two columns.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.insets = new Insets(5, 5, 0, 5);
        c.fill = GridBagConstraints.BOTH;
        groupTypeLabel = new JLabel(resources.getString("groupTypeLabel"), SwingConstants.LEFT);
        gridbag.setConstraints(panel.add(groupTypeLabel), c);

        c.gridx++;
        c.insets = new Insets(5, 5, 0, 5);
        String groupTypeNames[] = new String[groupTypes.length];
        for (int idx = groupTypeNames.length - 1; idx >= 0; idx--) {
            groupTypeNames[idx] = groupTypes[idx].label;
        }
        // The names follow groupTypes order, so a combo index is also a groupTypes index.
        groupTypeCombo = new JComboBox(groupTypeNames);
        groupTypeCombo.addActionListener(this);
        gridbag.setConstraints(panel.add(groupTypeCombo), c);

        c.gridy++;

        // text to describe subscript, number, etc.
        c.ipadx = parentComponent.getFontMetrics(parentComponent.getFont()).stringWidth("aa");
        // The ipadx set just above, two "a" widths in the parent's font, stays in the shared
        // constraints for every later component.
        valueLabel = new JLabel("", SwingConstants.LEFT);
        c.gridx = 0;
        gridbag.setConstraints(panel.add(valueLabel), c);

        // subscript text field
        subscriptField = new JTextField();
        subscriptField.addActionListener(this);
        subscriptField.addKeyListener(escapeHandler);
        subscriptField.selectAll();

        c.fill = GridBagConstraints.BOTH;
        c.gridx = 1;
        gridbag.setConstraints(panel.add(subscriptField), c);

        // help button
        helpButton = new JButton("Help");
        helpButton.addActionListener(this);
        c.fill = GridBagConstraints.NONE;
        c.gridx = 2;
        gridbag.setConstraints(panel.add(helpButton), c);

        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        repeatPatternLabel = new JLabel(resources.getString("repeatPattern"), SwingConstants.LEFT);
        gridbag.setConstraints(panel.add(repeatPatternLabel), c);

        c.gridx++;
        c.insets = new Insets(5, 5, 0, 5);
        // getSuperscriptCode maps the selected index straight into connectivityCodes, so the two
        // lists line up by position.
        final String superscriptTypes[] = MStringTokenizer.convertToArray(resources.getString("superscriptTypes"));
        superscriptCombo  = new JComboBox(superscriptTypes);
        superscriptCombo.addActionListener(this);
        // Built here but installed on the type combo, with one enabled flag per type entry.
        ListWithDisabledItemsRenderer renderer = new ListWithDisabledItemsRenderer(groupTypeNames.length);
        if (validateOnCreation) {
            // While editing, each entry other than the R-group one is enabled only if
            // SgroupValidate lets the existing sgroup change to it.
            if (mode == MODE_EDIT) {
                for (int i = 0; i < groupTypes.length; i++) {
                    // an R-group entry has no sgroup type and cannot be changed to
                    if (groupTypes[i].sgroupType == -1) {
                        renderer.setEnabled(i, false);
                    } else {
                        renderer.setEnabled(i, SgroupValidate.isAllowedSgroupTypeToChangeTo(molecule, groupTypes[i].typeCode, sgroup));
                    }
                }
                renderer.validate();
            } else {
                // When creating, the current entry is kept if it is allowed; otherwise the first
                // enabled entry becomes current. Example: with index 0 disabled, index 1 allowed
                // and the current index 2 disabled, groupTypeIndex becomes 1.
                boolean currentIndexStillValid = true;
                int newIndex = -1;
                for (int i = 0; i < groupTypes.length; i++) {
                    // an R-group entry is always allowed
                    if (groupTypes[i].sgroupType == -1) {
                        renderer.setEnabled(i, true);
                        if (newIndex < 0) {
                            newIndex = i;
                        }
                    } else {
                        boolean enabled =  SgroupValidate.isAllowedSgroupTypeToCreate(
                                molecule, selectionDocument, groupTypes[i].typeCode);
                        renderer.setEnabled(i, enabled);
                        if (enabled && newIndex < 0) {
                            newIndex = i;
                        }
                        if (i == groupTypeIndex) {
                            if (!enabled) {
                                currentIndexStillValid = false;
                            }
                        }
                    }
                }
                if (!currentIndexStillValid || groupTypeIndex == -1) {
                    groupTypeIndex = newIndex;
                }
            }
        }
        groupTypeCombo.setRenderer(renderer);
        gridbag.setConstraints(panel.add(superscriptCombo), c);

        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        bracketTypeLabel = new JLabel(resources.getString("bracketTypeLabel"), SwingConstants.LEFT);
        gridbag.setConstraints(panel.add(bracketTypeLabel), c);

        c.gridx++;
        c.insets = new Insets(5, 5, 0, 5);
        String bracketTypes[] = MStringTokenizer.convertToArray(resources.getString("bracketTypes"));
        bracketTypeCombo = new JComboBox(bracketTypes);
        bracketTypeCombo.addActionListener(this);
        gridbag.setConstraints(panel.add(bracketTypeCombo), c);

        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        chargeLocationLabel = new JLabel(resources.getString("chargeLocation"), SwingConstants.LEFT);
        gridbag.setConstraints(panel.add(chargeLocationLabel), c);

        c.gridx++;
        c.insets = new Insets(5, 5, 0, 5);

        // Only the first two tokens of chargeLocationTypes are used; they label the two buttons,
        // and getChargeLocationCode turns the selection into "1" or "2".
        String[] values = MStringTokenizer.convertToArray(resources.getString("chargeLocationTypes"));
        chargeFirstButton = new JRadioButton(values[0]);
        chargeFirstButton.setActionCommand(values[0]);
        chargeFirstButton.setToolTipText(resources.getString("chargToolTipText"));
        chargeSecondButton = new JRadioButton(values[1]);
        chargeSecondButton.setActionCommand(values[1]);
        chargeSecondButton.setToolTipText(resources.getString("chargToolTipText"));
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(chargeFirstButton);
        buttonGroup.add(chargeSecondButton);
        chargeFirstButton.addActionListener(this);
        chargeSecondButton.addActionListener(this);
        gridbag.setConstraints(panel.add(chargeFirstButton), c);
        c.gridy++;

        gridbag.setConstraints(panel.add(chargeSecondButton), c);
        c.gridy++;
        // fill
        c.gridx = 0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        JPanel buttonPanel = new JPanel();
        gridbag.setConstraints(panel.add(buttonPanel), c);
        buttonPanel.add(okButton=new JButton("OK"));
        okButton.setMnemonic('O');
        okButton.addActionListener(this);
        buttonPanel.add(cancelButton=new JButton("Cancel"));
        cancelButton.setMnemonic('C');
        cancelButton.addActionListener(this);

        // Closing the window counts as a cancel: the defaults are restored before listeners hear
        // of the close.
        dialog.addWindowListener(
                new WindowAdapter() {
                    public synchronized void windowClosing(WindowEvent e) {
                        revertChanges();
                        fireDialogClosing(dialog);
                    }
                }
                );

        // Runs with the index chosen above; for an edited group the call below then moves it to
        // the group's own entry.
        selectGroupType(groupTypeIndex);

        dialog.setLocationRelativeTo(parentComponent);

        // Preloads superscript, brackets, subscript, Help and charge location from the group being
        // edited; for a new group the first charge button is the default.
        if (sgroup != null) {
            selectGroupType(findGroupTypeIndex(sgroup));
            if (SgroupValidate.canHavePolymerSuperScript(sgroup.getSgroupGraph(), sgroup.getType())) {
                superscriptCombo.setEnabled(true);
                setSuperscriptFromSgroup((RepeatingUnitSgroup) sgroup);
            } else {
                superscriptCombo.setEnabled(false);
            }
            // The bracket type is 1 when the group has no brackets; otherwise the last bracket's
            // type wins. Type 1 selects the first bracket entry and any other type the second.
            int type = 1;
            if (sgroup.getBracketCount() != 0) {
                ArrayList brackets = sgroup.getBrackets();
                for (int i = 0; i < brackets.size(); i++) {
                    type = ((MBracket) brackets.get(i)).getType();
                }
            }
            bracketTypeCombo.setSelectedIndex(type == 1 ? 0 : 1);
            subscriptField.setEditable(SgroupValidate.canHaveSubScript(sgroup.getType()));
            subscriptField.setEnabled(SgroupValidate.canHaveSubScript(sgroup.getType()));
            if (SgroupValidate.canHaveSubScript(sgroup.getType())) {
               subscriptField.setText(getSubscriptText(sgroup));
            } else {
               subscriptField.setText("");
            }
            // Help stays enabled only for sgroup type 0, whatever selectGroupType set.
            helpButton.setEnabled(sgroup.getType() == 0);
            // Uses groupTypeIndex, which the selectGroupType call above already moved to the
            // group's entry.
            chargeFirstButton.setEnabled(hasChargeLocation(groupTypes[groupTypeIndex].typeCode));
            chargeSecondButton.setEnabled(hasChargeLocation(groupTypes[groupTypeIndex].typeCode));
            if (sgroup.getChargeLocation() == 1) {
                chargeFirstButton.setSelected(true);
            } else if (sgroup.getChargeLocation() == 2) {
                chargeSecondButton.setSelected(true);
            }
        } else {
            chargeFirstButton.setSelected(true);
        }
        fireDialogShowing(dialog);
    }

    /**
     * Text for the subscript field of an existing group. An ordered component group loses its
     * first character, any other group of type 13 shows "none" (the placeholder the component
     * entry accepts), and every other group shows its subscript as it is.
     */
    private String getSubscriptText(Sgroup sgroup) {
       if (sgroup.isOrderedComponentSgroup()) {
           return sgroup.getSubscript().substring(1);
       } else if (sgroup.getType() == 13) {
           return "none";
       } else {
           return sgroup.getSubscript();
       }
    }

    /**
     * Linear scan for the first entry with this type code; returns -1 when that entry was
     * disabled.
     */
    private int indexOfGroupType(int typeCode) {
        for (int idx = 0; idx < groupTypes.length; idx++) {
            if (groupTypes[idx].typeCode == typeCode) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Matches an existing group to its entry by sgroup type. Sgroup type 2 is shared by two
     * entries, so the subscript decides: one that RepeatingUnitSgroup.isAcceptableSru accepts
     * picks type code 18, any other picks 19. For other types the subtype must match as well, as
     * with the four entries that share sgroup type 5. Returns groupTypes.length when nothing
     * matches.
     */
    private int findGroupTypeIndex(Sgroup sgroup) {
        int i = 0;
        for (; i < groupTypes.length; i++) {
            if (groupTypes[i].sgroupType == sgroup.getType()) {
                if (sgroup.getType() == 2) {
                    if (RepeatingUnitSgroup.isAcceptableSru(sgroup.getSubscript())) {
                        if (groupTypes[i].typeCode == 18) {
                            break;
                        }
                    } else {
                        if (groupTypes[i].typeCode == 19) {
                            break;
                        }
                    }
                } else {
                    if (groupTypes[i].sgroupSubType == sgroup.getSubType()) {
                        break;
                    }
                }
            }
        }
        return i;
    }

    /**
     * Routes every component event; Enter in the subscript field acts like OK.
     */
    public void actionPerformed(ActionEvent e){
        Object source = e.getSource();
        if (source == cancelButton) {
            revertChanges();
            fireDialogClosing(dialog);
        } else if (source == groupTypeCombo) {
            int index = groupTypeCombo.getSelectedIndex();
            ListWithDisabledItemsRenderer renderer = (ListWithDisabledItemsRenderer) groupTypeCombo.getRenderer();
            // Choosing a disabled entry puts the combo back on the current one instead of
            // switching.
            if (!renderer.isEnabled(index)) {
                groupTypeCombo.setSelectedIndex(groupTypeIndex);
            } else if (index != groupTypeIndex) {
                selectGroupType(index);
            }
        } else if (source == okButton) {
            applyChanges();
        } else if (source == subscriptField) {
            applyChanges();
        } else if (source == helpButton) {
            JOptionPane.showMessageDialog(parentComponent, resources.getString("subscriptHelp"),
                    resources.getString("helpTitle"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Reads the field text on each call, so it follows every key the EscapeHandler reports.
     * Entries without a value field are always accepted, and the R-group label is accepted only
     * when creating, never while editing an existing group.
     */
    private void updateOkEnabled() {
        String text = getFieldText();
        boolean enable = false;
        int typeCode = groupTypes[groupTypeIndex].typeCode;
        if (typeCode == 10) {
            enable = isValidText(text);
        } else if (typeCode == 11) {
            enable = isValidMultipleCount(text);
        } else if (typeCode == 14) {
            enable = isValidRgroupLabel(text) && sgroup == null;
        } else if (typeCode == 15) {
            enable = isValidComponentNumber(text);
        } else if (typeCode == 16 || typeCode == 17
                 || typeCode == 20 || typeCode == 21
                 || typeCode == 23 || typeCode == 24
                 || typeCode == 22 || typeCode == 25
                 || typeCode == 26 || typeCode == 27
                 || typeCode == 28 || typeCode == 29
                 || typeCode == 30) {
            enable = true;
        } else if (typeCode == 18) {
            // N or n-m
            enable = RepeatingUnitSgroup.isAcceptableSru(text);
        } else if (typeCode == 19) {
            // n,m,k-l
            enable = isValidNumberList(text);
        }
        okButton.setEnabled(enable);
    }

    /**
     * Resets the field to the entry's remembered text, so text typed for an entry comes back when
     * the user switches back to it.
     */
    private void showValueFields(int index) {
        valueLabel.setText(groupTypes[index].hintText);
        subscriptField.setText(groupTypes[index].defaultValue);
        valueLabel.setVisible(true);
        subscriptField.setVisible(true);
        subscriptField.setEditable(true);
        subscriptField.setEnabled(true);
    }

    /**
     * Also disables Help; selectGroupType then sets Help's visibility and state from the type
     * code.
     */
    private void hideValueFields() {
        subscriptField.setText("");
        subscriptField.setEditable(false);
        subscriptField.setEnabled(false);
        subscriptField.setVisible(false);
        valueLabel.setText("");
        valueLabel.setVisible(false);
        helpButton.setEnabled(false);
    }

    /**
     * Entries whose edit string in applyEdit gets the connectivity code followed by the field
     * text.
     */
    private boolean isTextGroupType(int typeCode) {
        return typeCode == 20
            || typeCode == 18
            || typeCode == 21
            || typeCode == 22
            || typeCode == 23
            || typeCode == 24
            || typeCode == 25
            || typeCode == 27
            || typeCode == 29
            || typeCode == 19;
    }

    /**
     * Entries that show the charge location buttons and append "1" or "2" to the edit string.
     */
    private boolean hasChargeLocation(int typeCode) {
        return typeCode == 15
            || typeCode == 26
            || typeCode == 28
            || typeCode == 30;
    }

    /**
     * Before switching, the old entry keeps the current field text as its default, so typed text
     * survives switching away and back until revertChanges restores the snapshot. The inputs,
     * Help, superscript and charge controls are then set for the new entry, OK is checked again,
     * and the dialog is repacked to fit the rows now shown.
     */
    private void selectGroupType(int index) {
        int typeCode = groupTypes[index].typeCode;
        groupTypeCombo.setSelectedIndex(index);
        if (index != groupTypeIndex) {
            groupTypes[groupTypeIndex].defaultValue = getFieldText();
            groupTypeIndex = index;
        }
        if (typeCode == 10 || typeCode == 11
                || typeCode == 14 || typeCode == 15) {
            showValueFields(index);
        } else if (typeCode == 18 || typeCode == 19) {
            showValueFields(index);
        } else {
            hideValueFields();
        }

        helpButton.setVisible(typeCode == 10);
        helpButton.setEnabled(typeCode == 10);

        // The superscript check uses the edited group's graph, or the selection when creating.
        SelectionMolecule graph = sgroup == null ? (SelectionMolecule)selectionDocument.getMainMoleculeGraph() : sgroup.getSgroupGraph();
        superscriptCombo.setEnabled(SgroupValidate.canHavePolymerSuperScript(graph, groupTypes[index].sgroupType));
        chargeLocationLabel.setVisible(hasChargeLocation(typeCode));
        chargeFirstButton.setEnabled(hasChargeLocation(typeCode));
        chargeFirstButton.setVisible(hasChargeLocation(typeCode));
        chargeSecondButton.setEnabled(hasChargeLocation(typeCode));
        chargeSecondButton.setVisible(hasChargeLocation(typeCode));
        updateOkEnabled();
        dialog.pack();
    }

    /**
     * Needed because Enter in the subscript field fires even while OK is disabled.
     */
    private void applyChanges() {
        if (!okButton.isEnabled()) {
            return;
        }
        if (sgroup != null) {
            replaceGroup(editor);
        } else {
            applyEdit(editor, groupTypes[groupTypeIndex].typeCode);
        }
        fireDialogClosing(dialog);
    }

    /**
     * Encodes the form as a string for MolEditor.edit. For type code 15 with the first bracket
     * entry, field "2" and the first charge button: "1", then "c2", then "1", giving "1c21". For
     * type code 18 with field "n" and the first bracket and superscript entries: "1" + "htn" + "n"
     * = "1htnn". The entry's default is then updated for the next group.
     */
    private void applyEdit(MolEditor editor, int typeCode) {
        String editString = "";

        String fieldText = getFieldText();
        String superscriptString = getSuperscriptCode();

        // "none" is only a placeholder shown in the field, so it is sent as empty text.
        if (fieldText.equals("none")) {
            fieldText = "";
        }
        // The leading bracket digit is "1" for the first bracket entry and "0" for the other; type
        // codes 10 and 14 get no digit.
        if (typeCode == 11
             || (typeCode >= 15 && typeCode <= 31)) {

            String orderedString = Integer.toString(1);
            if (bracketTypeCombo.getSelectedIndex() != 0) {
                orderedString = Integer.toString(0);
            }
            editString = orderedString.concat(editString);
        }

        // These two entries send no field text even if some was left in the field.
        if (typeCode == 17 || typeCode == 16) {
            fieldText = "";
        }
        if (isTextGroupType(typeCode)) {
            editString = editString.concat(superscriptString).concat(fieldText);
        }

        if (typeCode == 14 || typeCode == 11
                || typeCode == 10) {
            editString = editString.concat(fieldText);
        }

        if (typeCode == 15) {
            editString = editString.concat("c").concat(fieldText);
        }

        if (hasChargeLocation(typeCode)) {
            editString = editString.concat(getChargeLocationCode());
        }
        // From a selection, this entry is sent as type code 31; the checks below then see 31, so
        // the type code 18 reset is skipped.
        if (mode == MODE_SELECTION && typeCode == 18) {
            typeCode = 31;
        }

        editor.edit(typeCode, editString);
        groupTypes[groupTypeIndex].defaultValue = fieldText;

        // Component numbers count up: after component 2 is created the next default is 3, and an
        // empty number brings back the "none" placeholder. Non-numeric text stays as typed.
        if (typeCode == 15) {
            if (fieldText.equals("")) {
                groupTypes[groupTypeIndex].defaultValue = "none";
            } else if (isPositiveInteger(fieldText)) {
                try {
                    int value = Integer.parseInt(fieldText);
                    value = value + 1;
                    groupTypes[groupTypeIndex].defaultValue = Integer.toString(value);
                } catch (NumberFormatException nfe) {
                    // never happens
                }
            }
        }

        // Field text of two or more characters resets the default to "n"; text of one character is
        // kept for the next group.
        if (typeCode == 18 && fieldText.length() >= 2) {
            groupTypes[groupTypeIndex].defaultValue = "n";
        }

        // Likewise, a list of two or more characters falls back to "3".
        if (typeCode == 19 && fieldText.length() >= 2) {
            groupTypes[groupTypeIndex].defaultValue = "3";
        }
    }

    /**
     * Replaces the edited group through the editor. It passes the chosen entry's sgroup type and
     * subtype, the raw field text without applyEdit's "none" handling, the connectivity code,
     * charge location 1 or 2, and bracket flag 1 for the first bracket entry or 0 otherwise.
     */
    private void replaceGroup(MolEditor editor) {
        sgroup = editor.replaceGroup(sgroup, groupTypes[groupTypeIndex].sgroupType, groupTypes[groupTypeIndex].sgroupSubType,
                                                   subscriptField.getText(), getSuperscriptCode(),
                                                   chargeFirstButton.isSelected() ? 1 : 2,
                                                   bracketTypeCombo.getSelectedIndex() == 0 ? 1 : 0);
        // Clearing the reference sends a later applyChanges on this instance through applyEdit
        // unless setSgroup is called again.
        sgroup = null;
    }

    private String getChargeLocationCode() {
        String code = Integer.toString(2);
        if (chargeFirstButton.isSelected()) {
            code =  Integer.toString(1);
        }
        return code;
    }

    private String getSuperscriptCode() {
        return connectivityCodes[superscriptCombo.getSelectedIndex()];
    }

    /**
     * Maps the group's connectivity and flip flag back to a code: 1 gives "hh", 2 gives "ht", and
     * 0 gives "eu" and ignores the flip. A flipped group with connectivity 2 gives "htf", which
     * the loop finds at index 1.
     */
    private void setSuperscriptFromSgroup(RepeatingUnitSgroup sru) {
        String code = "";
        if (sru.getConnectivity() == 1) {
            code = code.concat("hh").concat(sru.isFlipped() ? "f" : "n");
        } else if (sru.getConnectivity() == 2) {
            code = code.concat("ht").concat(sru.isFlipped() ? "f" : "n");
        } else if (sru.getConnectivity() == 0) {
            code = code.concat("eu").concat("n");
        }
        int i;
        for (i = 0; i < connectivityCodes.length; ++i) {
            if (connectivityCodes[i].equalsIgnoreCase(code)) {
                break;
            }
        }
        superscriptCombo.setSelectedIndex(i);
    }

    private String getFieldText() {
        return subscriptField.getText();
    }

    /**
     * Undoes the selectGroupType and applyEdit changes made since the last snapshot in
     * layoutDialog.
     */
    private void revertChanges() {
        groupTypeIndex = savedGroupTypeIndex;
        for (int i = groupTypes.length - 1; i >= 0; i--) {
            groupTypes[i].defaultValue = groupTypes[i].savedValue;
        }
    }

    private static boolean isValidText(String s) {
        Matcher matcher = validTextPattern.matcher(s);
        return matcher.matches();
    }

    private boolean isValidMultipleCount(String s) {
        return isPositiveInteger(s);
    }

    /**
     * Empty text and "none" both mean no number; any other text must be a positive integer.
     */
    private boolean isValidComponentNumber(String s) {
        return s.equals("") || s.equals("none") || isPositiveInteger(s);
    }

    private boolean isValidNumberList(String s) {
        Matcher matcher = numberListPattern.matcher(s);
        return matcher.matches();
    }

    /**
     * An optional leading "R" is dropped before the check: "R12" checks "12", "R" alone is
     * accepted, and the number may run from 0 up to 32767.
     */
    private boolean isValidRgroupLabel(String s) {
        if (s.startsWith("R")) {
            s = s.substring(1);
        }
        return s.isEmpty() || (isNonNegativeInteger(s) && Integer.parseInt(s) <= 32767);
    }

    private boolean isNonNegativeInteger(String s) {
        return isPositiveInteger(s) || s.trim().equals("0");
    }

    /**
     * Text that is not a decimal int, including values beyond the int range, gives false instead
     * of throwing; "0" and "-4" are not positive.
     */
    private boolean isPositiveInteger(String s) {
        boolean b = false;
        try {
            b  = (Integer.parseInt(s) > 0);
        } catch (NumberFormatException nfe) {
            // b is false
        }
        return b;
    }

    /**
     * Entries are added in a fixed order, and each one is skipped when its resource key is in
     * disabledGroups, so the table and the combo can be shorter than the full list. The arguments
     * are label, type code, default field text, hint, saved text, sgroup type and subtype; only
     * the R-group entry has sgroup type -1.
     */
    private void initGroupTypes(List disabledGroups) {
        List list = new ArrayList();
        if (!disabledGroups.contains("anypolymerGroup")) {
            list.add(new GroupType(resources.getString("anypolymerGroup"), 20, "", "", null, 11, 0));
        }
        if (!disabledGroups.contains("componentGroup")) {
            list.add(new GroupType(resources.getString("componentGroup"), 15, "none", resources.getString("orderNumber"), null, 13, 0));
        }
        if (!disabledGroups.contains("copolymerGroup")) {
            list.add(new GroupType(resources.getString("copolymerGroup"), 21, "", "", null, 5, 0));
        }
        if (!disabledGroups.contains("alternatingCopolymerGroup")) {
            list.add(new GroupType(resources.getString("alternatingCopolymerGroup"), 22, "", "", null, 5, 1));
        }
        if (!disabledGroups.contains("blockCopolymerGroup")) {
            list.add(new GroupType(resources.getString("blockCopolymerGroup"), 23, "", "", null, 5, 3));
        }
        if (!disabledGroups.contains("randomCopolymerGroup")) {
            list.add(new GroupType(resources.getString("randomCopolymerGroup"), 24, "", "", null, 5, 2));
        }
        if (!disabledGroups.contains("crosslinkGroup")) {
            list.add(new GroupType(resources.getString("crosslinkGroup"), 25, "", "", null, 6, 0));
        }
        if (!disabledGroups.contains("genericGroup")) {
            list.add(new GroupType(resources.getString("genericGroup"), 26, "", "", null, 12, 0));
        }
        if (!disabledGroups.contains("graftGroup")) {
            list.add(new GroupType(resources.getString("graftGroup"), 27, "", "", null, 15, 0));
        }
        if (!disabledGroups.contains("merGroup")) {
            list.add(new GroupType(resources.getString("merGroup"), 28, "", "", null, 4, 0));
        }
        if (!disabledGroups.contains("modificationGroup")) {
            list.add(new GroupType(resources.getString("modificationGroup"), 29, "", "", null, 7, 0));
        }
        if (!disabledGroups.contains("monomerGroup")) {
            list.add(new GroupType(resources.getString("monomerGroup"), 30, "", "", null, 3, 0));
        }
        if (!disabledGroups.contains("multipleGroup")) {
            list.add(new GroupType(resources.getString("multipleGroup"), 11, "3", resources.getString("mulSgroupRepeatCount"), null, 1, 0));
        }
        if (!disabledGroups.contains("orderedMixtureGroup")) {
            list.add(new GroupType(resources.getString("orderedMixtureGroup"), 17, "", "", null, 9, 0));
        }
        if (!disabledGroups.contains("rangeGroup")) {
            list.add(new GroupType(resources.getString("rangeGroup"), 19, "3", resources.getString("rsruLabel"), null, 2, 0));
        }
        if (!disabledGroups.contains(GroupCreationDialogImpl.RGROUP_GROUP)) {
            list.add(new GroupType(resources.getString(GroupCreationDialogImpl.RGROUP_GROUP), 14, "R1", resources.getString("rgroupNumber"), null, -1, -1));
        }
        if (!disabledGroups.contains("sruGroup")) {
            list.add(new GroupType(resources.getString("sruGroup"), 18, "n", resources.getString("sruLabel"), null, 2, 0));
        }
        if (!disabledGroups.contains("superatomGroup")) {
            list.add(new GroupType(resources.getString("superatomGroup"), 10, "noname", resources.getString("supSgroupName"), null, 0, 0));
        }
        if (!disabledGroups.contains("unorderedMixtureGroup")) {
            list.add(new GroupType(resources.getString("unorderedMixtureGroup"), 16, "", "", null, 8, 0));
        }
        groupTypes = (GroupType[]) list.toArray(new GroupType[0]);
    }

    /**
     * One selectable group kind. defaultValue is the field text remembered for the entry and
     * savedValue its snapshot for revert; sgroupType and sgroupSubType link the entry to existing
     * sgroups and to replaceGroup.
     */
    private class GroupType {
        private String label;
        private int typeCode;
        private String defaultValue;
        private String hintText;
        private String savedValue;
        private int sgroupType;
        private int sgroupSubType;

        public GroupType(String label, int typeCode, String defaultValue, String hintText, String savedValue, int sgroupType, int sgroupSubType) {
            this.label = label;
            this.typeCode = typeCode;
            this.defaultValue = defaultValue;
            this.hintText = hintText;
            this.savedValue = savedValue;
            this.sgroupType = sgroupType;
            this.sgroupSubType = sgroupSubType;
        }
    }

    /**
     * Detaches this dialog and the escape handler from the components during default
     * serialization, then attaches them again so the live dialog keeps working.
     */
    private synchronized void writeObject(ObjectOutputStream out) throws IOException {
        if (subscriptField != null) {
            subscriptField.removeKeyListener(escapeHandler);
            subscriptField.removeActionListener(this);
        }
        if (okButton != null) {
            okButton.removeActionListener(this);
        }
        if (cancelButton != null) {
            cancelButton.removeActionListener(this);
        }
        out.defaultWriteObject();
        if (subscriptField != null) {
            subscriptField.addKeyListener(escapeHandler);
            subscriptField.addActionListener(this);
        }
        if (okButton != null) {
            okButton.addActionListener(this);
        }
        if (cancelButton != null) {
            cancelButton.addActionListener(this);
        }
    }

    /**
     * Escape cancels the same way the Cancel button does; every other key release checks the text
     * again, so OK follows what is typed.
     */
    private class EscapeHandler extends KeyAdapter {

        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                revertChanges();
                fireDialogClosing(dialog);
            } else {
                updateOkEnabled();
            }
        }
    }
}
