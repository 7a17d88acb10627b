/*
 * Holds the action, its ActionProperties and the DisplayProperties for one item, and binds them
 * onto Swing components. Each bind call builds a Binding through Bindings with the manager's
 * current context and hands it to the manager's attachBinding. The Binding variant follows the
 * compile-time type of the argument. For example, a JCheckBoxMenuItem held in a JMenuItem variable
 * goes to bind(JMenuItem) and gets a ButtonBinding instead of a ToggleButtonBinding. release
 * simply delegates to the manager.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.support.ActionAdapter;
import beldetia.marvin.uif.model.DisplayProperties;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

/**
 * Provides binding services for component rendering.
 */
public class BindingProvider {
    
    private final BindingManager manager;
    private final Action action;
    private final DisplayProperties properties;
    private final ActionProperties actionProperties;

    /* package */ BindingProvider(BindingManager bindingManager, DisplayProperties displayProperties) {
        // Passes a null action, which the next constructor still wraps in an ActionAdapter.
        this(bindingManager, null, displayProperties);
    }

    /* package */ BindingProvider(BindingManager bindingManager, Action action, DisplayProperties displayProperties) {
        // Used when no face was resolved: ActionProperties come from an ActionAdapter around the
        // action itself.
        this(
                bindingManager, 
                action,
                new ActionAdapter(action),
                displayProperties);
    }

    /* package */ BindingProvider(BindingManager bindingManager, Action action, ActionProperties actionProperties, DisplayProperties displayProperties) {
        this.manager = bindingManager;
        this.action = action;
        this.properties = displayProperties;
        this.actionProperties = actionProperties;
    }
    
    public void bind(JMenu button) {
        // A JMenu goes to this overload, not to bind(JMenuItem), because it is the more specific
        // one, so it gets the menu configurer.
        manager.attachBinding(button, Bindings.bind(button, action, actionProperties, properties, manager.getContext()));
    }

    public void bind(JMenuItem button) {
        manager.attachBinding(button, Bindings.bind(button, action, actionProperties, properties, manager.getContext()));
    }

    public void bind(JRadioButtonMenuItem button) {
        manager.attachBinding(button, Bindings.bind(button, action, actionProperties, properties, manager.getContext()));
    }

    public void bind(JCheckBoxMenuItem button) {
        manager.attachBinding(button, Bindings.bind(button, action, actionProperties, properties, manager.getContext()));
    }

    public void bind(JToggleButton button) {
        manager.attachBinding(button, Bindings.bind(button, action, actionProperties, properties, manager.getContext()));
    }

    /**
     * Fallback for buttons that match no more specific overload; Bindings pairs these with the
     * toolbar button configurer.
     */
    public void bind(AbstractButton button) {
        manager.attachBinding(button, Bindings.bind(button, action, actionProperties, properties, manager.getContext()));
    }

    public void bind(JComponent component) {
        // Binds only display properties; the action and its properties are not used for plain
        // components.
        manager.attachBinding(component, Bindings.bind(component, properties, manager.getContext()));
    }

    public void release(JComponent component) {
        manager.release(component);
    }
    
}
