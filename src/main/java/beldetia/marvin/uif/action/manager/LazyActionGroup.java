package beldetia.marvin.uif.action.manager;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;
import beldetia.marvin.uif.action.support.DefaultActionGroup;

import javax.swing.Action;

/** Class oferring methods to manage lazy loaded actions. The class only resolve
 * the actions in the group when the actions are to be used (i.e. when the
 * {@link #getActions()} method is called). Until that point the group waits
 * for actionInitialized events.
 */
public class LazyActionGroup extends DefaultActionGroup implements InitializationListener {
    private ActionManager manager;

    /** Constructs an uninitialized action group. The group must be initialized
     * by means of the {@link #init(ActionRegistry, String, String[])} method
     */
    public LazyActionGroup() {
    }

    /** Constructs a Group with an {@link ActionRegistry} and
     * a <code>String</code> array that is the <code>Id</code>s of
     * {@link ExtendedAction}s which are stored in the
     * {@link ActionRegistry}.
     */
    public LazyActionGroup(ActionRegistry registry, String defaultID, String[] ids) {
        super(registry, defaultID, ids);
    }

    /** {@inheritDoc} */
    public void init(ActionRegistry registry, String defaultID, String[] ids) {
        super.init(registry, defaultID, ids);
        // Only an ActionManager sends initialization events. With any other registry the group
        // behaves like a plain DefaultActionGroup.
        if (registry instanceof ActionManager) {
            manager = (ActionManager)registry;
            manager.addInitializationListener(this);
            for (String id : ids) {
                Action a = manager.getActionOrStub(id);
                // Stubs get no handler here. The group waits for the matching actionInitialized
                // event to pick up the real action.
                if (a != null && !(a instanceof ActionStub)) {
                    addHandler(manager.getAction(id));
                }
            }
        }
    }

    private void addActionIfContained(String actionID) {
        if (contains(actionID)) {
            Action newAction = getRegistry().getAction(actionID);
            addHandler(newAction);
            // A selected action that arrives late takes over as default, the same way a later
            // selection does in DefaultActionGroup.propertyChange.
            if (AbstractExtendedAction.isSelected(newAction)) {
                 setDefaultAction(newAction);
            }
        }
    }

    public Action[] getActions() {
        // After the first request for the actions the group stops listening, so later
        // initializations no longer reach addActionIfContained. Nulling manager makes repeated
        // calls skip this step.
        if (manager != null) {
            manager.removeInitializationListener(this);
            manager = null;
        }
        return super.getActions();
    }

    public void actionInitialized(InitializationEvent e) {
        addActionIfContained(e.getActionID());
    }
}
