package beldetia.marvin.uif.shortcut;

import beldetia.marvin.uif.util.PublicCloneable;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.bean.Model;

import java.util.Collection;
import java.util.Map;

/**
 * ShortcutManager is the central component of the shortcut handling subsystem.
 * The class simply hold set of ShortcutSet objects.
 *
 */
public final class ShortcutManager extends Model implements PublicCloneable {

    /** Property name indicating the active ShortcutScheme. */
    public static final String PROPERTY_ACTIVE_SHORTCUT_SET = "activeShortcutSet";

    /** Property name indicating the active ShortcutSet id property. */
    public static final String PROPERTY_ACTIVE = "active";

    /**
     * ID of the active scheme. It is null when no scheme is registered, and setActive(null) can
     * also clear it.
     */
    private String activeID;

    @SuppressWarnings("hiding")
    private Map schemes;

    /**
     * Empty shortcut manager constructor.
     */
    public ShortcutManager() {
        // The linked map keeps registration order. That order is used by the ID and scheme arrays
        // and by the choice of a new active scheme after a removal.
        schemes = Utils.newLinkedHashMap();
    }

    public void clear() {
        // Deactivating first fires the property changes while the old scheme is still registered.
        setActive(null);

        schemes.clear();
    }

    /**
     * Adds a new ShortcutSet to the manager. ID's must be distinct among the
     * all ShortcutSet objects.
     *
     * @param scheme the ShortcutScheme to be added.
     */
    public void addShortcutScheme(ShortcutScheme scheme) {
        if (scheme == null) {
            throw new NullPointerException("Scheme cannot be null!");
        }

        if (schemes.containsKey(scheme.getID())) {
            throw new IllegalArgumentException("ShortcutSchema with " + scheme.getID() + " id already registered!");
        }

        // A parent must be registered before its child and cannot be removed while the child
        // exists. Iteration order therefore lists parents before children, which clone relies on.
        if (scheme.getParent() != null && !hasShortcutSchema(scheme.getParent().getID())) {
            throw new IllegalArgumentException("Missing parent schema for schema " + scheme.getID() + "!");
        }

        schemes.put(scheme.getID(), scheme);

        // The first scheme added becomes active.
        if (activeID == null) {
            setActive(scheme.getID());
        }
    }

    /**
     * Returns whether passed shortcut scheme can be removed or not.
     * @return whether passed shortcut scheme can be removed or not
     */
    public boolean canRemove(ShortcutScheme scheme) {
        // Removable only when editable, registered, not a parent, and not the last scheme.
        // removeShortcutSchema itself checks only the parent rule.
        return scheme.isEditable() && hasShortcutSchema(scheme.getID()) && !hasChildSchema(scheme.getID())
                && schemes.size() > 1;
    }

    /**
     * Removes the ShortcutSet with the given ID.
     *
     * @param id removes ShortcutSet with the given id.
     */
    public void removeShortcutSchema(String id) {
        if (id == null) {
            throw new NullPointerException("Id cannot be null!");
        }

        if (!hasShortcutSchema(id)) {
            return; // rather fail silently.
        }

        if (hasChildSchema(id)) {
            throw new IllegalArgumentException("Cannot delete a parent schema!");
        }

        schemes.remove(id);

        // When the active scheme is removed, the oldest remaining scheme takes over, or null if
        // none is left.
        if (activeID != null && activeID.equals(id)) {
            String nextID = null;

            if (!schemes.isEmpty()) {
                nextID = (String) schemes.keySet().iterator().next();
            }

            setActive(nextID);
        }
    }

