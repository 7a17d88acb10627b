package beldetia.marvin.sketch.swing.templates;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.TemplateDialogFactory;
import beldetia.marvin.sketch.templates.Template;
import beldetia.marvin.sketch.templates.TemplateIOException;
import beldetia.marvin.sketch.templates.TemplateLibrary;
import beldetia.marvin.sketch.templates.TemplateLibraryListener;
import beldetia.marvin.sketch.templates.TemplateSet;
import beldetia.marvin.util.MarvinModule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Presentation model of the template library: the template set tree, the
 * template actions of the selected template set and the toolbar template actions.
 * 
 * 
 */
public class TemplatePresentationModel implements TemplateLibraryListener {

    /**
     * Property names sent to listeners from addListener. Only REMOVE_TEMPLATE_SET_ENABLED and
     * TEMPLATE_STRUCTURE_CHANGED carry values; the rest send null for both.
     */
    public static final String TEMPLATE_ACTIONS_CHANGED = "templateActions";
    public static final String TEMPLATE_TOOLBAR_ACTIONS_CHANGED = "templateToolBarActions";
    public static final String TEMPLATE_STRUCTURE_CHANGED = "templateStructure";
    public static final String TREE_SELECTION_STARTED = "treeSelectionStarted";
    public static final String TREE_SELECTION_FINISHED = "treeSelectionFinished";
    public static final String REMOVE_TEMPLATE_SET_ENABLED = "removeTemplateSetEnabled";
    // template tree
    private DefaultTreeModel treeModel = null;

    // template library model
    private TemplateLibrary templateLibrary = null;

    // the currently selected template set (if any)
    private TemplateSet selectedTemplateSet = null;

    // the template actions of the selected template set (if any)
    private ArrayList selectedTemplateActions = new ArrayList();

    // selection model for the template tree component
    private DefaultTreeSelectionModel treeSelectionModel = null;

    private EventListenerList listenerList;

    /**
     * Holds every template added to the toolbar, including those beyond the action cap.
     */
    private ArrayList toolbarTemplates = new ArrayList();

    /**
     * Only the first maxToolBarActionCount templates get an action. The list is rebuilt from
     * scratch on each change.
     */
    private ArrayList toolbarTemplateActions = new ArrayList();

    private int maxToolBarActionCount = 30;

    /**
     * Caps how many templates are read from the selected set. A new value only applies to the next
     * selection.
     */
    private int maxTemplateCount = 100;

    /**
     * The sketch panel.
     */
    private SketchPanel sketchPanel;

    public TemplatePresentationModel(SketchPanel sketchPanel) {
        this.sketchPanel = sketchPanel;
        listenerList = new EventListenerList();
    }

    /**
     * Sets the template library model instance.
     * 
     * @param templateLibrary
     *            the templateLibrary to set
     */
    public void setTemplateLibrary(TemplateLibrary templateLibrary) {
        // Must be called before getTemplateSetTreeModel, which returns null without a library.
        // This model then gets the library's change callbacks.
        this.templateLibrary = templateLibrary;
        templateLibrary.addTemplateLibraryListener(this);
    }

    /**
     * Gets the maximum number of templates shown in the presentation model
     * 
     * @return the maximum template count
     */
    public int getMaxTemplateCount() {
        return maxTemplateCount;
    }

    /**
     * Shows only maxTemplateCount templates in the presentation model
     * 
     * @param maxTemplateCount
     */
    public void setMaxTemplateCount(int maxTemplateCount) {
        this.maxTemplateCount = maxTemplateCount;
    }

    /**
     * Gets the maximum number of actions on the toolbar.
     * 
     * @return the maximum toolbar action count
     */
    public int getMaxToolBarActionCount() {
        return maxToolBarActionCount;
    }

    /**
     * Sets the maximum number of templates on the toolbar.
     * 
     * @param maxToolBarActionCount
     */
    public void setMaxToolBarActionCount(int maxToolBarActionCount) {
        this.maxToolBarActionCount = maxToolBarActionCount;
        // Rebuilt at once, so lowering the cap removes buttons and raising it brings back
        // templates that were kept.
        rebuildToolbarActions();
    }

    /**
     * Gets the currently selected template set in the tree (if any).
     * 
     * @return The template set.
     */
    public TemplateSet getSelectedTemplateSet() {
        return selectedTemplateSet;
    }

    /**
     * Gets the template actions of the currently selected template set (if any).
     * 
     * @return The list of template.
     */
    public synchronized List getSelectedTemplateActions() {
        // Returns a copy, so callers can iterate while selection rebuilds the list.
        return new ArrayList(selectedTemplateActions);
    }

    /**
     * Gets the template actions of the template toolbar buttons.
     * 
     * @return The list of template actions.
     */
    public synchronized ArrayList getToolbarTemplateActions() {
        // Returns a copy, so callers can iterate while the toolbar actions are rebuilt.
        return new ArrayList(toolbarTemplateActions);
    }

