package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionGroup;
import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.RegistryEvent;
import beldetia.marvin.uif.action.RegistryListener;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

/** An action group that depends on a specified default action and a set of named
 * actions. If the default action's name is not set or the set default action
 * is not contained in the given action set the first registered action of
 * the set becomes the default.
 */
public class DefaultActionGroup extends AbstractAction implements ActionGroup,
        RegistryListener, PropertyChangeListener {
    private ActionRegistry registry;
    private Action defaultAction;
    /**
     * Null until the first getActions call. It then holds one entry per id in actionIds order,
     * with null for unregistered ids.
     */
    private List actions;
    /**
     * Cleared once the default action has been found in the registry, which stops further lookups.
     */
    private String defaultActionId;
    private String[] actionIds;
    private Set actionIdSet;

    /** Constructs a Group with an {@link ActionRegistry} and
     * a <code>String</code> array that is the <code>Id</code>s of
     * {@link ExtendedAction}s which are stored in the
     * {@link ActionRegistry}.
     */
    public DefaultActionGroup(ActionRegistry registry, String defaultID, String[] ids) {
        init(registry, defaultID, ids);
    }

    public DefaultActionGroup() {
    }

    /** Initalizes the group
     * @param registry the registry to use the operate around
     * @param defaultID the id of the default action
     * @param ids the ids of the actions to contain in the group
     */
    public void init(ActionRegistry registry, String defaultID, String[] ids) {
        this.registry = registry;
        // A null defaultID falls back to the first id. An empty ids array throws
        // ArrayIndexOutOfBoundsException here.
        this.defaultActionId = defaultID != null ? defaultID : ids[0];
        // Copied so later changes to the caller's array do not affect the group.
        this.actionIds = ids.clone();
        // Duplicate ids collapse in this set but remain in actionIds.
        actionIdSet = new HashSet(Arrays.asList(ids));
        registry.addRegistryListener(this);
    }

    /** Chechs whether the action with the given ID is included in the group or not
     * @param actionID the id to query
     * @return true if an action ID with <code>actionID</code> is included in the group,
     * otherwise false
     */
    protected boolean contains(String actionID) {
        return actionIdSet.contains(actionID);
    }

    /** Returns the registry of the group
     */
    protected ActionRegistry getRegistry() {
        return registry;
    }

    /** {@inheritDoc}
     */
    public Action[] getActions() {
        ensureActions();
        // Returns a fresh array each call. It may contain null entries for ids not yet registered.
        return (Action [])actions.toArray(new Action[actions.size()]);
    }

    /** {@inheritDoc}
     */
    public Action getDefaultAction() {
        updateDefaultAction();
        return defaultAction;
    }

    /** {@inheritDoc}
     */
    public void setDefaultAction(Action defaultAction) {
        Action old = this.defaultAction;
        this.defaultAction = defaultAction;
        firePropertyChange("defaultAction", old, this.defaultAction);
    }

    /** Updates the default action
     */
    private void updateDefaultAction() {
        // Once the id is cleared, defaultAction only changes through setDefaultAction.
        if (defaultActionId == null) {
            return;
        }
        defaultAction = registry.getAction(defaultActionId);
        if (defaultAction == null) {
            // The id is kept, so the configured default is looked up again on the next call and
            // replaces this fallback once it is registered.
            defaultAction = findFirstRegisteredAction();
        } else {
            defaultActionId = null;
        }
    }

    /** Finds the first not null Action in the {@code actionIds} array.
     * @return the action that is the first registered in the registry
     */
    private Action findFirstRegisteredAction() {
        for (String actionId : actionIds) {
            if (registry.hasAction(actionId)) {
                return registry.getAction(actionId);
            }
        }
        return null;
    }

    /** Make sure that {@code actions} is initialized
     */
    private void ensureActions() {
        if (actions != null) {
            return;
        }
        actions = new ArrayList(actionIds.length);
        for (String actionId : actionIds) {
            Action a = registry.getAction(actionId);
            if (a != null) {
                addHandler(a);
            }
            // Nulls are added too, so positions keep matching actionIds.
            actions.add(a);
        }
    }

    /** {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
    }

    /** Adds property change listener to the action
     */
    protected void addHandler(Action action) {
        // Removing first keeps repeated calls for the same action from registering this group
        // twice.
        action.removePropertyChangeListener(this);
        action.addPropertyChangeListener(this);
    }

    /** {@inheritDoc}
     */
    public void actionRegistered(RegistryEvent e) {
        // Events for ids outside the group are ignored.
        if (contains(e.getActionID())) {
            refreshActions();
            addHandler(getRegistry().getAction(e.getActionID()));
            // The configured default takes over on registration unless the current default is
            // selected.
            if (e.getActionID().equals(defaultActionId) && (defaultAction == null ||
                    !AbstractExtendedAction.isSelected(defaultAction))) {
                setDefaultAction(registry.getAction(defaultActionId));
            }
        }
    }

    private void refreshActions() {
        List oldActions = actions;
        actions = null;
        // If the actions were never built, they stay lazy and the event reports null as the new
        // value.
        if (oldActions != null) {
            ensureActions();
        }
        firePropertyChange("actions", oldActions, actions);
    }

    /** {@inheritDoc}
     */
    public void actionRemoved(RegistryEvent e) {
        // Nothing is attached yet if the actions were never built.
        if (contains(e.getActionID()) && actions != null) {
            for (Action action : (List<Action>)actions) {
                // unregistered ids are kept as null entries
                if (action != null && e.getActionID().equals(action.getValue(Action.ACTION_COMMAND_KEY))) {
                    action.removePropertyChangeListener(this);
                }
            }
            refreshActions();
        }
    }

    /** {@inheritDoc}
     */
    public void propertyChange(PropertyChangeEvent e) {
        // Any member action that becomes selected turns into the default. Deselection leaves the
        // default unchanged.
        if ("Selected".equals(e.getPropertyName())) {
            if (Boolean.TRUE.equals(e.getNewValue())) {
                setDefaultAction((Action)e.getSource());
            }
        }
    }
}
