/*
 * Wires the keyboard shortcuts of a ShortcutManager's active scheme into the Swing input and
 * action maps of registered components. The constructor listens to the manager for scheme changes
 * and to the action registry for added and removed actions, then applies the active scheme if
 * there is one. Switching schemes moves the scheme listener, unbinds and rebinds every tracked
 * component, and resets the accelerator of every action named by either scheme. Each bound
 * component gets its own input map spliced into its parent chain, mapping keystrokes to Key
 * objects whose actions look up the registry by command id when they fire.
 */
package beldetia.marvin.uif.module.support;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.RegistryEvent;
import beldetia.marvin.uif.action.RegistryListener;
import beldetia.marvin.uif.action.manager.ActionManager;
import beldetia.marvin.uif.action.support.WeakRegistryListener;
import beldetia.marvin.uif.shortcut.KeyboardShortcut;
import beldetia.marvin.uif.shortcut.Shortcut;
import beldetia.marvin.uif.shortcut.ShortcutEvent;
import beldetia.marvin.uif.shortcut.ShortcutListener;
import beldetia.marvin.uif.shortcut.ShortcutManager;
import beldetia.marvin.uif.shortcut.ShortcutScheme;
import beldetia.marvin.uif.util.listener.AbstractWeakListener;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.plaf.InputMapUIResource;

/**
 * This class binds keystrokes to components according to a shortcut scheme.
 * Keystrokes are associated with action ids. These action ids are then
 * bound to <code>Action</code> objects which can be looked up in an
 * <code>ActionRegistry</code>.
 */
@SuppressWarnings("serial")
public class ShortcutBinding implements RegistryListener {
    private ShortcutManager shortcutManager;
    private ShortcutScheme shortcutScheme;
    private ActionRegistry actionRegistry;
    /**
     * Kept so that detachListeners removes the same instances that attachListeners added.
     */
    private RegistryListener registryListener;
    /**
     * Non-null only while shortcutScheme is non-null; setShortcutScheme creates it for each new
     * scheme.
     */
    private ShortcutListener shortcutListener;
    private PropertyChangeListener propertyListener;
    /**
     * Used as a weak set: keys are components, values are always Boolean.TRUE, so a component that
     * is dropped elsewhere can be collected without being unbound.
     */
    private Map boundComponents;

    /**
     * Creates a new <code>ShortcutBinding</code> object.
     * @param shortcutManager shortcut manager where this binding is
     * registered as a shortcut listener.
     * @param actionRegistry action registry something like a gui registry.
     */
    public ShortcutBinding(ShortcutManager shortcutManager, ActionRegistry actionRegistry) {
        this.shortcutManager = shortcutManager;
        this.actionRegistry = actionRegistry;
        boundComponents = new WeakHashMap();

        // Order matters: attachListeners registers the fields that initListeners creates, so
        // reversing them would register nulls.
        initListeners();
        attachListeners();

        // With no active scheme nothing is bound yet; a later property change from the manager
        // applies the scheme instead.
        if (shortcutManager.getActiveShortcutScheme() != null) {
            applyActiveScheme();
        }
    }

    private void initListeners() {
        propertyListener = new ManagerHandler(this, shortcutManager);
        registryListener = new WeakRegistryListener(this, actionRegistry);
    }

    private void attachListeners() {
        shortcutManager.addPropertyChangeListener(propertyListener);
        actionRegistry.addRegistryListener(registryListener);
    }

    private void detachListeners() {
        shortcutManager.removePropertyChangeListener(propertyListener);
        actionRegistry.removeRegistryListener(registryListener);
    }

    private void applyActiveScheme() {
        setShortcutScheme(shortcutManager.getActiveShortcutScheme());
    }

