package beldetia.marvin.uif.action;

/**
 * Used by {@link ActionRegistry}s to configure actions avaliable in a registry.
 */
public interface PropertiesConfigurer {

    /**
     * Sets the various properties of the action face maintained in <tt>facade</tt> for the action
     * referred to by <tt>actionID</tt> in the category referred to by <tt>categoryID</tt>.
     * @param actionID the ID of the action
     * @param categoryID the ID of the category
     * @param facade
     */
    void configure(String actionID, String categoryID, ActionProperties facade);
}
