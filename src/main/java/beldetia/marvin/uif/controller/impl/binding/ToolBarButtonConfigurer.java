/*
 * Applies action properties to a toolbar button according to the context's toolbar text and icon
 * settings, always clearing the mnemonic and always setting a tooltip. A shared instance is
 * available through getInstance, and the constructor is private.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.util.swing.DropDownToggleButton;

import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Configures a toolbar button with the visual properties (text, icon, etc.) of
 * the supplied properties object according to the given context.
 *
 */
class ToolBarButtonConfigurer
    implements Configurer {
    
    private static Configurer instance = new ToolBarButtonConfigurer();

    private ToolBarButtonConfigurer() {
    }

    public static Configurer getInstance() {
        return instance;
    }

    @Override
    public void configure(
            JComponent component,
            ActionProperties properties,
            ConfigurationContext context) {
        Icon icon;
        AbstractButton button = (AbstractButton) component;
        if (context.isToolbarTextEnabled()) {
            button.setText(properties.getName());
        } else {
            button.setText(null);
        }
        // Drop-down toggle buttons get an icon even when toolbar icons are turned off.
        if (context.isToolbarIconsEnabled() 
                || button instanceof DropDownToggleButton) {
            // A large icon is used only when it is requested and present; otherwise the small icon
            // is used.
            if (context.getUseLargeToolBarIcons() && properties.getLargeIcon() != null) {
                icon = properties.getLargeIcon();
            } else {
                icon = properties.getSmallIcon();
            }

            button.setIcon(icon);
            // With no icon, the name is shown as text even when toolbar text is disabled, so the
            // button still shows its name.
            if (icon == null) {
                button.setText(properties.getName());
            }
        } else {
            button.setIcon(null);
        }
        // toolbar buttons get no mnemonic
        button.setMnemonic(KeyEvent.VK_UNDEFINED);
        // The tooltip falls back to the name when there is no short description.
        if (properties.getShortDescription() != null) {
            button.setToolTipText(properties.getShortDescription());
        } else {
            button.setToolTipText(properties.getName());
        }

        String helpID = properties.getHelpID();
        // A null help ID leaves any earlier client property in place.
        if (helpID != null) {            
            button.putClientProperty("helpID", 
                    helpID);
        }
    }
    
}
