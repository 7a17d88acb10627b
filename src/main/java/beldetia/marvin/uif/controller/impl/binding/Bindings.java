/*
 * Static factory that chooses a Binding implementation and configurer by component type. JMenuItem
 * and JMenu get a ButtonBinding with the menu-item or menu configurer. Radio and checkbox menu
 * items get a ToggleButtonBinding with the menu-item configurer. JToggleButton gets a
 * ToggleButtonBinding with the toolbar button configurer. Any other AbstractButton gets a
 * ButtonBinding with the toolbar button configurer. Plain components get a ComponentBinding, or a
 * ComponentNameBinding for name and visibility. Overloads without a context argument use a fresh
 * default ConfigurationContext.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.model.DisplayProperties;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

public final class Bindings {
    
    /**
     * Only the static methods are meant to be used.
     */
    private Bindings() {
        // no instantiation
    }
    
    public static Binding bind(JMenuItem button, Action action, ActionProperties actionProperties, DisplayProperties displayProperties) {
        // Uses a fresh default context; a BindingManager later replaces it when the binding is
        // attached through attachBinding.
        return bind(button, action, actionProperties, displayProperties, new ConfigurationContext());
    }
    
    public static Binding bind(JMenuItem button, Action action, ActionProperties actionProperties, DisplayProperties displayProperties, ConfigurationContext context) {
        return new ButtonBinding(button, action, actionProperties, displayProperties, MenuItemConfigurer.getInstance(), context);
    }

    public static Binding bind(JMenu button, Action action, ActionProperties actionProperties, DisplayProperties displayProperties) {
        return bind(button, action, actionProperties, displayProperties, new ConfigurationContext());
    }
    
    public static Binding bind(JMenu button, Action action, ActionProperties actionProperties, DisplayProperties displayProperties, ConfigurationContext context) {
        // Java picks this overload over the JMenuItem one for a JMenu argument, so menus get
        // MenuConfigurer.
        return new ButtonBinding(button, action, actionProperties, displayProperties, MenuConfigurer.getInstance(), context);
    }
    
    public static Binding bind(JRadioButtonMenuItem button, Action action) {
        // With the two nulls, the most specific applicable overload is the JRadioButtonMenuItem
        // one, so this still yields a ToggleButtonBinding.
        return bind(button, action, null, null);
    }
    
    /**
     * Builds the same ComponentBinding as bindComponent.
     */
    public static Binding bind(JComponent component, DisplayProperties displayProperties, ConfigurationContext context) {
        return new ComponentBinding(component, displayProperties, context);
    }

    public static Binding bind(JRadioButtonMenuItem button, Action action, ActionProperties actionProperties, DisplayProperties displayProperties) {
        return bind(button, action, actionProperties, displayProperties, new ConfigurationContext());
    }
    
    public static Binding bind(JRadioButtonMenuItem button, Action action, ActionProperties actionProperties, DisplayProperties displayProperties, ConfigurationContext context) {
        return new ToggleButtonBinding(button, action, actionProperties, displayProperties, MenuItemConfigurer.getInstance(), context);
    }
    
    public static Binding bind(JCheckBoxMenuItem button, Action action) {
        // Resolves to the four-argument JCheckBoxMenuItem overload, giving a ToggleButtonBinding
        // with null action and display properties.
        return bind(button, action, null, null);
    }
    
    public static Binding bind(JCheckBoxMenuItem button, Action action, ActionProperties actionProperties, DisplayProperties displayProperties) {
        return bind(button, action, actionProperties, displayProperties, new ConfigurationContext());
    }
    
    public static Binding bind(JCheckBoxMenuItem button, Action action, ActionProperties actionProperties, DisplayProperties displayProperties, ConfigurationContext context) {
        return new ToggleButtonBinding(button, action, actionProperties, displayProperties, MenuItemConfigurer.getInstance(), context);
    }
    
    public static Binding bind(JToggleButton button, Action action, ActionProperties actionProperties, DisplayProperties displayProperties) {
        return bind(button, action, actionProperties, displayProperties, new ConfigurationContext());
    }

    public static Binding bind(JToggleButton button, Action action, ActionProperties actionProperties, DisplayProperties displayProperties, ConfigurationContext context) {
        // Toggle buttons outside menus use the toolbar configurer.
        return new ToggleButtonBinding(button, action, actionProperties, displayProperties, ToolBarButtonConfigurer.getInstance(), context);
    }
    
    public static Binding bind(AbstractButton button, Action action, ActionProperties actionProperties, DisplayProperties displayProperties) {
        return bind(button, action, actionProperties, displayProperties, new ConfigurationContext());
    }

    public static Binding bind(AbstractButton button, Action action, ActionProperties actionProperties, DisplayProperties displayProperties, ConfigurationContext context) {
        // Catch-all for buttons: toolbar configurer with a plain ButtonBinding.
        return new ButtonBinding(button, action, actionProperties, displayProperties, ToolBarButtonConfigurer.getInstance(), context);
    }

    public static Binding bindComponent(JComponent component, DisplayProperties displayProperties, ConfigurationContext context) {
        return new ComponentBinding(component, displayProperties, context);
    }
    
    /**
     * Used by the toolbar controller to bind a bar's name and visibility from its group's display
     * properties.
     */
    public static Binding bindNameAndVisibility(JComponent component, DisplayProperties displayProperties, ConfigurationContext context) {
        return new ComponentNameBinding(component, displayProperties, context);
    }
}
