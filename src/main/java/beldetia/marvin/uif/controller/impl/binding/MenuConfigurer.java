/*
 * Applies action properties to a menu button. The text comes from the name; the mnemonic and
 * displayed mnemonic index are set only when the context enables menu mnemonics, and the small
 * icon only when it enables menu icons. The help ID is stored as a client property. A shared
 * instance is available through getInstance.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;

import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Configures a menu with the visual properties (text, icon, mnemonic, etc.)
 * of the supplied properties object according to the given context.
 *
 */
class MenuConfigurer
    implements Configurer {
    
    private static Configurer instance = new MenuConfigurer();

    public static Configurer getInstance() {
        return instance;
    }
    
    @Override
    public void configure(
            JComponent component,
            ActionProperties properties,
            ConfigurationContext context) {
        // A component that is not an AbstractButton fails this cast with a ClassCastException.
        AbstractButton button = (AbstractButton) component;
        button.setText(properties.getName());
        if (context.isMenuMnemonicEnabled()) {
            if (properties.getMnemonicKey() != null) {
                button.setMnemonic(properties.getMnemonicKey().intValue());
            } else {
                // VK_UNDEFINED clears any mnemonic left from an earlier configuration.
                button.setMnemonic(KeyEvent.VK_UNDEFINED);
            }
            if (properties.getDisplayedMnemonicIndex() != null) {
                button.setDisplayedMnemonicIndex(properties.
                        getDisplayedMnemonicIndex().intValue());
            }
        } else {
            button.setMnemonic(KeyEvent.VK_UNDEFINED);
        }
        if (context.isMenuIconsEnabled()) {
            button.setIcon(properties.getSmallIcon());            
        } else {
            button.setIcon(null);
        }

        //put helpID
        String helpID = properties.getHelpID();
        // A null help ID leaves any earlier client property in place.
        if (helpID != null) {            
            button.putClientProperty("helpID", helpID);
        }
    }
    
}
