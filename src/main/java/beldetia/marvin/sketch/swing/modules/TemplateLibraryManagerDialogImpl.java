/*
 * Shows a non-modal dialog for managing template sets, with a tree of sets on the left and a
 * tabbed pane on the right. The tabs show the selected set's templates as clickable icons and its
 * properties. The dialog listens to the presentation model. It rebuilds the tabs, swaps the tree
 * model while restoring expansion and selection, and switches a wait cursor as the model reports
 * changes. A toolbar offers add, remove, move up/down, options and three exclusive behaviour
 * toggles indexed 0 to 2. Each toggle writes its index to the selected set, or to the handler's
 * default when the root or nothing is selected. buildContentPanel depends on sketchPanel,
 * behaviourActions and resourceBundle, which init sets.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.templates.TemplateAction;
import beldetia.marvin.sketch.swing.templates.TemplateDisplayOption;
import beldetia.marvin.sketch.swing.templates.TemplateIconFactory;
import beldetia.marvin.sketch.swing.templates.TemplateLibraryManager;
import beldetia.marvin.sketch.swing.templates.TemplatePresentationModel;
import beldetia.marvin.sketch.templates.TemplateSet;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class TemplateLibraryManagerDialogImpl extends AbstractDialog
implements TemplateLibraryManager, PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys looked up in resourceBundle; each must match a bundle entry exactly as spelled here, or
	 * getString throws MissingResourceException.
	 */
	private static final String TITLE_KEY = "TemplateLibaryManagerDialog.title";
	private static final String TEMPLATES_TAB_TITLE = "Templates.tabTitle";
	private static final String PROPERTIES_TAB_TITLE = "Properties.tabTitle";

	// Field declaration
	private SketchPanel sketchPanel;
	/**
	 * The left side holds the tree for the dialog's lifetime, while rebuildTabs replaces the right
	 * side on every rebuild.
	 */
	private JSplitPane splitPane;
	/**
	 * Shared by every template icon and name label; its size is both icon width and height and the
	 * name label width, so a new size only shows after rebuildTabs.
	 */
	private TemplateDisplayOption displayOption;
	private JTree templateTree;
	ResourceBundle resourceBundle;
	/**
	 * The template label last clicked; bindClickHandler keeps at most one label highlighted by
	 * clearing this one before replacing it.
	 */
	private JComponent selectedComponent = null;
	/**
	 * When non-null, invoked with the sketch panel after a behaviour or 2D-clean setting changes.
	 */
	private TemplateAction changeAction = null;

	private Color selectedBackground = new Color(0xdd, 0xdd, 0xdd);

	/**
	 * Holds three actions whose list index is the behaviour code: 0 as defined, 1 2D clean, 2 3D
	 * clean. Every index lookup in this class relies on that order.
	 */
	private List<AbstractAction> behaviourActions = null;

	/**
	 * Brings the dialog forward and focuses its root pane when the mouse enters, so the Ctrl+1..3
	 * bindings on the root pane respond without a click.
	 */
	private MouseListener frontMouseListener = new MouseAdapter() {

		public void mouseEntered(MouseEvent evt)  {
			toFront();
			getRootPane().requestFocusInWindow();
		}
	};

	/**
	 * Keeps the behaviour toggle group in step with the tree selection.
	 */
	private TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {

		public void valueChanged(TreeSelectionEvent e) {
			// Reads the selection from the tree rather than the event, which lets
			// buildContentPanel call this with a null event.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)templateTree.getLastSelectedPathComponent();

			if (node == null) {return;}

			// The actions start disabled in createToggleButton and are always enabled together, so
			// checking index 0 tells whether the first selection has happened yet.
			if (!behaviourActions.get(0).isEnabled()) {
				for (AbstractAction action : behaviourActions) {
					action.setEnabled(true);
				}
			}
			// The root stands for the handler's default behaviour; e.g. a default of 1 marks the
			// 2D action selected, and the ButtonGroup then deselects the other two. A value
			// outside 0..2 would throw IndexOutOfBoundsException.
			if(node.isRoot()) {
				behaviourActions.get(sketchPanel.getTemplateHandler().getDefaultTemplateBehavior()).
				putValue(Action.SELECTED_KEY, true);
			} else {
				// Any non-root node is cast to TemplateSet; a node holding another kind of object
				// would throw ClassCastException here.
				TemplateSet ts = (TemplateSet) node.getUserObject();
				behaviourActions.get(ts.getBehaviour()).putValue(Action.SELECTED_KEY, true);
			}
		}

	};

	private AbstractAction optionsAction = new AbstractAction() {

        public void actionPerformed(final ActionEvent e) {

        	// Seeds the options dialog with the selected set's behaviour, or the default when
        	// nothing or the root is selected.
        	int behaviour = getTemplateSetOfSelectedNode() == null ? 
        				sketchPanel.getTemplateHandler().getDefaultTemplateBehavior() :
        						getTemplateSetOfSelectedNode().getBehaviour();
        	final TemplateOptionsDialogImpl optionsDialog = new TemplateOptionsDialogImpl(TemplateLibraryManagerDialogImpl.this, 
        					sketchPanel, behaviour, 
        					templateTree.getLastSelectedPathComponent() != null);
        	optionsDialog.addWindowListener(new WindowAdapter() {
						public void windowClosed(WindowEvent e) {
							// Applies the choice only when it is a valid index 0..2 and the dialog
							// was not canceled. Calling the action with a null event goes through
							// applyBehaviour exactly as a toolbar click would.
							if (optionsDialog.getSelectedBehaviour() >= 0 && optionsDialog.getSelectedBehaviour() <= 2 &&
									!optionsDialog.isCanceled()) {
								behaviourActions.get(optionsDialog.getSelectedBehaviour()).actionPerformed(null);
							}
							
						}
		    });
        	optionsDialog.open();
        } // actionPerformed()
	};

	/**
	 * Constructor with frame parameter.
	 *
	 * @param parent Frame
	 * @param sketchPanel SketchPanel
	 */
	public TemplateLibraryManagerDialogImpl(Frame parent, SketchPanel sketchPanel) {
		// modal: false
		super(parent, "", false);
		// Runs after the superclass constructor, so the title and fields are set only once the
		// dialog object exists.
		init(sketchPanel);
	}

	/**
	 * Constructor with parent parameter.
	 *
	 * @param parent Dialog
	 * @param sketchPanel SketchPanel
	 */
	public TemplateLibraryManagerDialogImpl(Dialog parent, SketchPanel sketchPanel) {
		// modal: false
		super(parent, "", false);
		init(sketchPanel);
	}

	//--------------------------------------------------------------------------

	// Implement Interface methods.

	/**
	 * This method is the listener for the property change event. Implemented 
	 * because of the dialog to be the listener of the {@link TemplatePresentationModel}.
	 */
	public void propertyChange(final PropertyChangeEvent event) {
		// The selected set's templates changed: rebuild the right side now and revalidate later,
		// so the layout pass sees the newly installed tab pane.
		if ("templateActions".equals(event.getPropertyName())) {	
			rebuildTabs();
			SwingUtilities.invokeLater(new Runnable() {
					public void run() {	
						splitPane.revalidate();
						splitPane.repaint();
					}
			});
		} else if ("templateStructure".equals(event.getPropertyName())) {
		    // Row indices are captured leaf-first before the model is swapped; e.g. a selection at
		    // row 4 under a parent at row 2 under the root at row 0 gives [4, 2, 0].
		    ArrayList<Integer> path = collectRowIndices(templateTree.getSelectionPath());
		    templateTree.setModel(sketchPanel.getTemplatePresentationModel().getTemplateSetTreeModel());
			// Expands from the root downward, because a deeper node only gets a row once its
			// ancestors are expanded. The selection is then restored by row index, so it lands on
			// whatever node now occupies that row in the new model.
			for (int i = path.size() - 1; i >= 0; i--) {
			    templateTree.expandRow(path.get(i));    
			}
			if (path.size() > 0) {
				TreePath tp = templateTree.getPathForRow(path.get(0));
				templateTree.setSelectionPath(tp);
			}
			
		} else if ("treeSelectionStarted".equals(event.getPropertyName())) {
		    // A wait cursor is shown between the model's start and finish events for tree
		    // selection work.
		    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else if ("treeSelectionFinished".equals(event.getPropertyName())) {
		    setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * Walks from the given path up to the root, adding each level's row; a null path yields an
	 * empty list, which makes the caller skip expansion and reselection.
	 */
	private ArrayList<Integer> collectRowIndices(TreePath treePath) {
	    ArrayList<Integer> indices = new ArrayList<Integer>();
	    TreePath t = treePath;
	    while (t != null) {
	      indices.add(templateTree.getRowForPath(t));
	      t = t.getParentPath();
	    }
	    return indices;
	}

	/**
	 * Rebuilds the tab panels.
	 * Works as listener implementation.
	 */
	private void rebuildTabs() {
		final TemplatePresentationModel pModel = sketchPanel.getTemplatePresentationModel();
		// Builds a fresh tab pane for the current selection on every call rather than updating the
		// old one.
		JComponent tabs = buildTemplatesPanel(pModel.getSelectedTemplateActions());
		// A new drop target is constructed for this dialog and the handler on each rebuild; the
		// instance is not kept.
		new TemplateLibraryManagerDropTarget(this, sketchPanel.getTemplateHandler());
		JTabbedPane pane = new JTabbedPane();

		pane.setTabPlacement(JTabbedPane.BOTTOM);
		pane.addTab(resourceBundle.getString(TEMPLATES_TAB_TITLE), tabs);
		pane.addTab(resourceBundle.getString(PROPERTIES_TAB_TITLE), 
				buildPropertiesPanel(pModel.getSelectedTemplateSet()));

		// Divider position and selected tab are carried over so a rebuild does not jump; a divider
		// location of -1 means none has been set yet and is left alone.
		int dl = splitPane.getDividerLocation();
		Component c = splitPane.getRightComponent();
		// On the first build the right component is not a tabbed pane, so the new pane keeps its
		// default first tab.
		if (c instanceof JTabbedPane) {
			pane.setSelectedIndex(((JTabbedPane) c).getSelectedIndex());
		}
		splitPane.setRightComponent(pane);
		if (dl != -1) {
			splitPane.setDividerLocation(dl);
		}
	}

	/**
	 * Creates and builds a panel, it will have one 'tab page' for all templates.
	 */
	private JComponent buildTemplatesPanel(final List<TemplateAction> actions) {
		// Returns the scroll pane, not the panel, so callers place the scrollable view directly
		// into a tab.
		JPanel panel = new JPanel();
		panel.setBackground(Color.white);
		panel.setOpaque(true);

		panel.setBorder(Borders.TABBED_DIALOG_BORDER);

		JScrollPane sp = new JScrollPane(panel);
		// With horizontal scrolling off, templates must fit the viewport width; the scroll pane is
		// handed to FlowScrollLayout for that reason.
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		sp.getVerticalScrollBar().setUnitIncrement(10);

		// With null actions the panel stays empty under its default layout.
		if (actions != null) {
			panel.setLayout(new FlowScrollLayout(sp));
			// Templates are numbered from 1 in their name labels; e.g. the third gets "3: " plus
			// its description.
			int i = 1;
			for (final TemplateAction a : actions) {
				// Panel to hold the template.
				JPanel p = new JPanel();
				p.setBackground(Color.white);
				p.setOpaque(true);
				p.setLayout(new BorderLayout());

				// Icon, created lazily on first paint.
				Icon icn = new Icon() {
					// The rendered icon is fetched from the factory on first paint and cached per
					// label, so building a large set is cheap. The reported size comes from
					// displayOption so layout works before any painting.
					Icon buf = null;

					public void paintIcon(Component component, Graphics g, int x, int y) {
						if (buf == null) {
							buf = TemplateIconFactory.getInstance().getIcon(a.getTemplate(), displayOption);
						}
						buf.paintIcon(component, g, x, y);
					}

					public int getIconWidth() {
						return displayOption.getSize();
					}

					public int getIconHeight() {
						return displayOption.getSize();
					}
				};

				// Label to hold the icon.
				JLabel templateLabel = new JLabel();
				templateLabel.setBorder(new LineBorder(Color.lightGray));

				templateLabel.setIcon(icn);
				p.add(templateLabel, BorderLayout.CENTER);
				// The description must be non-null, otherwise toString throws; it serves as both
				// tooltip and name text.
				String desc = a.getValue(Action.SHORT_DESCRIPTION).toString();
				templateLabel.setToolTipText(desc);

				// Label to name the template.
				JLabel nameLabel = new JLabel();
				nameLabel.setText(i + ": " + desc);
				nameLabel.setToolTipText(desc);
				nameLabel.setHorizontalAlignment(JLabel.CENTER);
				// Label width is pinned to the icon size so long names do not widen the cell; the
				// natural height is kept.
				nameLabel.setPreferredSize(new Dimension(displayOption.getSize(), 
						nameLabel.getPreferredSize().height));
				p.add(nameLabel, BorderLayout.SOUTH);

				// Action and selection handling.
				bindClickHandler(templateLabel, a);

				// Popup menu for editable templates
				if (a.getTemplate().isEditable()) {
					// Only editable templates get a context menu; mouseReleased ignores popup
					// triggers so the menu does not also select.
					sketchPanel.getTemplatePresentationModel().addPopupMenu(templateLabel, a);
				}

				// Adding panel.
				panel.add(p);
				i++;
			}
		}

		return sp;
	}

	// Tab page with template set properties like name, location, display option on
	// Toolbar.
	private JComponent buildPropertiesPanel(final TemplateSet templateSet) {
		// A null set gives empty name and location fields, and disables the toolbar checkbox
		// below.
		String name = templateSet == null ? "" : templateSet.getName();
		String location = templateSet == null ? "" : templateSet.getLocation(); 
		JPanel panel = new JPanel();
		panel.setBorder(Borders.TABBED_DIALOG_BORDER);

		// Five columns: label, gap, growing field, gap, and a button column at least 80px wide.
		// Content sits on the odd rows 1 to 13 between gap rows, and row 11 grows and centres the
		// reload button.
		panel.setLayout(new FormLayout(
				new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
						new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1), FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
						new ColumnSpec("max(default;80px)") },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, new RowSpec(RowSpec.CENTER,
								Sizes.DEFAULT, 1), FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC }));

		DefaultComponentFactory fac = DefaultComponentFactory.getInstance();
		CellConstraints cc = new CellConstraints();

		JLabel template = fac.createTitle(resourceBundle.getString("Properties.TemplateSet") + ":");
		JLabel nameLabel = fac.createLabel(resourceBundle.getString("Properties.Name") + ":");
		JLabel locationLabel = fac.createLabel(resourceBundle.getString("Properties.Location") + ":");
		JTextField locationValue = new JTextField();
		JTextField nameValue = new JTextField();

		JLabel settingsLabel = fac.createTitle(resourceBundle.getString("Properties.Settings") + ":");
		JCheckBox displayOnToolbar = new JCheckBox();
		JCheckBox automaticClean = new JCheckBox();

		panel.add(template, cc.xy(1, 1));
		panel.add(nameLabel, cc.xy(1, 3));
		nameValue.setText(name);
		nameValue.setEditable(false);
		// Name and location fields span columns 3 to 5, under the reload button's column as well.
		panel.add(nameValue, cc.xywh(3, 3, 3, 1));

		panel.add(locationLabel, cc.xy(1, 5));
		locationValue.setText(location);
		locationValue.setEditable(false);
		panel.add(locationValue, cc.xywh(3, 5, 3, 1));

		panel.add(settingsLabel, cc.xy(1, 7));
		displayOnToolbar.setText(resourceBundle.getString("Properties.DisplayOnToolBar"));
		displayOnToolbar.setSelected(sketchPanel.getTemplateHandler().isTemplateSetVisibleOnToolbar(templateSet));
		// Editable only when the handler allows toolbar customisation and a non-empty set is
		// shown.
		displayOnToolbar.setEnabled(sketchPanel.getTemplateHandler().isToolBarCustomizationEnabled()
				&& templateSet != null && templateSet.isContainsTemplates());
		displayOnToolbar.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean selected = e.getStateChange() == ItemEvent.SELECTED;
				// After changing visibility the tree is repainted, so CustomTreeRenderer redraws
				// the set's overlay icon.
				sketchPanel.getTemplateHandler().setTemplateSetVisibleOnToolbar(templateSet, selected, true);
				templateTree.repaint();
			}
		});

		panel.add(displayOnToolbar, cc.xywh(3, 7, 3, 1));

		automaticClean.setText(resourceBundle.getString("Properties.Clean2DTemplate"));
		// With a set node selected the box shows its current state. With the root selected it
		// stays enabled but unchecked. With no selection it is disabled.
		if (templateTree.getLastSelectedPathComponent() != null && getTemplateSetOfSelectedNode() != null) {
			automaticClean.setSelected(sketchPanel.getTemplateHandler().isClean2DTemplates(templateSet));
		} else {
			if (templateTree.getLastSelectedPathComponent() == null) {
				automaticClean.setEnabled(false);
			}
			
		}
		// The listener is attached after the initial setSelected, so filling in the box does not
		// fire a change.
		automaticClean.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean selected = e.getStateChange() == ItemEvent.SELECTED;
				sketchPanel.getTemplateHandler().setClean2DTemplates(templateSet, selected);
				if (changeAction != null) {
					changeAction.actionPerformed(sketchPanel);
				}
				templateTree.repaint();
			}
		});

		panel.add(automaticClean, cc.xywh(3, 9, 3, 1));

		JButton reload = new JButton(resourceBundle.getString("Properties.Reload"));

		reload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reloads whichever set this panel was built for, captured when the panel was
				// created.
				sketchPanel.getTemplateHandler().reloadTemplateSet(templateSet);
			}
		});

		panel.add(reload, cc.xy(5, 11));

		return panel;
	}

	/**
	 * Binds the click handler to a <code>component</code> which is the
	 * representative of the <code>action</code>.
	 */
	private void bindClickHandler(final JComponent component, final TemplateAction action) {
		// Hover swaps the border between black and the light grey used at creation.
		component.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				component.setBorder(new LineBorder(Color.black));
			}

			public void mouseExited(MouseEvent e) {
				component.setBorder(new LineBorder(Color.lightGray));
			}

			public void mouseReleased(MouseEvent e) {
				if (!e.isPopupTrigger()) {
					// The previous highlight is cleared first, so at most one template label shows
					// the selected background.
					if (selectedComponent != null) {
						selectedComponent.setOpaque(false);
						selectedComponent.setBackground(null);
					}
					selectedComponent = component;
					selectedComponent.setOpaque(true);
					selectedComponent.setBackground(selectedBackground);

					// The template action receives the sketch panel directly.
					action.actionPerformed(sketchPanel);
				}
			}
		});
	}

	private void init(SketchPanel sketchPanel) {
		// Runs before the actions exist; the listener only acts on later mouse events.
		addMouseListener(frontMouseListener);

		// Order of insertion fixes the behaviour codes 0, 1 and 2 used throughout the class.
		behaviourActions = new ArrayList<AbstractAction>(3);
		behaviourActions.add(0, new PerformAsDefinedAction());
		behaviourActions.add(1, new Perform2DCleanAction());
		behaviourActions.add(2, new Perform3DCleanAction());

		this.sketchPanel = sketchPanel;

		// Template icons and name labels start at 100 pixels; setTemplateLabelSize changes this
		// later.
		displayOption = new TemplateDisplayOption(100);
		displayOption.setDisplayMode(TemplateDisplayOption.DISPLAY_EXPANDED);
		displayOption.setBackground(Color.white);
		displayOption.setSimpleMoleculeScale(28.0);

		// The bundle is looked up by this class's fully qualified name.
		resourceBundle = MolPanel.getResourceBundle(TemplateLibraryManagerDialogImpl.class.getName());

		setTitle(resourceBundle.getString(TITLE_KEY));
		setResizable(true);
	}

	private JToolBar createToolBar(final TemplatePresentationModel pModel) {
		return new TemplateLibraryManagerToolbar(pModel);
	}


	//-----------------------------------------------------------------
	// implement methods for AbstractDialog
	//-----------------------------------------------------------------

	@Override
	protected JComponent buildContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane();
		final TemplatePresentationModel pModel = sketchPanel.getTemplatePresentationModel();
		// Registers this dialog for model events before the tree exists; propertyChange reaches
		// templateTree and splitPane, which are set just below.
		pModel.addListener(this);
		templateTree = new JTree(pModel.getTemplateSetTreeModel());
		// The tree uses the model's selection model, so selection changes made through the model
		// and through the tree are the same state.
		templateTree.setSelectionModel(pModel.getTemplateTreeSelectionModel());
		templateTree.setShowsRootHandles(true);
        // Two clicks are needed to expand or collapse, so a single click only selects.
        templateTree.setToggleClickCount(2);
		templateTree.setCellRenderer(new CustomTreeRenderer());
		templateTree.addTreeSelectionListener(treeSelectionListener);
		scrollPane.setViewportView(templateTree);
		scrollPane.setMinimumSize(new Dimension(150, 150));

		splitPane = new JSplitPane();
		splitPane.setLeftComponent(scrollPane);
		splitPane.setPreferredSize(new Dimension(650, 300));
		// Must come after splitPane and templateTree are created, since rebuildTabs and
		// buildPropertiesPanel use both.
		rebuildTabs();

		panel.add(splitPane, BorderLayout.CENTER);
		panel.add(createToolBar(pModel), BorderLayout.NORTH);
		// If the shared selection model already holds a selection, the toggles are synchronised
		// now. This is safe with a null event because the listener ignores its argument.
		if (templateTree.getLastSelectedPathComponent() != null) {
			treeSelectionListener.valueChanged(null);
		}
		
		return panel;
	}

	@Override
	protected JComponent buildButtonBar() {
		return buildCloseButtonBar();
	}

	// -----------------------------------------------------------------
	// Implement method of TemplateLibraryManager.
	// -----------------------------------------------------------------

	public void setTemplateLabelSize(final int size) {
		// The size is stored at once, and the rebuild is deferred to the event thread so icons and
		// labels are recreated at the new size.
		displayOption.setSize(size);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {	
				rebuildTabs();
			}
		});
	}

	//-----------------------------------------------------------------

	private JToggleButton createToggleButton(AbstractAction action, 
						KeyStroke key, String name, String command, ButtonGroup group) {
		// Each toggle gets a Ctrl accelerator, a command and a name, and starts disabled until a
		// tree node is selected.
		action.putValue(Action.ACCELERATOR_KEY, key);
		action.putValue(Action.ACTION_COMMAND_KEY, command);
		action.putValue(Action.NAME, name);
		action.setEnabled(false);
		
		// The key is bound on the root pane for any focused descendant, with the name doubling as
		// the action-map key, so names must be unique across the three toggles.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
												.put(key, name);
		getRootPane().getActionMap().put(name, action);
		JToggleButton button = new JToggleButton(action);
		group.add(button);
		return button;
	}
	
	/**
	 * Returns null for no selection and for the root, which callers treat as the default
	 * behaviour.
	 */
	private TemplateSet getTemplateSetOfSelectedNode() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)templateTree.getLastSelectedPathComponent();
		if (node == null || node.isRoot()) {
			return null;
		}
		return (TemplateSet) node.getUserObject();
	}
	
	private void applyBehaviour(Action action, int behaviourIndex) {
		// The action is marked selected before the value is stored. The value is stored on both
		// the set object and the handler (by set name), or as the handler default.
		action.putValue(Action.SELECTED_KEY, true);
		if (getTemplateSetOfSelectedNode() != null) {
			getTemplateSetOfSelectedNode().setBehaviour(behaviourIndex);
			sketchPanel.getTemplateHandler().setTemplateSetBehaviour(getTemplateSetOfSelectedNode().getName(), behaviourIndex);
		} else {
			sketchPanel.getTemplateHandler().setDefaultTemplateBehavior(behaviourIndex);
		}
		if (changeAction != null) {
			changeAction.actionPerformed(sketchPanel);
		}
	}
	
	//-----------------------------------------------------------------

	@SuppressWarnings("serial")
	private class Perform3DCleanAction extends AbstractAction {
		/**
		 * Applies behaviour code 2, matching this action's index in behaviourActions.
		 */
		public void actionPerformed(ActionEvent e) {
			applyBehaviour(this, 2);
		}
	}
	
	@SuppressWarnings("serial")
	private class Perform2DCleanAction extends AbstractAction {
		/**
		 * Applies behaviour code 1, matching this action's index in behaviourActions.
		 */
		public void actionPerformed(ActionEvent e) {
			applyBehaviour(this, 1);
		}
	}
	
	@SuppressWarnings("serial")
	private class PerformAsDefinedAction extends AbstractAction {
		/**
		 * Applies behaviour code 0, matching this action's index in behaviourActions.
		 */
		public void actionPerformed(ActionEvent e) {
			applyBehaviour(this, 0);
		}
	}
	
	//-----------------------------------------------------------------
		
	/**
	 * Combines many action related widgets.
	 */
	class TemplateLibraryManagerToolbar extends JToolBar {
		private static final long serialVersionUID = 1L;

		TemplateLibraryManagerToolbar(final TemplatePresentationModel pModel) {
			setRollover(true);

			add(createAddButton());

			final JButton remove = createRemoveButton();
			// The remove button's enabled state follows the model's removeTemplateSetEnabled
			// event, whose new value must be a Boolean.
			pModel.addListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if ("removeTemplateSetEnabled".equals(evt.getPropertyName())) {
						remove.setEnabled((Boolean)evt.getNewValue());
					}
				}

			});
			add(remove);

			addSeparator();

			add(createMoveUpButton());
			add(createMoveDownButton());

			addSeparator();
			
			add(createOptionsButton());
			
			addSeparator();
			
			ButtonGroup group = new ButtonGroup();
			// Ctrl+1, Ctrl+2 and Ctrl+3 map to behaviour indices 0, 1 and 2; the shared group
			// keeps only one pressed.
			add(createToggleButton(behaviourActions.get(0), 
												KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_MASK),
												"NoClean", "AsDefined", group));
			add(createToggleButton(behaviourActions.get(1), 
												KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_MASK),
												"2D", "2DClean", group));
			add(createToggleButton(behaviourActions.get(2), 
												KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_MASK),
												"3D", "3DClean", group));
		}

		private JButton createOptionsButton() {
			// Icons come from the classpath; a missing resource makes getResource return null, and
			// ImageIcon then throws.
			optionsAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(getClass().getResource(
															"/beldetia/icons/marvin/options24.png")));
			optionsAction.putValue(Action.SHORT_DESCRIPTION, resourceBundle.getString("Options"));
			return new JButton(optionsAction);
		}
		
		private JButton createAddButton() {
			JButton add = new JButton();
			add.setIcon(new ImageIcon(getClass().getResource("/beldetia/icons/marvin/add_templates24.png")));
			add.setToolTipText(resourceBundle.getString("AddLibrary"));
			add.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new AddTemplateSetDialogImpl(TemplateLibraryManagerDialogImpl.this, sketchPanel).open();
				}
			});
			return add;
		}

		private JButton createRemoveButton() {
			JButton remove = new JButton();
			remove.setIcon(new ImageIcon(getClass().getResource("/beldetia/icons/marvin/remove_templates24.png")));
			remove.setToolTipText(resourceBundle.getString("RemoveLibrary"));
			remove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reads the current selection path; only nodes holding a TemplateSet are
					// offered for removal, so the root is ignored.
					TreePath selectionPath = templateTree.getSelectionPath();
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
					Object o = node.getUserObject();
					if (o instanceof TemplateSet) {
						String name = ((TemplateSet) o).getName();
						int ans = JOptionPane.showConfirmDialog(TemplateLibraryManagerDialogImpl.this,
										"Remove the Template Set '" + name + "' from the Library?\n"
										+ "No files will be deleted on disk.", 
										"Remove Template Set",
										JOptionPane.OK_CANCEL_OPTION);
						// Only an OK answer removes the set, and removal goes through the handler.
						if (ans == JOptionPane.OK_OPTION) {
							sketchPanel.getTemplateHandler().removeTemplateSet((TemplateSet) o);
						}
					}
				}
			});
			return remove;
		}

		private JButton createMoveUpButton() {
			JButton up = new JButton();
			up.setIcon(new ImageIcon(getClass().getResource("/beldetia/icons/marvin/pages/up24.png")));
			up.setToolTipText(resourceBundle.getString("MoveLibraryUp"));
			up.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (sketchPanel.getTemplateHandler().moveTemplateSetUp(sketchPanel.getTemplatePresentationModel()
							.getSelectedTemplateSet())) {
						// After a successful move the selection follows the set one row up; e.g. a
						// set at row 3 is reselected at row 2, while row 0 stays put.
						int index = templateTree.getRowForPath(templateTree.getSelectionPath());
						if (index > 0) {
							templateTree.setSelectionPath(templateTree.getPathForRow(index - 1));
						}
					}
				}
			});
			return up;
		}

		private JButton createMoveDownButton() {
			JButton down = new JButton();
			down.setIcon(new ImageIcon(getClass().getResource("/beldetia/icons/marvin/pages/down24.png")));
			down.setToolTipText(resourceBundle.getString("MoveLibraryDown"));
			down.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (sketchPanel.getTemplateHandler().moveTemplateSetDown(sketchPanel.getTemplatePresentationModel()
							.getSelectedTemplateSet())) {
						int index = templateTree.getRowForPath(templateTree.getSelectionPath());
						// The selection moves down one row unless it is already on the last
						// visible row.
						if (index < templateTree.getRowCount() - 1) {
							templateTree.setSelectionPath(templateTree.getPathForRow(index + 1));
						}
					}
				}
			});
			return down;
		}
	}

	@SuppressWarnings("serial")
	private class CustomTreeRenderer extends DefaultTreeCellRenderer {
		
		/**
		 * Three overlay variants are composed once in the constructor and reused for every cell.
		 */
		Icon toolbarIcon = null;
		Icon cleanIcon = null;
		Icon toolbarCleanIcon = null;
		
		public CustomTreeRenderer() {
			toolbarIcon = createIcon(true, false);
			cleanIcon = createIcon(false, true);
			toolbarCleanIcon = createIcon(true, true);
		}
		
		private Icon createIcon(boolean toolbar, boolean clean) {
			Icon leaf = getLeafIcon();
			// Each icon is a 16x16 transparent image with the default leaf icon drawn at its
			// origin before any marks.
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D g2 = image.createGraphics();
			leaf.paintIcon(this, g2, 0, 0);
			if (toolbar)
				drawToolbarMark(g2);
			if (clean)
				drawCleanMark(g2);
			return new ImageIcon(image);
		}
		
		private void drawToolbarMark(Graphics2D g2) {
			// The toolbar mark is a T shape at the lower left, drawn as a 3px white stroke under a
			// 1px blue stroke so it stands out on the leaf icon.
			g2.setColor(Color.white);
			g2.setStroke(new BasicStroke(3.0f));
			g2.drawLine(3, 13, 3, 8);
			g2.drawLine(0, 8, 5, 8);
			g2.setColor(Color.blue);
			g2.setStroke(new BasicStroke(1.0f));
			g2.drawLine(3, 13, 3, 8);
			g2.drawLine(0, 8, 5, 8);
		}

		private void drawCleanMark(Graphics2D g2) {
			g2.setColor(new Color(8, 118, 147));
			int top = 7;
			g2.fillRect(8, top, 7, 7);
			
			g2.setColor(Color.white);
			g2.drawLine(9, top + 4, 13, top + 4);
			g2.drawLine(10, top + 3, 12, top + 3);
			g2.drawLine(11, top + 2, 11, top + 2);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {

			// super resets the icon for every cell, since one renderer paints all rows. Only leaf
			// TemplateSet nodes get an overlay, and with neither flag set the default leaf icon
			// stays.
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf,
					row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			if (leaf && node.getUserObject() instanceof TemplateSet) {
				TemplateSet ts = (TemplateSet) node.getUserObject();
				boolean tb = sketchPanel.getTemplateHandler().isTemplateSetVisibleOnToolbar(ts);
				boolean cl = sketchPanel.getTemplateHandler().isClean2DTemplates(ts);
				if (tb && cl) {
					setIcon(toolbarCleanIcon);
				} else if (tb) {
					setIcon(toolbarIcon);
				} else if (cl) {
					setIcon(cleanIcon);
				}
			}
			return this;
		}
		
	}

} // TemplateLibraryManagerDialogImpl