    /**
     * Constructs and returns the tree model instance for the template tree.
     * 
     * @return the tree model, or <code>null</code> if no template library is set
     */
    public DefaultTreeModel getTemplateSetTreeModel() {
        if (templateLibrary == null) {
            return null;
        }
        // Built lazily once. Afterwards only templateSetStructureChanged rebuilds it.
        if (treeModel == null) {
            rebuildTreeModel();
        }

        return treeModel;
    }

    /**
     * Returns a selection model instance for the template tree.
     * 
     * @return the tree selection model
     */
    public TreeSelectionModel getTemplateTreeSelectionModel() {
        if (treeSelectionModel == null) {
            treeSelectionModel = new DefaultTreeSelectionModel();
            // Single selection, because only one template set is shown at a time. The listener
            // forwards the new lead path.
            treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            treeSelectionModel.addTreeSelectionListener(new TreeSelectionListener() {
                @Override
                public void valueChanged(TreeSelectionEvent evt) {
                    treeSelectionValueChanged(evt.getNewLeadSelectionPath());
                }
            });
        }

        return treeSelectionModel;
    }

    /**
     * Removes all templates from the toolbar.
     */
    public void clearToolbarTemplates() {
        // Fires a change event even when both lists were already empty.
        toolbarTemplateActions.clear();
        toolbarTemplates.clear();
        fireToolbarActionsChanged();
    }

    /**
     * Adds templates to the toolbar.
     * 
     * @param toolbarTemplates The array list containing the templates.
     */
    public void addToolbarTemplates(ArrayList toolbarTemplates) {
        // A null or empty list changes nothing and fires no event.
        if (toolbarTemplates != null && toolbarTemplates.size() > 0) {
            this.toolbarTemplates.addAll(toolbarTemplates);
            rebuildToolbarActions();
        }
    }

    /**
     * Rebuilds the toolbar actions.
     * 
     * Fires a toolbar actions changed event.
     */
    private synchronized void rebuildToolbarActions() {
        this.toolbarTemplateActions.clear();

        for (Iterator titer = toolbarTemplates.iterator(); titer.hasNext();) {
            Template template = (Template) titer.next();

            // For example, 35 templates with a cap of 30 give 30 actions. The other 5 stay in
            // toolbarTemplates.
            if (toolbarTemplateActions.size() < maxToolBarActionCount) {
                TemplateAction tempAction = new TemplateAction(sketchPanel, template);
                toolbarTemplateActions.add(tempAction);
            } else {
                break;
            }
        }
        fireToolbarActionsChanged();
    }

    /**
     * Sets the toolbar's template buttons
     * 
     * @param toolbarTemplates
     */
    public void setToolbarTemplates(ArrayList toolbarTemplates) {
        // Fires twice for a non-empty list (once on clear, once on add) and once for an empty
        // list.
        clearToolbarTemplates();
        addToolbarTemplates(toolbarTemplates);

    }

    /**
     * Returns the template set object from the specified tree path.
     * 
     * @param clickedPath
     *            Mouse click position converted to tree path.
     * @return The template set, or <code>null</code> if no template set is selected.
     */
    private TemplateSet getTemplateSetFromPath(TreePath clickedPath) {
        // Only nodes holding a TemplateSet count. The root holds a String, so selecting it gives
        // null.
        Object userObject = ((DefaultMutableTreeNode) clickedPath.getLastPathComponent()).getUserObject();
        if (userObject instanceof TemplateSet) {
            return (TemplateSet) userObject;
        }
        return null;
    }

    /**
     * Invoked when user clicks on something in the template tree.
     * 
     * @param clickedPath
     *            Mouse click position converted to tree path.
     */
    public void treeSelectionValueChanged(TreePath clickedPath) {

        // STARTED is always paired with a FINISHED event on every return path, so listeners can
        // bracket the update.
        firePropertyChange(TREE_SELECTION_STARTED, null, null);

        // A null path clears the selected set without unloading it and keeps the current template
        // actions.
        if (clickedPath == null) {
            // clicked on nothing
            selectedTemplateSet = null;
            firePropertyChange(TREE_SELECTION_FINISHED, null, null);

            return;
        }

        TemplateSet newTemplateSet;

        // The previous set is unloaded before switching, even when the same set is chosen again.
        if (selectedTemplateSet != null) {
            selectedTemplateSet.unload();
        }

        newTemplateSet = getTemplateSetFromPath(clickedPath);
        this.selectedTemplateSet = newTemplateSet;

        // notifies whether the selected template set is a top-level element of the library
        boolean isTopLevelTemplateSet = newTemplateSet != null && templateLibrary.getTemplateSetLocation(newTemplateSet).getTemplateSet() == newTemplateSet;
        // Removal is enabled only for top-level sets, meaning sets whose library location points
        // back at the set itself. The old value is simply the negation of the new one.
        firePropertyChange(REMOVE_TEMPLATE_SET_ENABLED, Boolean.valueOf(!isTopLevelTemplateSet), Boolean.valueOf(isTopLevelTemplateSet));

        // For a non-set node, the previous template actions stay in place.
        if (newTemplateSet == null) {
            firePropertyChange(TREE_SELECTION_FINISHED, null, null);
            return;
        }

        // create template actions for the templates of the selected set

        selectedTemplateActions.clear();
        ArrayList templates;
        try {
            // At most maxTemplateCount templates are read.
            templates = selectedTemplateSet.getTemplates(maxTemplateCount);
        } catch (TemplateIOException e) {
            // a set that cannot be read is reported, and holds no templates
            sketchPanel.getErrorDisplay().error(e.getMessage(), e.getCause());
            templates = new ArrayList();
            selectedTemplateSet.setTemplates(templates);
        }
        for (Iterator titer = templates.iterator(); titer.hasNext();) {
            Template template = (Template) titer.next();

            TemplateAction tempAction = new TemplateAction(sketchPanel, template);
            selectedTemplateActions.add(tempAction);
        }
        fireTemplateActionsChanged();
        firePropertyChange(TREE_SELECTION_FINISHED, null, null);
    }

