package beldetia.marvin.uif.action;

import javax.swing.Action;

/**
 * Interface for a special action that may have children.
 */
public interface ActionGroup extends Action {
    /**
     * Defines the default action of this action group.
     */
    String PROPERTY_DEFAULT_ACTION = "defaultAction";

    /**
     * Bound read-only property.
     * @value sub actions of this action group
     */
    String PROPERTY_ACTIONS = "actions";

    /**
     * Returns the default action of this action group.
     * @return action
     */
    Action getDefaultAction();

    /**
     * Sets the default action of this action group.
     * @param action the new default action
     */
    void setDefaultAction(Action action);

    /**
     * Returns the sub actions of this action group.
     * @return array of sub actions
     */
    Action[] getActions();

}