    /**
     * The old listener is removed before the field is replaced, so the previous scheme no longer
     * notifies this binding.
     */
    private void setShortcutScheme(ShortcutScheme shortcutScheme) {
        ShortcutScheme oldScheme = this.shortcutScheme;

        if (this.shortcutScheme != null) {
            this.shortcutScheme.removeShortcutListener(shortcutListener);
            shortcutListener = null;
            this.shortcutScheme = null;
        }

        this.shortcutScheme = shortcutScheme;

        if (this.shortcutScheme != null) {
            shortcutListener = new SchemeHandler(this, this.shortcutScheme);
            this.shortcutScheme.addShortcutListener(shortcutListener);
        }

        // Runs after the field holds the new scheme, because binding reads shortcutScheme to build
        // each component's map.
        rebindComponents();
        // Both schemes are passed so that commands losing their shortcut get a null accelerator,
        // not a stale one.
        refreshActions(oldScheme, this.shortcutScheme);
    }

    private void rebindComponents() {
        // The keys are copied to an array first because unbindComponent and bindComponent remove
        // and re-add map entries during the loops.
        JComponent[] components = (JComponent[])boundComponents.keySet().toArray(new JComponent[boundComponents.keySet()
                                                                                                      .size()]);

        for (int i = 0; i < components.length; i++) {
            // All components are unbound before any is rebound; unbinding also removes each one
            // from boundComponents, which is what lets bindComponent reinstall it instead of
            // returning early.
            unbindComponent(components[i]);
        }

        for (int i = 0; i < components.length; i++) {
            bindComponent(components[i]);
        }
    }

    /**
     * The union avoids updating a shared command twice. Example: old scheme binds "copy", new
     * scheme binds only "paste"; both are updated, and "copy" gets a null accelerator because the
     * new scheme has no shortcut for it.
     */
    private void refreshActions(ShortcutScheme oldScheme, ShortcutScheme newScheme) {
        Set commandIDs = new HashSet();

        if (oldScheme != null) {
            commandIDs.addAll(Arrays.asList(oldScheme.getCommandIDs()));
        }

        if (newScheme != null) {
            commandIDs.addAll(Arrays.asList(newScheme.getCommandIDs()));
        }

        for (Iterator i = commandIDs.iterator(); i.hasNext();) {
            String commandID = (String)i.next();
            updateAction(commandID);
        }
    }

    /**
     * Only the first keyboard shortcut of a command becomes its accelerator; unregistered commands
     * are skipped entirely.
     */
    private void updateAction(String commandID) {
        KeyboardShortcut shortcut = findKeyboardShortcut(commandID);
        KeyStroke acceleratorKey = (shortcut != null) ? shortcut.getKeyStroke() : null;

        if (actionRegistry.hasAction(commandID)) {
            Action action;

            if (actionRegistry instanceof ActionManager) {
                // An ActionManager is asked through getActionOrStub; other registries through
                // getAction.
                action = ((ActionManager)actionRegistry).getActionOrStub(commandID);
            } else {
                action = actionRegistry.getAction(commandID);
            }

            action.putValue(Action.ACCELERATOR_KEY, acceleratorKey);
        }
    }

    /**
     * Returns the first KeyboardShortcut in the scheme's order, ignoring other Shortcut kinds, or
     * null if there is none.
     */
    private KeyboardShortcut findKeyboardShortcut(String commandID) {
        Shortcut[] shortcuts = getShortcutsFor(commandID);

        for (int i = 0; i < shortcuts.length; i++) {
            if (shortcuts[i] instanceof KeyboardShortcut) {
                return (KeyboardShortcut)shortcuts[i];
            }
        }

        return null;
    }

    private Shortcut[] getShortcutsFor(String commandID) {
        // With no scheme an empty array is returned, so findKeyboardShortcut yields null and
        // accelerators are cleared.
        return (shortcutScheme != null) ? shortcutScheme.getShortcuts(commandID) : new Shortcut[0];
    }