    private boolean hasChildSchema(String id) {
        ShortcutScheme scheme = getShortcutScheme(id);

        if (scheme == null) {
            return false;
        }

        for (ShortcutScheme otherScheme : (Collection<ShortcutScheme>) schemes.values()) {
            // A scheme counts as a parent if any registered scheme names it as its parent.
            if (scheme.equals(otherScheme.getParent())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns whether the shortcutset with the given id is in the set or not.
     * @return whether the shortcutset with the given id is in the set or not.
     */
    public boolean hasShortcutSchema(String id) {
        return schemes.containsKey(id);
    }

    /**
     * Returns the array of ShortcutSet ID objects held by the ShortcutManager
     * object. The string array is a snapshot of the actually held set of IDs.
     *
     * @return the array of ShortcutsSet IDs (currently registered IDs).
     */
    public String[] getShortcutSchemaIDs() {
        // toArray returns a new array, so callers can change it without affecting the manager.
        return (String[]) schemes.keySet().toArray(new String[schemes.keySet().size()]);
    }

    /**
     * Returns current set of ShortcutSet objects.
     *
     * @return the array of ShortcutSet objects registered to the manager.
     */
    public ShortcutScheme[] getShortcutSchemes() {
        return (ShortcutScheme[]) schemes.values().toArray(new ShortcutScheme[schemes.values().size()]);
    }

    /**
     * Returns the currently selected ShortcutSet object.
     *
     * @return the currently selected ShortcutSet object.
     */
    public ShortcutScheme getActiveShortcutScheme() {
        return getShortcutScheme(activeID);
    }

    /**
     * Retrieves a ShortcutSet with the given ID.
     *
     * @param shortcutSchemaID the ID of ShortcutSet to be retrieved.
     *
     * @return the ShortcutSet with the requested ID, or null if such is not
     * found.
     */
    public ShortcutScheme getShortcutScheme(String shortcutSchemaID) {
        if (shortcutSchemaID == null) {
            return null; // rather fail silently.
        }

        return (ShortcutScheme) schemes.get(shortcutSchemaID);
    }

    /**
     * Selects the ShortcutSet with the given ID. Setting the active scheme fires
     * an active property change event and additionally also fires an active shortcut
     * schema property change event with the old and new schemes.
     *
     * @param id the id of the ShortcutSet selected as active.
     */
    public void setActive(String id) {
        // && binds tighter than ||. Either an unknown non-null ID or the current ID returns
        // without events. null is accepted and leaves no scheme active.
        if (id != null && !hasShortcutSchema(id) || Utils.equals(id, activeID)) {
            return;
        }

        String oldActiveID = activeID;
        ShortcutScheme oldActiveScheme = getActiveShortcutScheme();

        // The old scheme is deactivated before the new one is activated, so at most one scheme is
        // active at a time.
        if (oldActiveScheme != null) {
            oldActiveScheme.setActive(false);
        }

        activeID = id;

        if (getActiveShortcutScheme() != null) {
            getActiveShortcutScheme().setActive(true);
        }

        // Two events fire: one with the IDs, one with the scheme objects.
        firePropertyChange(PROPERTY_ACTIVE, oldActiveID, getActive());
        firePropertyChange(PROPERTY_ACTIVE_SHORTCUT_SET, oldActiveScheme, getActiveShortcutScheme());
    }

    /**
     * Returns the currently active shortcut scheme's id.
     * @return the currently active shortcut scheme's id
     */
    public String getActive() {
        return activeID;
    }

    public ShortcutManager clone() {
        ShortcutManager result = (ShortcutManager) super.clone();

        // The copy gets its own map, so adding schemes to it leaves this manager's schemes
        // untouched.
        result.schemes = Utils.newLinkedHashMap();

        for (ShortcutScheme scheme : (Collection<ShortcutScheme>) schemes.values()) {
            // Parents come before children in iteration order, so the parent's copy is already in
            // result when it is looked up.
            ShortcutScheme newScheme = new ShortcutScheme(result.getShortcutScheme(scheme.getParentID()),
                    scheme.getID(), scheme.getName());

            // Only local entries are copied, and inherited ones come through the copied parent. A
            // null command means the shortcut was removed here, so removeShortcut recreates that
            // mask against the copied parent.
            Shortcut[] shortcuts = scheme.getOverridenShortcuts();

            for (int i = 0; i < shortcuts.length; i++) {
                if (scheme.getCommandID(shortcuts[i]) != null) {
                    newScheme.addShortcut(scheme.getCommandID(shortcuts[i]), shortcuts[i]);
                } else {
                    newScheme.removeShortcut(shortcuts[i]);
                }
            }

            result.addShortcutScheme(newScheme);
        }

        result.setActive(activeID);

        return result;
    }
}
