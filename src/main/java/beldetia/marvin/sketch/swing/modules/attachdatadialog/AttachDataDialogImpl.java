/*
 * A modeless Swing dialog that collects the settings of a data Sgroup (field name, values, query
 * operator, units, tag, placement and display limits) and passes them to the sketch editor as one
 * encoded string. buildContentPanel lays out the form: the build methods create the widgets, then
 * populateFields fills them either with defaults or from the DataSgroup given through
 * setDataSgroup. Changing the context or name combo reloads the dependent widgets through
 * loadContext and loadDataName, which draw their choices from one static ConfigProvider, and each
 * edit reruns isInputValid to enable or disable OK. apply creates a DataSgroup for a bracket, atom
 * or bond selection where one applies, encodes the form with buildEditString and calls the
 * editor's edit with the action from setEditorAction. setSelection and setDataSgroup affect the
 * form only if they are called before buildContentPanel runs, because getSelectionKind and
 * populateFields read them there.
 */
package beldetia.marvin.sketch.swing.modules.attachdatadialog;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.AtomPO;
import beldetia.marvin.sketch.BondPO;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.PointedObject;
import beldetia.marvin.sketch.swing.AttachDataDialog;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.attachdatadialog.config.ConfigProvider;
import beldetia.marvin.sketch.swing.modules.attachdatadialog.config.Context;
import beldetia.marvin.sketch.swing.modules.attachdatadialog.config.Name;
import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MRectanglePoint;
import beldetia.struc.sgroup.DataSgroup;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class AttachDataDialogImpl extends AbstractDialog implements AttachDataDialog
{
    private static final long serialVersionUID = 1L;

    private ResourceBundle resourceBundle;

    /**
     * Choices of the query combo, in this order; index 0, "none", is the default set by
     * populateFields, and buildEditString writes "none" for it but "mQ" for any other operator.
     */
    private static final String queryOperators[] = { "none", "<", ">", "<=", ">=", "<>", "between", "like", "contains", "=" };
    private static final String configFileName = "AttachDataDialog.xml";
    /**
     * Static, so every instance of this dialog reads and extends the Context and Name objects of
     * the same provider, loaded from the named configuration file.
     */
    private static ConfigProvider configProvider = new ConfigProvider(configFileName);

    private SketchPanel sketchPanel;
    private JComboBox contextCombo, nameCombo, queryOpCombo, unitsCombo;
    private JTextField tagField;
    private JTextField displayedLinesField;
    private JTextField displayedCharsField;
    private JTable valueTable;

    private JRadioButton absoluteButton, relativeButton, attachedButton;
    private JCheckBox unitsDisplayedBox;

    /** Object of editing, if the editing is not an insert new Data SGroup action. */
    private DataSgroup dataSgroup = null;
    /**
     * Target of the dialog: apply handles an MBracket, an MRectanglePoint (through its parent
     * rectangle), a MolAtom or a MolBond, and getSelectionKind uses it to pick the starting
     * context when the editor has no pointed object; apply resets it to null.
     */
    private Object selection;
    /** The editing action.*/
    private int editAction;

    /**
     * Registered on both the context and the name combo, so each selection change rechecks whether
     * OK may be enabled.
     */
    private ActionListener updateListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            updateOkEnabled();
        }           
    };
    
    /**
     * Attached to the name combo's editor component, the units check box and both display-limit
     * fields; typing in a text field fires no action event, so the check runs on key release
     * instead.
     */
    private KeyListener keyListener = new KeyAdapter()
    {
        public void keyReleased(KeyEvent e)
        {
            updateOkEnabled();
        }           
    };
    
    /**
     * Swing fires DESELECTED for the old item and SELECTED for the new one; only SELECTED is
     * handled, so the name list is rebuilt once per change.
     */
    private ItemListener contextListener = new ItemListener()
    {
        public void itemStateChanged(ItemEvent e)
        {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
            	String displayName = e.getItem().toString();
                loadContext(displayName);
            }
        }
    };
    
    /**
     * When a name is picked, its values, units and default tag are reloaded for the current
     * context.
     */
    private ItemListener nameListener = new ItemListener()
    {
        public void itemStateChanged(ItemEvent e)
        {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
            	String fieldName = e.getItem().toString();
                loadDataName(fieldName);
            }
        }
    };

    
    /**
     * Create new instance of Attach Data dialog for the given <code>SketchPanel</code>.
     * @param dlg
     * @param sketchPanel
     */
	public AttachDataDialogImpl(Dialog dlg, SketchPanel sketchPanel)
    {
    	// false makes the dialog modeless; the title stays empty until init reads it from the
    	// resource bundle.
    	super(dlg, "", false);
    	this.sketchPanel = sketchPanel;
    	init();
    }

	public AttachDataDialogImpl(Frame frm, SketchPanel sketchPanel)
    {
    	super(frm, "", false);
    	this.sketchPanel = sketchPanel;
    	init();
    }
    private void init()
    {
        // The bundle is looked up by this class's fully qualified name, and all labels plus the
        // "dispAllValue" placeholder come from it; a missing key makes getString throw
        // MissingResourceException.
        resourceBundle = MolPanel.getResourceBundle(this.getClass().getName());
        setTitle(resourceBundle.getString("title"));
    }

    protected JComponent buildButtonBar()
    {
        return buildOKCancelButtonBar();
    }

    protected JComponent buildContentPanel()
    {
        JPanel pane = new JPanel();
    
        // Nine columns: label, gap, a 20 dlu column, gap and a growing field column on the left;
        // an unrelated gap; then label, gap and a field at least 20 dlu wide on the right. Of the
        // 23 rows, the odd rows 1 to 21 hold components and only the last row takes leftover
        // height.
        FormLayout layout = new FormLayout(
                new ColumnSpec[] {
                        FormFactory.PREF_COLSPEC,
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        new ColumnSpec(Sizes.dluX(20)),
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1),
                        FormFactory.UNRELATED_GAP_COLSPEC,
                        FormFactory.PREF_COLSPEC,
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        new ColumnSpec("max(pref;20dlu)")
                }, 
                new RowSpec[] {
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 0),
                        FormFactory.LINE_GAP_ROWSPEC,
                        new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 0),
                        FormFactory.LINE_GAP_ROWSPEC,
                        new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 0),
                        FormFactory.UNRELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 0),
                        FormFactory.LINE_GAP_ROWSPEC,
                        new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 0),
                        FormFactory.LINE_GAP_ROWSPEC,
                        new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 0),
                        FormFactory.LINE_GAP_ROWSPEC,
                        new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 0),
                        FormFactory.UNRELATED_GAP_ROWSPEC,
                        new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 1)
                }
                );
        pane.setLayout(layout);
        CellConstraints        cc = new CellConstraints();
        DefaultComponentFactory dcf = DefaultComponentFactory.getInstance(); 

        // Both build methods must create every widget before populateFields reads or sets any of
        // them.
        buildDataSection(pane, cc, dcf);
        buildOptionsSection(pane, cc, dcf);
        populateFields();        
        return pane;
    }

    /* (non-Javadoc)
     * @see beldetia.marvin.sketch.swing.AttachDataDialog#getDataSgroup()
     */
    public DataSgroup getDataSgroup() 
    {
    	return dataSgroup;
    }
    

    /* (non-Javadoc)
     * @see beldetia.marvin.sketch.swing.AttachDataDialog#setDataSgroup(beldetia.struc.sgroup.DataSgroup)
     */
    public void setDataSgroup(DataSgroup dataSgroup) 
    {
    	this.dataSgroup = dataSgroup;
    }



	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.swing.AttachDataDialog#setSelection(java.lang.Object)
	 */
	public void setSelection(Object selection) 
	{
		this.selection = selection;
	}


	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.swing.AttachDataDialog#setEditorAction(int)
	 */
	public void setEditorAction(int editAction) 
	{
		this.editAction = editAction;
	}


    /**
     * Builds fields that each follow the separator character 0x9999: absolute flag, values,
     * detached flag, max chars, max lines, field name, "none" or "mQ", operator, tag,
     * units-displayed flag, units and context name. As a side effect, a typed name, any selected
     * value and a typed unit that the current Context does not know yet are added to it. Example:
     * selected rows "a" and "b", both limits at the placeholder, operator "<" give a values field
     * "a\nb", both limit fields 0, then "mQ" and "<".
     */
    private String buildEditString()
    {
        String fieldName = (String) nameCombo.getSelectedItem();
        Context context = configProvider.getContextByDisplayName((String) contextCombo.getSelectedItem());
        
        /* If the field name is not found in the current context, we add it.
         */
        if (context != null && !context.containsName(fieldName))
        	context.addDataName(new Name(fieldName));
        
        Vector<String> values = new Vector<String>();
        // getSelectedRows returns indices in ascending order, so values keep table order whatever
        // order the rows were clicked in.
        for (int i : valueTable.getSelectedRows())
        {
        	String value = (String) valueTable.getModel().getValueAt(i, 0);
        	values.add(value);
        	if (context != null && !context.getDataName(fieldName).getValues().contains(value))
            	context.getDataName(fieldName).addValue(value);
        }
        
        String units = (String) unitsCombo.getSelectedItem();
        // Each null check guards a different case: no unit typed, no Context for the combo's
        // display name, or no Name entry for the field.
        if (units != null && context != null && context.getDataName(fieldName) != null && !context.getDataName(fieldName).getUnits().contains(units))
        	context.getDataName(fieldName).addUnit(units);        	
        
        StringBuffer editString = new StringBuffer(300);
        editString.append((char) 0x9999);
        editString.append(absoluteButton.isSelected());
        editString.append((char) 0x9999);
        editString.append(joinValues(values));	/* Value. */
        editString.append((char) 0x9999);
        // Detached is false only when the attached button is selected and the context combo shows
        // "Atom"; in any other context the attached choice is still sent as detached.
        editString.append(!attachedButton.isSelected() || !contextCombo.getSelectedItem().toString().equals("Atom"));	/* DetachedDisplay. */
        editString.append((char) 0x9999);
        String maxCharsString = displayedCharsField.getText();
        String dispAllString = resourceBundle.getString("dispAllValue");
        // The placeholder, matched case-insensitively, is encoded as 0, meaning display all; other
        // text is parsed, and while it is not an integer isInputValid keeps OK disabled.
        editString.append(maxCharsString.equalsIgnoreCase(dispAllString) ? 0 : Integer.parseInt(maxCharsString));
        editString.append((char) 0x9999);
        String maxLinesString = displayedLinesField.getText();
        editString.append(maxLinesString.equalsIgnoreCase(dispAllString) ? 0 : Integer.parseInt(maxLinesString));
        editString.append((char) 0x9999);
        editString.append(fieldName); /* field. */
        editString.append((char) 0x9999);
        String queryOp = (String) queryOpCombo.getSelectedItem();
        editString.append(queryOp.equals("none") ? "none" : "mQ"); /* mq. */
        editString.append((char) 0x9999);
        editString.append(queryOp); /* opMQ */
        editString.append((char) 0x9999);
        String tagText = tagField.getText();
        // Only the first character of the tag is sent, and an empty field becomes a single space.
        editString.append(tagText.length() == 0 ? ' ' : tagText.charAt(0));
        editString.append((char) 0x9999);
        editString.append(unitsDisplayedBox.isSelected()); /* Unit displayed. */
        editString.append((char) 0x9999);
        // A null or empty unit is written as the character 0x9998 instead of an empty field.
        editString.append(units == null || units.length() == 0 ? (char) 0x9998 : units);
        editString.append((char) 0x9999);
        // Falls back to the combo's displayed item when no Context has that display name.
        editString.append(context != null ? context.getName() : contextCombo.getSelectedItem()); /* Context */

        return editString.toString();
    }
 
    /**
     * Two paths. With no dataSgroup (a new insert), every widget is reset to its default and the
     * first name is loaded. Otherwise the group's Context is found, the group's name and values
     * are merged into it, and the widgets are set from the group's fields.
     */
    private void populateFields()
    {
        Context ctx;
        if (dataSgroup == null)
        {
        	// Selecting the first name and selecting its editor text lets a new name be typed
        	// straight over the default.
        	nameCombo.setSelectedIndex(0);
            if (nameCombo.isEditable())
            	nameCombo.getEditor().selectAll();
            ((DefaultTableModel) valueTable.getModel()).setColumnCount(0);
            ((DefaultTableModel) valueTable.getModel()).addColumn(null, new String[]{""});
            queryOpCombo.setSelectedIndex(0);
            unitsCombo.setSelectedIndex(0);
            tagField.setText("");
            relativeButton.setSelected(false);
            attachedButton.setSelected(false);
            absoluteButton.setSelected(true);
            unitsDisplayedBox.setSelected(true);
            this.displayedLinesField.setText(resourceBundle.getString("dispAllValue"));
            this.displayedCharsField.setText(resourceBundle.getString("dispAllValue"));
            // loadDataName fills the value table, units and default tag for the first name; it
            // replaces the table model and overwrites the empty tag set above.
            loadDataName(nameCombo.getItemAt(0).toString());
            return;
        }
        
        // Lookup order: the stored context as an internal name, then as a display name, then the
        // context that holds the field name, and last the provider's default context.
        ctx = configProvider.getContext(dataSgroup.getContext());
        if (ctx == null)
        	ctx = configProvider.getContextByDisplayName(dataSgroup.getContext());
        if (ctx == null)
        	ctx = configProvider.getContextByFieldName(dataSgroup.getFieldName());
        if (ctx == null)
        	ctx = configProvider.getDefaultContext();
        
        // Adding an unknown field name here means the getDataName calls below return an entry for
        // it.
        if (!ctx.containsName(dataSgroup.getFieldName()))
        	ctx.addDataName(new Name(dataSgroup.getFieldName()));
        
        // loadContext is called directly because setSelectedItem fires no item event when the
        // combo already shows this context, and then the name list would not be rebuilt.
        loadContext(ctx.getDisplayName());
        contextCombo.setSelectedItem(ctx.getDisplayName());
        
        // Stored data is split at '\n', the separator joinValues uses, so each stored line becomes
        // one row; new values are added to the Name before loadDataName builds the table from it.
        Vector<String> values = splitLines(dataSgroup.getData());
        for (String value : values)
        {
        	if (!ctx.getDataName(dataSgroup.getFieldName()).getValues().contains(value))
        		ctx.getDataName(dataSgroup.getFieldName()).addValue(value);
        }
        
        nameCombo.setSelectedItem(dataSgroup.getFieldName());
        nameCombo.getEditor().selectAll();
        
        loadDataName(nameCombo.getSelectedItem().toString());
        
        // For each stored value, a linear scan finds the first row with equal text and adds that
        // row to the selection; a value with no matching row is skipped.
        for (int i = 0; i < values.size(); i++) {
        	int j = 0;
        	while (j < valueTable.getRowCount()) {
        		if (values.get(i).equals(valueTable.getValueAt(j, 0)))
        			break;
        		j++;
        	}
        	if (j < valueTable.getRowCount())
        		valueTable.getSelectionModel().addSelectionInterval(j, j);
        }
        
        if (dataSgroup.getQueryOp() != null)
        {
            queryOpCombo.setSelectedItem(dataSgroup.getQueryOp());
        }
        else 
        {
            queryOpCombo.setSelectedIndex(0);
        }
        
        if (dataSgroup.getUnits() != null) 
        {
        	// An unknown stored unit is added to the Name first so it can appear in the units
        	// combo.
        	if (!ctx.getDataName(dataSgroup.getFieldName()).getUnits().contains(dataSgroup.getUnits()))
        		ctx.getDataName(dataSgroup.getFieldName()).addUnit(dataSgroup.getUnits());
            unitsCombo.setSelectedItem(dataSgroup.getUnits());
        }
        else 
        {
            unitsCombo.setSelectedIndex(0);
        }
        // getTag returns one character, shown as a one-character string.
        tagField.setText(String.valueOf(this.dataSgroup.getTag()));

        // Exactly one button ends up selected: detached and absolute gives absolute, detached and
        // not absolute gives relative, not detached gives attached.
        relativeButton.setSelected(dataSgroup.isDataDetached() && !dataSgroup.isAbsolutePlacement());
        attachedButton.setSelected(!dataSgroup.isDataDetached());
        absoluteButton.setSelected(dataSgroup.isDataDetached() && dataSgroup.isAbsolutePlacement());

        unitsDisplayedBox.setSelected(dataSgroup.isUnitDisplayed());
        
        // A stored limit of 0 means display all and is shown as the placeholder, the reverse of
        // the encoding in buildEditString.
        if (dataSgroup.getDisplayedLines() == 0)
            displayedLinesField.setText(resourceBundle.getString("dispAllValue"));
        else 
            displayedLinesField.setText(String.valueOf(this.dataSgroup.getDisplayedLines()));

        if (dataSgroup.getDisplayedChars() == 0)
            displayedCharsField.setText(resourceBundle.getString("dispAllValue"));
        else 
            displayedCharsField.setText(String.valueOf(this.dataSgroup.getDisplayedChars()));

        updateOkEnabled();
    }

    
    /**
     * Called by every widget listener, so the OK action follows the current input.
     */
    private void updateOkEnabled()
    {
        getOKAction().setEnabled(isInputValid());
    }
    
    /**
     * Builds the left half of the form: the context and name combos, value table, query operator,
     * units and tag. The starting context is the one named by getSelectionKind, or the provider's
     * default when none has that name.
     */
    private void buildDataSection(JPanel pane, CellConstraints cc, DefaultComponentFactory dcf)
    {   	
    	/*Field section*/
        
    	pane.add(dcf.createSeparator(resourceBundle.getString("fieldLabel")), cc.xywh(1, 1, 5, 1));
        
        // Context. 	    
		pane.add(new JLabel(resourceBundle.getString("contextLabel")), cc.xy(1, 3));

        contextCombo = new JComboBox(configProvider.getContextNames().toArray());
        String defName = getSelectionKind();
        Context ctx = configProvider.getContext(defName);
        if (ctx == null)
        	ctx = configProvider.getDefaultContext();
        contextCombo.setSelectedItem(ctx != null ? ctx.getDisplayName() : null);
        contextCombo.setEditable(false);
        contextCombo.addActionListener(updateListener);
        contextCombo.addItemListener(contextListener);

        pane.add(contextCombo, cc.xywh(3, 3, 3, 1));
        
        // Name.
        pane.add(new JLabel(resourceBundle.getString("nameLabel")), 
                 cc.xy(1, 5));
        
        Context contextData = configProvider.getContextByDisplayName(contextCombo.getSelectedItem().toString());
        // Fallback list shared by the name, value and units widgets when no Context or Name
        // exists; it holds one empty string whenever free entry is allowed.
        Vector contextNames = new Vector();
        if (contextData == null || contextData.isNameFieldEditable())
        	contextNames.add("");
        
        nameCombo = new JComboBox(contextData != null ?new Vector(contextData.getDataNames()) : contextNames);
        nameCombo.setEditable(contextData != null ? contextData.isNameFieldEditable() : true);
        nameCombo.addActionListener(updateListener);
        nameCombo.getEditor().getEditorComponent().addKeyListener(keyListener);
        nameCombo.addItemListener(nameListener);

        // The name combo's action listener fires here while valueTable is still null, which is why
        // isInputValid checks valueTable for null.
        nameCombo.setSelectedIndex(0);
       
        pane.add(nameCombo, cc.xywh(3, 5, 3, 1));
        
        // Value.
        pane.add(new JLabel(resourceBundle.getString("valueLabel")),
                 cc.xywh(1, 7, 3, 9, CellConstraints.LEFT, CellConstraints.TOP));
        
        Name dataName = contextData != null ? contextData.getDataName((String)nameCombo.getSelectedItem()) : null;
        // The fallback gets its empty entry here only if the name step above did not add one, so
        // it never holds two.
        if (contextNames.isEmpty() && (dataName == null || dataName.isValueFieldEditable()))
        	contextNames.add("");
        
        Vector values = dataName != null ? new Vector(dataName.getValues()) : contextNames;
        
        valueTable = new JTable();
        
        // valueTable cellEditable.
        DefaultTableModel model = new DefaultTableModel()
        {
            private static final long serialVersionUID = 1L;
        	public boolean isCellEditable(int row, int column) 
        	{  
        		if (row == 0 && (dataName == null || dataName.isValueFieldEditable()))
        			return true;
        		else return false;
        	}
        };
		model.addColumn(null, values);
        valueTable.setModel(model);
        
        valueTable.setShowGrid(false);
        // valueTable header remove.
        valueTable.setTableHeader(null);
        valueTable.setPreferredScrollableViewportSize(new Dimension(200, 100));
        // Multiple-interval selection only when the Name allows several values; with no Name, only
        // one row can be selected.
        valueTable.setSelectionMode(dataName != null && dataName.isMultipleSelect() ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        valueTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
			public void valueChanged(ListSelectionEvent e) 
			{
				updateOkEnabled();
			}        	
        });
        
