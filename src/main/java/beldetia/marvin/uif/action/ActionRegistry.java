package beldetia.marvin.uif.action;

import javax.swing.Action;

/**
 * The action registry is a collection of {@link Action}s grouped into
 * {@link Category categories}. An action registry may have {@link PropertiesConfigurer}s that 
 * may be used to override actions' standard property values by categories.
 * The standard action property values are defined by the user.
 * The properties that are relevant for the registry (and do not belong to
 * actions' standard properties) are explained in {@link ActionProperties}.
 */
public interface ActionRegistry {

    /**
     * Identifier of the "popup" category.
     */
    String POPUP = "popup";

    /**
     * Identifier of the "toolbar" category.
     */
    String TOOLBAR = "toolbar";

    /**
     * Identifier of the "menu" category.
     */
    String MENU = "menu";

    /**
     * Identifier of the "toolpopup" category. This category serves as a shared category between
     * "popup" and "toolbar" categories.
     * For example an overriden value does not only influence the popup but also the toolbar.
     */
    public static final String TOOL_POPUP = "toolpopup";

    /**
     * Identifier of the default category.
     */
    String DEFAULT = "default";

    /**
     * Adds a {@link PropertiesConfigurer} to the registry. This may be useful
     * if the overriden properties of some specific actions should be modified.
     * @param configurer
     */
    void addConfigurer(PropertiesConfigurer configurer);

    /**
     * Returns the action that belongs to the given action ID. There is no way
     * to retrieve the category of the action.
     * @param actionID unique ID of the action
     * @return the corresponding action or null if no action with the given ID exists in the registry
     */
    Action getAction(String actionID);

    /**
     * Returns the unique ID of intance of the given action.
     * @param action
     * @return unique ID of the action or null if the action is not registered
     */
    String getID(Action action);

    /**
     * Returns true if the registry contains an action belonging to the given action ID.
     * @param actionID the ID of the action
     * @return false if no action belongs to the ID
     */
    boolean hasAction(String actionID);

    /**
     * Registers an action. The action will be added to the {@link #DEFAULT} category.
     * @param actionID unique ID of the action, not null and not empty
     * @param action not null
     * @throws NullPointerException if the action ID is null
     * @throws IllegalArgumentException if the given ID is empty or the action is already registered
     */
    void register(String actionID, Action action);

    /**
     * Registers an action to the given category of the registry. If the category does not exist
     * in the registry, it is created.
     * @param categoryID ID of the category
     * @param actionID unique ID of the action, not null and not empty
     * @param action not null
     * @throws NullPointerException if the action ID is null
     * @throws IllegalArgumentException if the given ID is empty or the action is already registered
     */
    void register(String categoryID, String actionID, Action action);

    /**
     * Removes the action belonging to the given action ID.
     * @param actionID the ID of the action
     * @see #hasAction(String)
     */
    void remove(String actionID);

    /**
     * Returns the category that belongs to the given category ID.
     * @param categoryID ID of a category
     * @return the category that belongs to the category ID or null if no category in the registry
     *         belongs to the category ID.
     */
    Category getCategory(String categoryID);

    /**
     * Registers a category. An ID of the category shouldn't belong to any of the existing
     * categories in the registry.
     * @param category
     */
    void registerCategory(Category category);

    /**
     * Returns the ID of the category to which the action belonging to the given action ID has been added.
     * @param actionID
     * @return the category ID of the action or null if no such action
     */
    String getActionCategoryID(String actionID);

    /**
     * Returns the {@link ActionProperties} view of the action belonging to the given action ID.
     * @param actionID the ID of the action
     * @param categoryID if the categoryID is non empty and the action has some {@link PropertiesConfigurer}, then
     * the action's overriden values by the given category are returned. If categoryID is null, then the standard action properties are returned.
     * @return the action face belonging to the action ID
     * @see Category
     */
    ActionProperties getActionFace(String actionID, String categoryID);

    /**
     * Returns the array of category IDs of the registry.
     * @return array of category IDs of the registry. If the registry does
     * not have categories, an empty array will be returned
     */
    String[] getCategoryIDs();

    /**
     * Returns the array of the action IDs of the registry.
     * @return array of all action IDs of the registry
     */
    String[] getActionIDs();

    /**
     * Adds a {@link RegistryListener} to the registry.
     * @param listener listens to whether actions are registered/removed from the registry
     * @see #register(String, Action)
     * @see #remove(String)
     */
    void addRegistryListener(RegistryListener listener);

    /**
     * Removes a {@link RegistryListener} from the registry.
     * @param listener
     */
    void removeRegistryListener(RegistryListener listener);
}
