/*
 * Holds one named set of bindings from shortcuts to command IDs, layered over an optional parent
 * scheme whose bindings it inherits unless it rebinds or removes them locally. Lookups check local
 * entries first and then walk up the parent chain, while edits touch only this scheme's own maps
 * and are refused once the scheme is read-only. Each binding change fires a ShortcutEvent to
 * registered listeners, and parent events are re-fired as this scheme's own when the shortcut
 * involved is not locally overridden.
 */
package beldetia.marvin.uif.shortcut;

import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.bean.Model;
import beldetia.marvin.uif.util.listener.AbstractWeakListener;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

/**
 * Represents the Shortcut Scheme for an UIF application.
 *
 */
public class ShortcutScheme extends Model {

    private static final long serialVersionUID = 1L;

    public static String PROPERTY_ACTIVE = "active";
    public static String PROPERTY_NAME = "name";
    public static String PROPERTY_EDITABLE = "editable";

    private final ShortcutScheme parent;

    private final String id;

    private String name;

    private boolean editable;

    private boolean active;

    /**
     * Local overrides by shortcut: a command ID rebinds the shortcut here, a null value masks a
     * binding inherited from the parent, and absence means the parent's binding applies.
     */
    private Map overriddenShortcuts;

    /**
     * Reverse index of the non-null local bindings only, from command ID to a list of shortcuts; a
     * list is dropped when it empties, so containsKey means at least one local binding.
     */
    private Map commandIndex;

    private EventListenerList listeners;

    public ShortcutScheme(String id, String name) {
        this(null, id, name);
    }

    public ShortcutScheme(ShortcutScheme parent, String id, String name) {
        this.parent = parent;
        this.id = id;
        this.name = name;
        this.overriddenShortcuts = Utils.newLinkedHashMap();
        this.commandIndex = Utils.newMap();
        this.listeners = new EventListenerList();
        this.editable = true;

        // The listener is registered once here and the parent field is final, so the chain set at
        // construction stays for the scheme's lifetime.
        if (parent != null) {
            parent.addShortcutListener(new ParentHandler(this, parent));
        }
    }

    private void checkEditable() throws IllegalStateException {
        if (!isEditable()) {
            throw new IllegalStateException("ShortcutSet is read-only!");
        }
    }

    protected void fireShortcutEvent(ShortcutEvent event) {
        // EventListenerList returns a fresh array, so listeners added or removed inside a callback
        // do not change this dispatch loop.
        ShortcutListener[] shortcutListeners = listeners.getListeners(ShortcutListener.class);

        for (int z = 0; z < shortcutListeners.length; z++) {
            shortcutListeners[z].shortcutChanged(event);
        }
    }

    protected void fireShortcutRemoved(String commandID, Shortcut shortcut) {
        fireShortcutEvent(new ShortcutEvent(this, ShortcutEvent.SHORTCUT_REMOVED, commandID, shortcut));
    }

    protected void fireShortcutAdded(String commandID, Shortcut shortcut) {
        fireShortcutEvent(new ShortcutEvent(this, ShortcutEvent.SHORTCUT_ADDED, commandID, shortcut));
    }

    public void addShortcutListener(ShortcutListener listener) {
        listeners.add(ShortcutListener.class, listener);
    }

    public void removeShortcutListener(ShortcutListener listener) {
        listeners.remove(ShortcutListener.class, listener);
    }

    public Shortcut[] getOverridenShortcuts() {
        return (Shortcut[]) overriddenShortcuts.keySet().toArray(
                new Shortcut[overriddenShortcuts.keySet().size()]);
    }

    private boolean isLocallyRemoved(Shortcut shortcut) {
        return isLocallyDefined(shortcut) && (overriddenShortcuts.get(shortcut) == null);
    }

    public boolean isLocallyDefined(Shortcut shortcut) {
        return overriddenShortcuts.containsKey(shortcut);
    }

