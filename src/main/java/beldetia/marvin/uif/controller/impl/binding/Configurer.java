package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;

import javax.swing.JComponent;

/**
 * Configures a component with the visual properties (text, icon, etc.) of the
 * supplied properties object according to the given context.
 * 
 */
interface Configurer {
    /**
     * Implementations cast the component to the button type they handle. ButtonBinding calls this
     * only with a non-null context.
     */
    void configure(JComponent component, ActionProperties properties,
            ConfigurationContext context);
}
