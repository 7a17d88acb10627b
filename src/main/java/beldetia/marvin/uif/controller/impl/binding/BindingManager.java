/*
 * Tracks which components carry a Binding and pushes one shared ConfigurationContext to all of
 * them. Each binding is stored on its component as a client property. A WeakHashMap records which
 * components are bound. attachBinding replaces any earlier binding, setContext re-applies the new
 * context to every tracked binding, and releaseAll clears them all. The createProvider methods
 * build BindingProviders, resolving an action face from the ActionRegistry.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.model.DisplayProperties;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.JComponent;

public class BindingManager {

    /**
     * The client-property key under which each component's Binding is stored.
     */
    private static final Object bindingKey = "bindingKey";
    
    /**
     * Used as a set: every value is Boolean.TRUE. As a WeakHashMap, it drops an entry once its
     * component is otherwise unreachable.
     */
    private final Map bindingsByComponent;
    
    private final ActionRegistry actionRegistry;
    
    private final String actionFace;
    
    private ConfigurationContext context;
    
    public BindingManager(ActionRegistry actionRegistry, String actionFace) {
        // Starts with a default ConfigurationContext.
        this(new ConfigurationContext(), actionRegistry, actionFace);
    }

    public BindingManager(ConfigurationContext context, ActionRegistry actionRegistry, String actionFace) {
        this.context = context;
        this.bindingsByComponent = new WeakHashMap();
        this.actionRegistry = actionRegistry;
        this.actionFace = actionFace;
    }
    
    public BindingProvider createProvider(Action action, String actionFace) {
        return createProviderFor(action, actionFace, null);
    }

    /**
     * Looks the action up by ID and passes the manager's own face to getActionFace as the second
     * argument.
     */
    public BindingProvider createProvider(String actionID, DisplayProperties props) {
        return new BindingProvider(
                this,
                actionRegistry.getAction(actionID),
                actionRegistry.getActionFace(actionID, actionFace),
                props);
    }

    public BindingProvider createProvider(Action action, DisplayProperties displayProperties) {
        return createProviderFor(action, actionFace, displayProperties);
    }

    /**
     * An action without a registered ID gets a provider with no face lookup, so that provider
     * wraps the action in an ActionAdapter instead.
     */
    private BindingProvider createProviderFor(Action action, String face, DisplayProperties displayProperties) {
        String actionID = actionRegistry.getID(action);
        if (actionID == null) {
            return new BindingProvider(this, action, displayProperties);
        }
        return new BindingProvider(
                this,
                action,
                actionRegistry.getActionFace(actionID, face),
                displayProperties);
    }

    public void releaseAll() {
        // The keys are copied into an array first because release removes entries, and removing
        // them while iterating the key set directly would throw ConcurrentModificationException.
        JComponent[] components = (JComponent[]) bindingsByComponent.keySet().toArray(new JComponent[bindingsByComponent.size()]);
        for (JComponent component : components) {
            release(component);
        }
    }
    
    public void release(JComponent component) {
        // Components that are not tracked are ignored, so releasing twice or releasing an unbound
        // component does nothing.
        if (!bindingsByComponent.containsKey(component)) {
            // no binding for this component, skip
            return;
        }
        bindingsByComponent.remove(component);
        Binding binding = getBinding(component);
        if (binding != null) {
            binding.release();
            // The client property is cleared after release so the component no longer references
            // the released binding.
            setBinding(component, null);
        }
    }

    /* package */ void attachBinding(JComponent component, Binding binding) {
        // Any previous binding is released before the new one is stored. The context is applied
        // last, so the new binding ends up with the manager's current context whatever context it
        // was built with.
        release(component);
        setBinding(component, binding);
        bindingsByComponent.put(component, Boolean.TRUE);
        binding.setContext(context);
    }

    public ConfigurationContext getContext() {
        return context;
    }
    
    public void setContext(ConfigurationContext newContext) {
        context = newContext;
        // Updates every tracked component that still holds a binding; the new context also becomes
        // the one applied by later attachBinding calls.
        for (JComponent bound : ((Set<JComponent>) bindingsByComponent.keySet())) {
            Binding binding = getBinding(bound);
            if (binding != null) {
                binding.setContext(newContext);
            }
        }
    }

    private static Binding getBinding(JComponent component) {
        return (Binding) component.getClientProperty(bindingKey);
    }

    private static void setBinding(JComponent component, Binding binding) {
        component.putClientProperty(bindingKey, binding);
    }
    
}