    /**
     * Adds a popup mouse listener to this template action component.
     * 
     * @param component
     * @param action
     */
    public void addPopupMenu(final JComponent component, final TemplateAction action) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Both press and release are checked because the popup trigger comes on different
                // events depending on the platform.
                if (e.isPopupTrigger() && sketchPanel.arePopupMenusEnabled()) {
                    createPopupMenu(component, action).show(component, e.getX(), e.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger() && sketchPanel.arePopupMenusEnabled()) {
                    createPopupMenu(component, action).show(component, e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * Builds the popup menu for template actions.
     * 
     * @param component
     * @param action
     * @return a popup menu for a template action.
     */
    private JPopupMenu createPopupMenu(final JComponent component, final TemplateAction action) {
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem("Properties");

        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // The dialog module is loaded by name on each click. If it cannot be loaded, the
                // click does nothing.
                TemplateDialogFactory dialog = (TemplateDialogFactory) MarvinModule.load("sketch.swing.TemplateDialogFactoryImpl", sketchPanel);
                if (dialog != null) {
                    dialog.setSketchPanel(sketchPanel);
                    dialog.showTemplatePropertiesDialog(component, action);
                }
            }
        });

        JMenuItem remove = new JMenuItem("Remove");

        remove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Removal is delegated to the panel. The list is refreshed only through later
                // library events.
                sketchPanel.removeMyTemplate(action.getTemplate());
            }
        });

        popupMenu.add(menuItem);
        popupMenu.addSeparator();
        popupMenu.add(remove);

        return popupMenu;
    }

    public void addListener(PropertyChangeListener listener) {
        listenerList.add(PropertyChangeListener.class, listener);
    }

    /**
     * Fires a property change to the registered listeners.
     * 
     * @param propertyName
     * @param oldValue
     * @param newValue
     */
    private void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // The array holds class and listener pairs. It is walked from the end, so the listener
        // added last is notified first.
        Object[] listeners = listenerList.getListenerList();
        PropertyChangeEvent ev = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PropertyChangeListener.class) {
                ev = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
            }
            ((PropertyChangeListener) listeners[i + 1]).propertyChange(ev);
        }
    }

    private void fireTemplateActionsChanged() {
        firePropertyChange(TEMPLATE_ACTIONS_CHANGED, null, null);
    }

    private void fireToolbarActionsChanged() {
        firePropertyChange(TEMPLATE_TOOLBAR_ACTIONS_CHANGED, null, null);
    }

    @Override
    public void templateSetStructureChanged() {
        // The tree is rebuilt before the event is fired, and the new model is sent as the new
        // value.
        rebuildTreeModel();
        firePropertyChange(TEMPLATE_STRUCTURE_CHANGED, null, treeModel);
    }

    /**
     * Constructs the tree model of the template sets of the template library.
     * 
     */
    private void rebuildTreeModel() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Template categories");

        addTemplateSetNodes(root, templateLibrary.getTemplateSets());
        treeModel = new DefaultTreeModel(root);
    }

    private void addTemplateSetNodes(DefaultMutableTreeNode parent, ArrayList tsets) {
        for (Iterator tsitr = tsets.iterator(); tsitr.hasNext();) {
            TemplateSet tset = (TemplateSet) tsitr.next();
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(tset);
            parent.add(node);
            // Recursion depth equals how deeply template sets are nested.
            addTemplateSetNodes(node, tset.getTemplateSets());
        }

    }

    @Override
    public void templateSetChanged(int position) {
        // Re-selecting the current lead path reloads the actions of the changed set. The toolbar
        // event fires whether or not a set was selected.
        if (treeSelectionModel != null && treeSelectionModel.getLeadSelectionPath() != null) {
            treeSelectionValueChanged(treeSelectionModel.getLeadSelectionPath());
        }
        fireToolbarActionsChanged();
    }

}