    public boolean isCommandLocallyBound(String commandID) {
        return commandIndex.containsKey(commandID);
    }

    public boolean isCommandBound(String commandID) {
        return commandIndex.containsKey(commandID) || (parent != null && parent.isCommandBound(commandID));
    }

    /**
     * A root scheme is never overridden. Otherwise a local binding counts, and so does a masked
     * inherited one, because it makes this scheme's list for the command differ from the parent's.
     */
    public boolean isOverriden(String commandID) {
        if (parent == null) {
            return false;
        }

        if (commandIndex.containsKey(commandID)) {
            return true;
        }

        return !Arrays.equals(parent.getShortcuts(commandID), getShortcuts(commandID));
    }

    public void setName(String name) {
        checkEditable();

        String oldName = getName();
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldName, getName());
    }

    public String getName() {
        return name;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Not subject to checkEditable, so a read-only scheme can be made editable again.
     */
    public void setEditable(boolean editable) {
        boolean oldEditable = isEditable();

        this.editable = editable;

        firePropertyChange(PROPERTY_EDITABLE, oldEditable, isEditable());
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        boolean oldActive = isActive();

        this.active = active;

        firePropertyChange(PROPERTY_ACTIVE, oldActive, isActive());
    }

    public ShortcutScheme getParent() {
        return parent;
    }

    public String getParentID() {
        return parent != null ? parent.getID() : null;
    }

    public String getID() {
        return id;
    }

    public void setShortcut(String commandID, Shortcut shortcut) {
        checkEditable();

        // Every shortcut now bound to the command is removed first, and inherited ones get null
        // markers, so the given shortcut ends up as the command's only binding.
        Shortcut[] shortcuts = getShortcuts(commandID);

        for (int z = 0; z < shortcuts.length; z++) {
            removeShortcut(shortcuts[z]);
        }

        addShortcut(commandID, shortcut);
    }

    public void addShortcut(String commandID, Shortcut shortcut) {
        checkEditable();

        if (commandID == null) {
            removeShortcut(shortcut);

            return;
        }

        // Resolved through the parent chain, so a binding inherited unchanged already counts, and
        // the method returns without firing.
        String currentCommandID = getCommandID(shortcut);

        if (currentCommandID != null && currentCommandID.equals(commandID)) {
            return;
        }

        // Detach shortcut from other command.
        if (currentCommandID != null && !currentCommandID.equals(commandID)) {
            removeShortcut(shortcut);
        }

        // Attach the shortcut to new command if its not the same as the parent's one..
        if (!(parent != null && parent.getCommandID(shortcut) != null && parent.getCommandID(shortcut).equals(
                commandID))) {
            // Worked case: the parent binds Ctrl+S to save and this scheme binds it to saveAll, so
            // the removal above leaves a null marker, and this put replaces the marker with
            // saveAll and indexes it.
            overriddenShortcuts.remove(shortcut);
            overriddenShortcuts.put(shortcut, commandID);
            addToCommandIndex(commandID, shortcut);
        } else {
            // The parent already binds this shortcut to the same command, so dropping the local
            // entry, including a null marker left by an earlier removal, lets the inherited
            // binding show through again.
            overriddenShortcuts.remove(shortcut);
        }

        fireShortcutAdded(commandID, shortcut);
    }

    private void addToCommandIndex(String commandID, Shortcut shortcut) {
        List shortcuts = (List) commandIndex.get(commandID);

        if (shortcuts == null) {
            shortcuts = Utils.newList();
            commandIndex.put(commandID, shortcuts);
        }

        shortcuts.add(shortcut);
    }

    private void removeFromCommandIndex(Shortcut shortcut, String commandID) {
        List shortcuts = (List) commandIndex.get(commandID);

        if (shortcuts != null) {
            shortcuts.remove(shortcut);

            if (shortcuts.isEmpty()) {
                commandIndex.remove(commandID);
            }
        }
    }

    public void removeShortcut(Shortcut shortcut) {
        if (shortcut == null) {
            return; // rather fail silently.
        }

        // A null shortcut returns before the editability check and an unbound one returns after
        // it, so only the unbound case throws on a read-only scheme.
        checkEditable();

        String commandID = getCommandID(shortcut);

        if (commandID == null) {
            return; // rather fail silently.
        }

        // A null marker is stored even when the binding came from the parent, because deleting the
        // local key alone would let the inherited binding reappear.
        overriddenShortcuts.remove(shortcut);
        overriddenShortcuts.put(shortcut, null);
        removeFromCommandIndex(shortcut, commandID);

        fireShortcutRemoved(commandID, shortcut);
    }

    public String getCommandID(Shortcut shortcut) {
        if (isLocallyDefined(shortcut)) {
            return (String) overriddenShortcuts.get(shortcut);
        }

        return parent != null ? parent.getCommandID(shortcut) : null;
    }

    public String[] getCommandIDs() {
        // Built from the visible shortcuts, so a command bound only by a removed shortcut is left
        // out; the set holds each command once, in no fixed order.
        Set commandIDs = new HashSet();
        Shortcut[] shortcuts = getShortcuts();

        for (int z = 0; z < shortcuts.length; z++) {
            commandIDs.add(getCommandID(shortcuts[z]));
        }

        return (String[]) commandIDs.toArray(new String[commandIDs.size()]);
    }

    public Shortcut[] getShortcuts() {
        Set result = new HashSet();

        if (parent != null) {
            Shortcut[] result_parent = parent.getShortcuts();
            for (int z = 0; z < result_parent.length; z++) {
                // Parent shortcuts that are rebound or masked here are skipped, since the local
                // entry decides them; the result is a set, so the array has no fixed order.
                if (!isLocallyDefined(result_parent[z])) {
                    result.add(result_parent[z]);
                }
            }
        }

        for (Shortcut i : (Set<Shortcut>) overriddenShortcuts.keySet()) {
            if (!isLocallyRemoved(i)) {
                result.add(i);
            }
        }

        return (Shortcut[]) result.toArray(new Shortcut[result.size()]);
    }

    public Shortcut[] getShortcuts(String commandID) {
        List result = Utils.newList();

        if (parent != null) {
            Shortcut[] result_parent = parent.getShortcuts(commandID);
            for (int z = 0; z < result_parent.length; z++) {
                // Skipping locally defined shortcuts drops inherited ones that are rebound or
                // masked here, and the local index then adds this scheme's own bindings after the
                // parent's.
                if (!isLocallyDefined(result_parent[z])) {
                    result.add(result_parent[z]);
                }
            }
        }

        List shortcuts = (List) commandIndex.get(commandID);

        if (shortcuts != null) {
            result.addAll(shortcuts);
        }

        return (Shortcut[]) result.toArray(new Shortcut[result.size()]);
    }

    private void onParentChanged(ShortcutEvent event) {
        // fire an own event if parent's event does not affect us...
        if (!isLocallyDefined(event.getShortcut())) {
            // The copied event carries this scheme as its source, so listeners on a child see
            // which scheme changed for them.
            fireShortcutEvent(new ShortcutEvent(this, event.getType(), event.getCommandID(), event.getShortcut()));
        }
    }

    public String toString() {
        return "ShortcutScheme[" + id + "]";
    }

    /**
     * Forwards the parent scheme's shortcut events to the child scheme.
     */
    private static class ParentHandler extends AbstractWeakListener implements ShortcutListener {
        private static final long serialVersionUID = 1L;

        public ParentHandler(ShortcutScheme me, ShortcutScheme parent) {
            super(me, parent, ShortcutListener.class);
        }

        public void shortcutChanged(ShortcutEvent event) {
            ShortcutScheme target = (ShortcutScheme) getTarget();

            if (target != null) {
                target.onParentChanged(event);
            }
        }
    }
}