//      If the first row got data, a new empty row is added at top.
        valueTable.getModel().addTableModelListener(new TableModelListener() 
        {
			public void tableChanged(TableModelEvent e) 
			{
				// Finishing an edit in row 0 fires UPDATE for row 0; inserting an empty row at
				// index 0 moves the typed value down to row 1 and leaves a blank entry row on top.
				// insertRow fires INSERT, not UPDATE, so the listener does not run again.
				if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == 0)
				{
					((DefaultTableModel) e.getSource()).insertRow(0, new Vector());
				}
			}
        });
        
        JScrollPane scrollPane = new JScrollPane(valueTable);
        // The vertical scroll bar is always shown, so the table width does not change as rows are
        // added.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        pane.add(scrollPane, cc.xywh(3, 7, 3, 9));
        
        // Query operator.
        pane.add(new JLabel(resourceBundle.getString("queryLabel")), 
                 cc.xy(1, 17));
        
        // The array is copied into a Vector so the combo gets the list constructor.
        Vector vec = new Vector(queryOperators.length);
        vec.addAll(Arrays.asList(queryOperators));

        queryOpCombo = new JComboBox(vec);
        pane.add(queryOpCombo, cc.xywh(3, 17, 3, 1));
        
        // Units.
        pane.add(new JLabel(resourceBundle.getString("unitsLabel")), 
                 cc.xy(1, 19));
        // Editable, so a unit not in the list can be typed; buildEditString then records it in the
        // Name.
        unitsCombo = new JComboBox(dataName != null ? new Vector(dataName.getUnits()) : contextNames);
        unitsCombo.setEditable(true);
        
        pane.add(unitsCombo, cc.xywh(3, 19, 3, 1));
        
        // Tag.
        pane.add(new JLabel(resourceBundle.getString("tagLabel")),
                 cc.xy(1, 21));
        tagField = new JTextField(1);
        tagField.addKeyListener(new KeyAdapter()
                                {
                                    // Limits the tag to one character: once the field holds text,
                                    // any typed character is consumed except backspace, delete,
                                    // enter and tab.
                                    public void keyTyped(KeyEvent e)
                                    {
                                        char c = e.getKeyChar();
                                        if (c != KeyEvent.VK_BACK_SPACE && c != KeyEvent.VK_DELETE &&
                                            c != KeyEvent.VK_ENTER && c != KeyEvent.VK_TAB &&
                                            tagField.getText().length() != 0)
                                        {
                                            e.consume();
                                        }
                                    }
                                });

        pane.add(tagField, cc.xy(3, 21));
    }
    
    /**
     * Returns the context name for the current target: "Atom", "Single Bond", "Double Bond",
     * "Bond", "Fragment" or "Group (Selection)". The editor's pointed object comes first; only if
     * there is none is the selection field checked, and only if that is also null is the editor's
     * selection molecule examined. Any other object type falls through to "Group (Selection)".
     */
    private String getSelectionKind() 
    {
    	PointedObject po = sketchPanel.getEditor().getPointedObject();
    	if (po != null)
    	{
    		if (po instanceof AtomPO)
    			return "Atom";
    		else if (po instanceof BondPO)
    		{
    			int type = ((BondPO) po).getBond().getType();
    			
    			if (type == MolBond.SINGLE)
    				return "Single Bond";
    			else if (type == MolBond.DOUBLE)
    				return "Double Bond";
    			return "Bond";
    		}
    	}
    	else 
    	{   		
    		if (selection != null)
    		{
    			if (selection instanceof MolAtom)
        			return "Atom";
        		else if (selection instanceof MolBond)
        		{
        			int type = ((MolBond) selection).getType();
        			
        			if (type == MolBond.SINGLE)
        				return "Single Bond";
        			else if (type == MolBond.DOUBLE)
        				return "Double Bond";
        			return "Bond";
        		}        		
    		}
    		else
    		{
    			// The selection is a fragment when no bond crosses its edge: both ends of each
    			// selected bond are selected, and every bond of those atoms and of each selected
    			// atom is selected too. Example: in chain A-B-C, selecting A, B and bond A-B
    			// leaves B-C unselected, so the result is "Group (Selection)". An empty selection
    			// skips both loops and returns "Fragment".
    			SelectionMolecule sel = sketchPanel.getEditor().getSelectionMolecule();
    			
    			boolean isFragmentSelection = true;
    			
    			MolBond[] bondArr = sel.getBondArray();
    			
    			int i;
    			// The loop condition stops scanning at the first bond found to break the rule.
    			for (i=0; i<bondArr.length && isFragmentSelection; i++)
    			{
    				if (!sel.contains(bondArr[i].getAtom1()) || !sel.contains(bondArr[i].getAtom2()))
        				isFragmentSelection = false;
    				
    				for (int j=0; j<bondArr[i].getAtom1().getBondCount(); j++)
    					if (!sel.contains(bondArr[i].getAtom1().getBond(j)))
    						isFragmentSelection = false;
    				
    				for (int j=0; j<bondArr[i].getAtom2().getBondCount(); j++)
    					if (!sel.contains(bondArr[i].getAtom2().getBond(j)))
    						isFragmentSelection = false;
    			}
    			if (isFragmentSelection)
    			{
    				MolAtom[] atomArr = sel.getAtomArray();    				
        			for (i=0; i<atomArr.length && isFragmentSelection; i++)
        				for (int j=0; j<atomArr[i].getBondCount(); j++)
        					if (!sel.contains(atomArr[i].getBond(j)))
        						isFragmentSelection = false;
    			}
				
    			if (isFragmentSelection)
    				return "Fragment";
    		}
    	}
    	
    	return "Group (Selection)";
    }
    
    /**
     * Fills the right-hand column: placement buttons in rows 1 to 7, display options in rows 9 to
     * 15.
     */
    private void buildOptionsSection(JPanel pane, CellConstraints cc, DefaultComponentFactory dcf)
    {
        buildPlacementSection(pane, cc, dcf);
        buildDisplaySection(pane, cc, dcf);
    }
	    
	/**
	 * Display limits start at the placeholder, meaning show everything, and the units check box
	 * starts selected.
	 */
	private void buildDisplaySection(JPanel pane, CellConstraints cc, DefaultComponentFactory dcf)
	{
	    // 	Display section.
        pane.add(dcf.createSeparator(resourceBundle.getString("displayLabel")),
                 cc.xywh(7, 9, 3, 1));
        
        unitsDisplayedBox = new JCheckBox(resourceBundle.getString("dUnitsLabel"));
        unitsDisplayedBox.setSelected(true);
        unitsDisplayedBox.addKeyListener(keyListener);
        pane.add(unitsDisplayedBox, cc.xy(7, 15));
        
        pane.add(new JLabel(resourceBundle.getString("dispLinesLabel")), cc.xy(7, 11));
        displayedLinesField = new JTextField(resourceBundle.getString("dispAllValue"));
        displayedLinesField.addKeyListener(keyListener);
        pane.add(displayedLinesField, cc.xy(9, 11));
       
        pane.add(new JLabel(resourceBundle.getString("dispCharsLabel")), cc.xy(7, 13));
        displayedCharsField = new JTextField(resourceBundle.getString("dispAllValue"));
        displayedCharsField.addKeyListener(keyListener);
        pane.add(displayedCharsField, cc.xy(9, 13));
	}
	
	/**
	 * The ButtonGroup allows only one placement at a time, and absolute starts selected; the
	 * buttons cannot take focus, so Tab skips them.
	 */
	private void buildPlacementSection(JPanel pane, 
	        CellConstraints cc, DefaultComponentFactory dcf)
	{
	    // Placement Section.
        pane.add(dcf.createSeparator(resourceBundle.getString("placementLabel")),
                 cc.xywh(7, 1, 3, 1));
        
        absoluteButton = new JRadioButton(resourceBundle.getString("absolutePlLabel"));
	    absoluteButton.setSelected(true);
        absoluteButton.setFocusable(false);
	    pane.add(absoluteButton, cc.xy(7, 3));
	    
        relativeButton = new JRadioButton(resourceBundle.getString("relativePlLabel"));
        relativeButton.setFocusable(false);
        pane.add(relativeButton, cc.xy(7, 5));
        
        attachedButton = new JRadioButton(resourceBundle.getString("attachedPlLabel"));
        attachedButton.setFocusable(false);
        pane.add(attachedButton, cc.xy(7, 7));
        
        ButtonGroup bg = new ButtonGroup();
        bg.add(absoluteButton);
        bg.add(relativeButton);
        bg.add(attachedButton);
	}

    /**
     * An open cell edit is stopped first so that a value typed into row 0 reaches the model, and
     * the row-insert listener runs, before buildEditString reads the selected rows. For a bracket
     * or rectangle point, a new DataSgroup becomes a child of the bracket's containing Sgroup; for
     * an atom or bond inside a molecule, it covers that atom or both bond atoms and its label is
     * placed near the atom. For any other selection, the dataSgroup from setDataSgroup is kept.
     */
    public void apply()
    {
    	CellEditor ce = valueTable.getCellEditor();
    	if (ce != null)
    		ce.stopCellEditing();
    	
    	MolEditor editor = sketchPanel.getEditor();
        if (selection != null && (selection instanceof MBracket || selection instanceof MRectanglePoint))
        {
        	// The parent rectangle of an MRectanglePoint is cast to MBracket, the type
        	// findContainingSgroup is given here.
        	MBracket br = (MBracket) (selection instanceof MBracket ? selection : ((MRectanglePoint) selection).getParentRect());
        	Sgroup parent = editor.findContainingSgroup(br);
        	Molecule parentMolecule = parent.getParentMolecule();
        	
        	dataSgroup = new DataSgroup(parentMolecule);
        	parentMolecule.addSgroup(dataSgroup, true);
        	parent.addChildSgroup(dataSgroup);
        }
        else if (selection instanceof MolAtom)
        {
        	MolAtom ma = (MolAtom) selection;
        	if (ma.getParent().isMolecule())
        	{
        		Molecule mol = (Molecule) ma.getParent();
        		
        		dataSgroup = new DataSgroup(mol);
        		
        		editor.addToSgroupHierarchy(dataSgroup.getParentMolecule(), dataSgroup, null);
        		mol.setSgroupParent(ma, dataSgroup, true);
        		//Set the Data Sgroup label position.
        		dataSgroup.setAbsoluteXY(computeLabelPosition(ma));
        	}
        }
        else if (selection instanceof MolBond)
        {
        	MolBond mb = (MolBond) selection;
        	if (mb.getParent().isMolecule())
        	{
        		Molecule mol = (Molecule) mb.getParent();
        		
        		dataSgroup = new DataSgroup(mol);
        		
        		MolAtom ma = mb.getAtom1();
        		editor.addToSgroupHierarchy(dataSgroup.getParentMolecule(), dataSgroup, null);
        		mol.setSgroupParent(ma, dataSgroup, true);
        		// A bond's group covers both of its atoms, and the label is placed next to the
        		// first atom.
        		mol.setSgroupParent(mb.getAtom2(), dataSgroup, true);
        		//Set the Data Sgroup label position.
        		dataSgroup.setAbsoluteXY(computeLabelPosition(ma));
        	}
        }

        String editString = buildEditString();

        // The editor holds the target group only around the edit call; label moving is turned off
        // both before and after it.
        editor.setDataSgroupLabelMoving(false);
        editor.setDataSgroupObject(dataSgroup);
        editor.edit(editAction, editString);
        editor.setDataSgroupLabelMoving(false);
        editor.setDataSgroupObject(null);
        selection = null;
        sketchPanel.doSetSelectionMove(-1);
    }

	/**
	 * Compute the Data Sgroup label position for the given atom.
	 * @param ma
	 * @return DPoint3
	 */
	private DPoint3 computeLabelPosition(MolAtom ma) 
	{
		// Starts the count at -1 and adds one per detached DataSgroup containing the atom, so each
		// such group moves the new label down by 0.77. Example: an atom at (1, 2, 0) with none
		// gives -1, so the label sits at (1.77, 3.54, 0.77); with one it sits at (1.77, 2.77,
		// 0.77).
		int uniqueSgroupNumber = -1;

		if (ma.getParent().isMolecule())
		{
			Molecule mol = (Molecule) ma.getParent();
			Sgroup[] atChildSgroups = mol.findAllSgroupContaining(ma);

			for (Sgroup sgr: atChildSgroups)
			{
				if (sgr instanceof DataSgroup && ((DataSgroup) sgr).isDataDetached())
					uniqueSgroupNumber++;
			}
		}
   		return new DPoint3(ma.getLocation().x + 0.77, ma.getLocation().y + 0.77 - 0.77*uniqueSgroupNumber, ma.getLocation().z + 0.77);
	}
    
    /**
     * Valid when the name is non-empty, at least one value row or column is selected, and each
     * display limit is the placeholder (case-insensitive) or text that Integer.parseInt accepts.
     */
    private boolean isInputValid()
    {
        String fieldName = (String) nameCombo.getSelectedItem();
    	// valueTable is null while buildDataSection is still running, and the early return below
    	// stops the display-limit fields, not yet built, from being read.
    	boolean valuesSelected = valueTable != null && (valueTable.getSelectedColumnCount() != 0 || valueTable.getSelectedRowCount() != 0);
        
        if (fieldName == null || fieldName.length() == 0 || valueTable == null || !valuesSelected)
        	return false;
        
        String dispAllString = resourceBundle.getString("dispAllValue");
        String maxCharsString = displayedCharsField.getText();
        if (!maxCharsString.equalsIgnoreCase(dispAllString))
        {
	        try 
	        { 
	        	Integer.parseInt(maxCharsString); 
	        }
	        catch (NumberFormatException e) { return false; }
        }
	
        String maxLinesString = displayedLinesField.getText();
        if (!maxLinesString.equalsIgnoreCase(dispAllString))
        {
	        try 
	        { 
	        	Integer.parseInt(maxLinesString); 
	        }
	        catch (NumberFormatException e) { return false; }
        }
    	
        return true;
    }
    
    /**
     * Clears names, value columns, units and tag, then lists the context's names. Adding the first
     * item to the emptied combo selects it and fires a SELECTED event, so nameListener calls
     * loadDataName for that name.
     */
    private void loadContext(String contextDisplayName)
    {
    	Context context = configProvider.getContextByDisplayName(contextDisplayName);
    	
    	nameCombo.removeAllItems();
    	((DefaultTableModel)valueTable.getModel()).setColumnCount(0);
    	unitsCombo.removeAllItems();
    	tagField.setText("");
    	
    	Iterator names = context.getDataNames().iterator();
    	while (names.hasNext())
    	{
    		nameCombo.addItem(names.next());
    	}
    	nameCombo.setEditable(context.isNameFieldEditable());    	
    }
 
    /**
     * Builds a fresh table model with the same row-0 rule and insert-on-edit listener as
     * buildDataSection; replacing the model drops any row selection. A known Name supplies values,
     * units, selection mode and default tag. An unknown one gives one empty value row and one
     * empty unit.
     */
    private void loadDataName(String dataNameString)
    {
    	Name dataName = configProvider.getContextByDisplayName((String)contextCombo.getSelectedItem()).getDataName(dataNameString);
    	
    	DefaultTableModel model = new DefaultTableModel()
        {
            private static final long serialVersionUID = 1L;
        	public boolean isCellEditable(int row, int column) 
        	{  
        		if (row == 0 && (dataName == null || dataName.isValueFieldEditable()))
        			return true;
        		else return false;
        	}
        };
        valueTable.setModel(model);
        model.addTableModelListener(new TableModelListener() 
        {
			public void tableChanged(TableModelEvent e) 
			{
				if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == 0)
				{
					((DefaultTableModel) e.getSource()).insertRow(0, new Vector());
				}
			}
        });
        model.setColumnCount(0);
        
    	unitsCombo.removeAllItems();
    	tagField.setText("");
    	Vector dataValues;
    	if (dataName != null)
    	{
        	dataValues = new Vector(dataName.getValues());
        	valueTable.setSelectionMode(dataName.isMultipleSelect() ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
    	
        	Iterator units = dataName.getUnits().iterator();
        	while (units.hasNext())
        	{
        		unitsCombo.addItem(units.next());
        	}
        	tagField.setText(dataName.getDefaultTag());
    	}
    	else 
    	{
    		dataValues = new Vector();
    		dataValues.add("");
    		unitsCombo.addItem("");
    	}
    	// The column is added after the listener is attached; addColumn fires a structure change,
    	// not UPDATE, so no blank row is inserted.
    	model.addColumn(null, dataValues);
    }
        
    /**
     * Joins values with '\n' and removes the trailing separator: [] gives "", ["a"] gives "a",
     * ["a","b"] gives "a\nb".
     */
    private String joinValues(Vector values)
    {
        if (values.size() == 0)
            return "";

        if (values.size() == 1)
            return (String) values.elementAt(0);

        StringBuffer valueText = new StringBuffer(values.size() * 50);

        for (int i = 0; i < values.size(); i++)
        {
            valueText.append((String) values.elementAt(i));
            valueText.append('\n');
        }
        valueText.setLength(valueText.length() - 1);

        return valueText.toString();
    }
    
    /**
     * Reverse of joinValues; the result always has at least one element. "a\nb" gives ["a","b"],
     * "" gives [""], and "a\n" gives ["a",""].
     */
    private Vector splitLines(String text)
    {
        Vector result = new Vector();
        int start = 0;

        int pos = text.indexOf('\n', start);
        while (pos != -1)
        {
            result.addElement(text.substring(start, pos));
            start = pos + 1;
            pos = text.indexOf('\n', start);
        }

        result.addElement(text.substring(start, text.length()));

        return result;
    }


}
