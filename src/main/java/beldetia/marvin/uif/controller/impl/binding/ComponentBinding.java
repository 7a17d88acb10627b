package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.model.DisplayProperties;

import javax.swing.JComponent;

/**
 * A general binding to a JComponent.
 *
 */
class ComponentBinding
    implements Binding {

    private static final String previousEnabledKey = "previousEnabledValue";
    private JComponent component;
    private DisplayProperties properties;

    /**
     * Constructor.
     *
     * @param component - an inited JComponent
     * @param properties - the properties to plug to the JComponent
     * @param context - the context of the binding. The component is
     *                  disabled while the context is disabled.
     */
    ComponentBinding(
            JComponent component, 
            DisplayProperties properties,
            ConfigurationContext context) {
        this.component = component;
        this.properties = properties;
        // store the help ID in a client property
        component.putClientProperty("helpID", 
                properties.getHelpID());
        setContext(context);
    }

    @Override
    public void release() {
        component = null;
        properties = null;
    }

    protected final JComponent getComponent() {
        return component;
    }

    protected final DisplayProperties getProperties() {
        return properties;
    }

    /**
     * Disables the component if the context is disabled, and restores its
     * previous enabled state when the context becomes enabled again.
     *
     * @param context the new context
     */
    @Override
    public void setContext(ConfigurationContext context) {
        // Only a mismatch between the two states triggers a change. If the component was already
        // disabled when the context was disabled, nothing is stored, and it stays disabled when
        // the context is enabled again.
        if (component != null
                && context.isEnabled() != component.isEnabled()) { //otherwise do nothing
            if (context.isEnabled()) {
                Boolean previousEnabled =
                        (Boolean) component.getClientProperty(previousEnabledKey);
                if (previousEnabled != null) { //may be null if context is enabled from start
                    component.setEnabled(previousEnabled.booleanValue());
                    component.putClientProperty(previousEnabledKey, null);
                }
            } else {
                // Example: an enabled component is disabled with true stored, and enabling the
                // context restores true and clears the stored value.
                component.putClientProperty(previousEnabledKey, component.isEnabled());
                component.setEnabled(false);
            }
        }
    }

}
