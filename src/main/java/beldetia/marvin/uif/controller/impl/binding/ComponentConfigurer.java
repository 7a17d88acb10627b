/*
 * Configures nothing: configure has an empty body, so components bound with it keep the face they
 * already have.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;

import javax.swing.JComponent;

/**
 * A general configurer for arbitrary JComponents.
 *
 */
public class ComponentConfigurer
    implements Configurer {

    @Override
    public void configure(
            JComponent component,
            ActionProperties properties,
            ConfigurationContext context) {
        //template method 
    }
    
}
