package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Configures a menuItem with the visual properties (text, icon, accelerator,
 * mnemonic, etc.) of the supplied properties object according to the given
 * context.
 *
 */
class MenuItemConfigurer
    extends MenuConfigurer {
    
    private static Configurer instance = new MenuItemConfigurer();

    private MenuItemConfigurer() {
    }

    public static Configurer getInstance() {
        return instance;
    }
    
    @Override
    public void configure(
            JComponent component, 
            ActionProperties properties,            
            ConfigurationContext context) {
        // The component must be a JMenuItem. A null accelerator clears the previous one.
        super.configure(component, properties, context);
        JMenuItem button = (JMenuItem) component;
        button.setAccelerator(properties.getAccelerator());        
    }
    
}