    /**
     * Binds the components with the associated actions defined in shortcut
     * scheme. When key strokes occur the actions are performed.
     * @param component component to bind.
     */
    public void bindComponent(JComponent component) {
        // Repeat calls for the same component do nothing.
        if (boundComponents.containsKey(component)) {
            return;
        }

        // The component is recorded even without a scheme, so a later scheme switch binds it
        // through rebindComponents.
        boundComponents.put(component, Boolean.TRUE);

        if (shortcutScheme == null) {
            return;
        }

        installShortcutMap(component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    private void installShortcutMap(JComponent component, int condition) {
        // Swing requires a ComponentInputMap for WHEN_IN_FOCUSED_WINDOW; other conditions take a
        // plain InputMap. Both types carry the ShortcutInputMap marker.
        InputMap inputMap = (condition == JComponent.WHEN_IN_FOCUSED_WINDOW) ? ((InputMap)new ComponentInputMapExt(component))
                                                                             : ((InputMap)new InputMapExt());
        ActionMap actionMap = component.getActionMap();

        // The map is spliced into the chain first and then filled, so each put below takes effect
        // on the component directly.
        addShortcutInputMap(component, condition, inputMap);

        Shortcut[] s = shortcutScheme.getShortcuts();

        for (int i = 0; i < s.length; i++) {
            if (s[i] instanceof KeyboardShortcut) {
                bindShortcut(inputMap, actionMap, (KeyboardShortcut)s[i]);
            }
        }
    }

    /**
     * Keyboard shortcuts that the scheme maps to no command are skipped.
     */
    private void bindShortcut(InputMap inputMap, ActionMap actionMap, KeyboardShortcut shortcut) {
        if ((inputMap == null) || (actionMap == null) || (shortcut == null)) {
            return;
        }

        String commandID = shortcutScheme.getCommandID(shortcut);

        if (commandID == null) {
            return;
        }

        // Key compares by command id, so the action map entry put below matches this input map
        // binding.
        Key key = new Key(commandID);
        inputMap.put(shortcut.getKeyStroke(), key);

        putAction(actionMap, commandID);

        actionMap.put(key, new DelegatingAction(actionRegistry, commandID));
    }

    /**
     * Unbinds components from its shortcut scheme.
     * @param component component to unbind.
     */
    public void unbindComponent(JComponent component) {
        if (!boundComponents.containsKey(component)) {
            return;
        }

        // Only the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT chain is touched, the one condition used by
        // bindComponent.
        clearShortcutMap(component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Walks every action id in the registry; removeAction decides per id whether the entry
        // goes.
        removeActions(component);
        boundComponents.remove(component);
    }

    /**
     * Release resources instantly.
     */
    public void release() {
        // Listeners go first so no manager or registry event arrives while the scheme is being
        // cleared.
        detachListeners();
        // Clearing the scheme rebinds components with no scheme, which re-records them without
        // installing maps; the loop below then unbinds and forgets them.
        setShortcutScheme((ShortcutScheme)null);

        JComponent[] components = (JComponent[])boundComponents.keySet()
                                                               .toArray(new JComponent[boundComponents.size()]);

        for (int i = 0; i < components.length; i++) {
            unbindComponent(components[i]);
        }
    }

    /**
     * Returns false when no shortcut map is in the component's chain. InputMap.keys() is null for
     * a map with no bindings.
     */
    private boolean clearShortcutMap(JComponent component, int condition) {
        InputMap inputMap = getShortcutInputMap(component, condition);

        if (inputMap == null) {
            return false;
        }

        if ((inputMap.keys() != null)) {
            removeShortcutInputMap(component, condition);
        }

        return true;
    }

    private void removeActions(JComponent component) {
        String[] commandIDs = actionRegistry.getActionIDs();

        for (int i = 0; i < commandIDs.length; i++) {
            removeAction(component, commandIDs[i]);
        }
    }

    /**
     * The accelerator is refreshed before the keystroke is added to or removed from each bound
     * component; other event types are ignored.
     */
    private void handleShortcutEvent(ShortcutEvent event) {
        if (event.getType() == ShortcutEvent.SHORTCUT_ADDED) {
            updateAction(event.getCommandID());
            addShortcut(event.getShortcut());
        } else if (event.getType() == ShortcutEvent.SHORTCUT_REMOVED)

         {
            updateAction(event.getCommandID());
            removeShortcut(event.getShortcut());
        }
    }

    /**
     * A newly registered action takes its accelerator from the current scheme.
     */
    public void actionRegistered(RegistryEvent event) {
        if (shortcutScheme != null) {
            updateAction(event.getActionID());
        }
    }

    /**
     * Removes the action map entry from each bound component, subject to the condition in
     * removeAction.
     */
    public void actionRemoved(RegistryEvent event) {
        if (shortcutScheme != null) {
            for (Iterator i = boundComponents.keySet().iterator(); i.hasNext();) {
                JComponent component = (JComponent)i.next();
                removeAction(component, event.getActionID());
            }
        }
    }

    /**
     * Non-keyboard shortcuts have no input map binding and are ignored.
     */
    private void addShortcut(Shortcut shortcut) {
        if (!(shortcut instanceof KeyboardShortcut)) {
            return;
        }

        KeyboardShortcut keyboardShortcut = (KeyboardShortcut)shortcut;

        for (Iterator i = boundComponents.keySet().iterator(); i.hasNext();) {
            JComponent component = (JComponent)i.next();
            putShortcut(component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, keyboardShortcut);
            bindCommand(component, keyboardShortcut);
        }
    }

    /**
     * Assumes the component already has a shortcut map, which holds once it was bound while a
     * scheme was set.
     */
    private void putShortcut(JComponent component, int condition, KeyboardShortcut shortcut) {
        InputMap inputMap = getShortcutInputMap(component, condition);

        String commandID = shortcutScheme.getCommandID(shortcut);

        if (commandID != null) {
            inputMap.put(shortcut.getKeyStroke(), new Key(commandID));
        } else {
            // A keystroke with no command is put with a null action, which InputMap treats as
            // removing that binding.
            inputMap.put(shortcut.getKeyStroke(), null);
        }
    }

    private void bindCommand(JComponent component, KeyboardShortcut shortcut) {
        String commandID = shortcutScheme.getCommandID(shortcut);

        if (commandID != null) {
            putAction(component.getActionMap(), commandID);
        }
    }

    private void putAction(ActionMap actionMap, String commandID) {
        actionMap.put(new Key(commandID), new DelegatingAction(actionRegistry, commandID));
    }

    private void removeShortcut(Shortcut shortcut) {
        if (!(shortcut instanceof KeyboardShortcut)) {
            return;
        }

        KeyboardShortcut keyboardShortcut = (KeyboardShortcut)shortcut;

        for (Iterator i = boundComponents.keySet().iterator(); i.hasNext();) {
            JComponent component = (JComponent)i.next();
            clearShortcut(component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, keyboardShortcut);
            unbindCommand(component, keyboardShortcut);
        }
    }

    /**
     * Putting null removes the keystroke only from the shortcut map; maps above and below it keep
     * their bindings.
     */
    private void clearShortcut(JComponent component, int condition, KeyboardShortcut shortcut) {
        getShortcutInputMap(component, condition).put(shortcut.getKeyStroke(), null);
    }

    private void unbindCommand(JComponent component, KeyboardShortcut shortcut) {
        removeAction(component, shortcutScheme.getCommandID(shortcut));
    }

    /**
     * The entry is removed when there is no scheme or when the scheme still binds the command.
     */
    private void removeAction(JComponent component, String commandID) {
        if ((shortcutScheme == null) || (shortcutScheme.isCommandBound(commandID))) {
            component.getActionMap().remove(new Key(commandID));
        }
    }

    /**
     * The event is not inspected; the manager's active scheme is simply re-read and applied.
     */
    private void handlePropertyChange(PropertyChangeEvent event) {
        applyActiveScheme();
    }

    /**
     * Starts at the component's own map and checks parents, matching where addShortcutInputMap
     * inserts. The first shortcut map found is cleared and bypassed by linking its child to its
     * grandparent.
     */
    public static void removeShortcutInputMap(JComponent component, int condition) {
        InputMap inputMap = component.getInputMap(condition);

        while (inputMap != null) {
            InputMap parent = inputMap.getParent();

            if (parent instanceof ShortcutInputMap) {
                parent.clear();
                inputMap.setParent(parent.getParent());

                break;
            }

            inputMap = parent;
        }
    }

    /**
     * Returns the first ShortcutInputMap among the parents, or null if the component was never
     * bound while a scheme was set.
     */
    public static InputMap getShortcutInputMap(JComponent component, int condition) {
        InputMap inputMap = component.getInputMap(condition);

        while (inputMap != null) {
            if (inputMap.getParent() != null && inputMap.getParent() instanceof ShortcutInputMap) {
                return inputMap.getParent();
            }

            inputMap = inputMap.getParent();
        }

        return null;
    }

    /**
     * Example: component map -> InputMapUIResource becomes component map -> shortcut map ->
     * InputMapUIResource. Since lookup checks a map before its parent, the component's own and any
     * non-UI maps take precedence over shortcuts, and shortcuts over the look-and-feel.
     */
    public static void addShortcutInputMap(JComponent component, int condition, InputMap inputMap) {
        InputMap oldInputMap = component.getInputMap(condition);

        while (oldInputMap != null) {
            InputMap parent = oldInputMap.getParent();

            // insert the shortcut map just above the look-and-feel map
            if (parent == null || parent instanceof InputMapUIResource) {
                inputMap.setParent(parent);
                oldInputMap.setParent(inputMap);

                break;
            }

            oldInputMap = parent;
        }
    }

    /**
     * Marker that lets the chain walks recognise maps inserted by this class whatever InputMap
     * subtype they are.
     */
    private static interface ShortcutInputMap {
    }

    private static class InputMapExt extends InputMap implements ShortcutInputMap {
        public InputMapExt() {
            super();
        }
    }

    private static class ComponentInputMapExt extends ComponentInputMap implements ShortcutInputMap {
        public ComponentInputMapExt(JComponent component) {
            super(component);
        }
    }

    /**
     * Forwards scheme events to the binding only while getTarget still returns it.
     */
    private static class SchemeHandler extends AbstractWeakListener implements ShortcutListener {
        public SchemeHandler(Object target, Object source) {
            super(target, source, ShortcutListener.class);
        }

        public void shortcutChanged(ShortcutEvent event) {
            ShortcutBinding target = (ShortcutBinding)getTarget();

            if (target != null) {
                target.handleShortcutEvent(event);
            }
        }
    }

    private static class ManagerHandler extends WeakPropertyChangeListener {
        public ManagerHandler(ShortcutBinding target, ShortcutManager source) {
            super(target, source);
        }

        protected void propertyChanged(Object target, Object source, PropertyChangeEvent event) {
            // A null property name is treated like a change of "activeShortcutSet", so both
            // re-apply the active scheme.
            if (event.getPropertyName() == null) {
                ((ShortcutBinding)target).handlePropertyChange(event);
            } else if ("activeShortcutSet".equals(event.getPropertyName()))
             {
                ((ShortcutBinding)target).handlePropertyChange(event);
            }
        }
    }

    /**
     * A distinct key type, so entries never equal the String keys other code puts in the same
     * action maps.
     */
    private static class Key {
        private String commandID;

        public Key(String commandID) {
            this.commandID = commandID;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof Key)) {
                return false;
            }

            Key key = (Key)obj;

            // Fresh Key instances find existing entries because equality and hash use only
            // commandID, which must be non-null.
            return commandID.equals(key.commandID);
        }

        public int hashCode() {
            return commandID.hashCode();
        }
    }


    /**
     * Stores only the command id and looks up the registry on every call, so whichever action is
     * registered when a key is pressed is used.
     */
    private static class DelegatingAction extends AbstractAction {
        private ActionRegistry actionRegistry;

        private DelegatingAction(ActionRegistry actionRegistry, String commandID) {
            this.actionRegistry = actionRegistry;
            this.putValue(Action.ACTION_COMMAND_KEY, commandID);
        }

        private String getCommandKey() {
            return (String)this.getValue(Action.ACTION_COMMAND_KEY);
        }

        public boolean isEnabled() {
            // Disabled whenever the registry has no action for the id.
            return actionRegistry.hasAction(getCommandKey()) &&
                  actionRegistry.getAction(getCommandKey()).isEnabled();
        }

        public void actionPerformed(ActionEvent eCommand) {
            // Does nothing when no action is registered for the id.
            if (actionRegistry.hasAction(getCommandKey())) {
                actionRegistry.getAction(getCommandKey()).actionPerformed(eCommand);
            }
        }
    }
}
