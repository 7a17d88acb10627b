package beldetia.marvin.uif.module.support;

import beldetia.marvin.uif.model.DefaultItemGroup;
import beldetia.marvin.uif.model.DefaultToolbarGroup;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.RegistryEvent;
import beldetia.marvin.uif.model.RegistryListener;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.bean.Model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.event.EventListenerList;

/**
 * Basic implementation of GUIRegistry.
 */
public class DefaultGUIRegistry extends Model implements GUIRegistry, Externalizable {
    private static final long serialVersionUID = 0L;

    private boolean useLargeIcons;

    /**
     * Id of the GUI Registry.
     */
    private String id;

    /**
     * Display name to be used in selection lists.
     */
    private String displayName;

    /**
     * Parent GUI Registry id.
     */
    private String parentID;


    /**
     * List of registered listeners.
     */
    private EventListenerList listenerList;

    /**
     * Menu bar.
     */
    private ItemGroup menuBar;

    /**
     * Map of registered popups.
     */
    private Map popups;

    /**
     * Map of registered toolbars.
     */
    private Map toolBars;

    /**
     * Creates a new DefaultGUIRegistry object.
     */
    public DefaultGUIRegistry() {
        // Externalizable needs this public no-argument constructor. readExternal then fills in the
        // fields of the blank instance it creates.
        this(null);
    }

    /**
     * Creates a new DefaultGUIRegistry object.
     */
    public DefaultGUIRegistry(String id) {
        this.id = id;
        this.parentID = null;
        this.popups = new HashMap();
        this.toolBars = new HashMap();
        this.listenerList = new EventListenerList();
        // Large icons are the default. readExternal overwrites this with the stored flag.
        this.useLargeIcons = true;
    }

    /**
     * Gets the id property.
     */
    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    /**
     * Return the id of the parent GUI Registry.
     *
     * @return id of the parent GUI Registry, may be null.
     */
    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * Gets the display name of the GUI Registry.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Gets the menu bar template of the registry.
     *
     * @return menubar template, may be null.
     */
    public ItemGroup getMenuBar() {
        return menuBar;
    }

    public void setMenuBar(ItemGroup menuBar) {
        // Setting a menu bar that Utils.equals judges equal to the current one fires no events.
        if (Utils.equals(this.menuBar, menuBar)) {
            return;
        }

        if (this.menuBar != null) {
            ItemGroup oldMenuBar = this.menuBar;
            // The field is cleared before the removal event, so listeners see no menu bar while
            // they handle it. The new bar is set before the added event fires. Replacing A with B
            // fires removed(A) then added(B); setting null fires only removed.
            this.menuBar = null;
            fireMenuBarRemoved(oldMenuBar);
        }

        this.menuBar = menuBar;

        if (menuBar != null) {
            fireMenuBarAdded(this.menuBar);
        }
    }

    /**
     * Gets the popup menu specified by the id.
     *
     * @param id id of the popup menu.
     * @return popup menu with the specified id, or null if there is none.
     */
    public ItemGroup getPopup(String id) {
        return (ItemGroup)popups.get(id);
    }

    /**
     * Adds a popup to the registry.
     *
     * @param popup popup
     * @throws IllegalArgumentException if there is an already registered popup with the specified id
     */
    public void addPopup(ItemGroup popup) {
        // Ids are unique within each map. A duplicate throws before anything changes and fires no
        // event, and a null popup fails on getID().
        if (getPopup(popup.getID()) != null) {
            throw new IllegalArgumentException("Popup with " + popup.getID() +
                " id already registered!");
        }

        popups.put(popup.getID(), popup);
        firePopupAdded(popup);
    }

    /**
     * Removes a popup menu.
     *
     * @param id popup id
     */
    public void removePopup(String id) {
        ItemGroup popup = getPopup(id);

        // Removing an unknown id changes nothing and fires no event.
        if (popup != null) {
            popups.remove(id);
            firePopupRemoved(popup);
        }
    }

    /**
     * Gets a toolbar by id.
     *
     * @return toolbar with the specified id, or null if there is no toolbar registered
     *     with such an id.
     */
    public ToolBarGroup getToolBar(String id) {
        return (ToolBarGroup)toolBars.get(id);
    }

    /**
     * Removes the toolbar with the specified id from the registry or does
     * nothing if no toolbar is registered with such an id.
     */
    public void removeToolBar(String id) {
        ToolBarGroup toolBar = getToolBar(id);

        if (toolBar != null) {
            toolBars.remove(id);
            fireToolBarRemoved(toolBar);
        }
    }

    /**
     * Adds a toolbar to the registry.
     * @param toolbar toolbar descriptor
     * @throws IllegalArgumentException if there is a toolbar with the specified id already
     * registered
     */
    public void addToolBar(ToolBarGroup toolbar) {
        // Same rule as addPopup: a duplicate id throws and leaves both the map and the listeners
        // untouched.
        if (getToolBar(toolbar.getID()) != null) {
            throw new IllegalArgumentException("ToolBar with " + toolbar.getID() +
                " id already registered!");
        }

        toolBars.put(toolbar.getID(), toolbar);
        fireToolBarAdded(toolbar);
    }

    /**
     * Creates and returns a copy of this object.
     *
     * The registry listeners won't be copied. Supports the one-element deep cloning.
     */
    public GUIRegistry clone() {
        try {
            // super.clone copies fields shallowly, so every mutable field is replaced below.
            // Otherwise the clone would share the maps, the menu bar and the listener list with
            // this registry.
            DefaultGUIRegistry cl = (DefaultGUIRegistry)super.clone();

            if (menuBar != null) {
                cl.menuBar = (ItemGroup)menuBar.clone();
            }

            cl.popups = cloneGroups(popups);
            cl.toolBars = cloneGroups(toolBars);
            // The clone starts with no registry listeners.
            cl.listenerList = new EventListenerList();

            return cl;
        } catch (Throwable t) {
            // Rethrows the original throwable unwrapped, including a checked
            // CloneNotSupportedException.
            throw sneakyThrow(t);
        }
    }

    /**
     * Copies a group map one level deep: keys are shared and each value is replaced by its own
     * clone. Values of both maps are cast to ItemGroup, so every value must be one.
     */
    private static Map cloneGroups(Map groups) {
        try {
            Map cl = new HashMap();

            for (Iterator i = groups.keySet().iterator(); i.hasNext();) {
                String key = (String)i.next();
                cl.put(key, (ItemGroup)((ItemGroup)groups.get(key)).clone());
            }

            return cl;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Gets the popup ids in an array.
     *
     * @return the popup ids in an array, may be zero-length.
     */
    public String[] getPopupIDs() {
        // The order follows HashMap iteration and is not stable across changes.
        return (String[])popups.keySet().toArray(new String[popups.size()]);
    }

    /**
     * Gets the toolbar ids in an array.
     *
     * @return the toolbar ids in an array, may be zero-length.
     */
    public String[] getToolBarIDs() {
        return (String[])toolBars.keySet().toArray(new String[toolBars.size()]);
    }

    protected void fireToolBarAdded(ItemGroup group) {
        RegistryListener[] listeners = listenerList.getListeners(RegistryListener.class);
        RegistryEvent event = new RegistryEvent(this, group);

        for (int i = 0; i < listeners.length; i++) {
            listeners[i].toolBarAdded(event);
        }
    }

    protected void fireToolBarRemoved(ItemGroup group) {
        RegistryListener[] listeners = listenerList.getListeners(RegistryListener.class);
        RegistryEvent event = new RegistryEvent(this, group);

        for (int i = 0; i < listeners.length; i++) {
            listeners[i].toolBarRemoved(event);
        }
    }

    protected void fireMenuBarRemoved(ItemGroup group) {
        RegistryListener[] listeners = listenerList.getListeners(RegistryListener.class);
        RegistryEvent event = new RegistryEvent(this, group);

        for (int i = 0; i < listeners.length; i++) {
            listeners[i].menuBarRemoved(event);
        }
    }

    protected void fireMenuBarAdded(ItemGroup group) {
        RegistryListener[] listeners = listenerList.getListeners(RegistryListener.class);
        RegistryEvent event = new RegistryEvent(this, group);

        for (int i = 0; i < listeners.length; i++) {
            listeners[i].menuBarAdded(event);
        }
    }

    protected void firePopupAdded(ItemGroup group) {
        RegistryListener[] listeners = listenerList.getListeners(RegistryListener.class);
        RegistryEvent event = new RegistryEvent(this, group);

        for (int i = 0; i < listeners.length; i++) {
            listeners[i].popupAdded(event);
        }
    }

    protected void firePopupRemoved(ItemGroup group) {
        RegistryListener[] listeners = listenerList.getListeners(RegistryListener.class);
        RegistryEvent event = new RegistryEvent(this, group);

        for (int i = 0; i < listeners.length; i++) {
            listeners[i].popupRemoved(event);
        }
    }

    /**
     * Adds a new event listener to the registry.
     *
     * @param l event listener
     */
    public void addRegistryListener(RegistryListener l) {
        listenerList.add(RegistryListener.class, l);
    }

    /**
     * Removes an event listener from the registry. If the listener was not registered
     * a null operation occurs (does nothing).
     *
     * @param l event listener
     */
    public void removeRegistryListener(RegistryListener l) {
        listenerList.remove(RegistryListener.class, l);
    }

    /**
     * Gets the listeners of the registry.
     *
     * @return the listeners in an array.
     */
    public RegistryListener[] getRegistryListeners() {
        return listenerList.getListeners(RegistryListener.class);
    }

    public boolean getUseLargeIcons() {
        return useLargeIcons;
    }

    /**
     * Returns the hash code calculated from the registry id.
     * @return hash code calculated from the registry id.
     */
    public int hashCode() {
        // Only the id feeds the hash. Equal registries always have equal ids, so this agrees with
        // equals.
        return (id != null) ? id.hashCode() : 0;
    }

    /**
     * Returns true if the specified object is a DefaultGUIRegistry
     * and the two registry objects contain the same objects.
     *
     * @param o object
     *
     * @return true if the specified object is the same as this object,
     *         false otherwise.
     */
    public boolean equals(Object o) {
        if (!(o instanceof DefaultGUIRegistry)) {
            return false;
        }

        DefaultGUIRegistry registry = (DefaultGUIRegistry)o;

        // Compares ids, parent id, display name, menu bar and both maps. useLargeIcons and the
        // listeners take no part in equality.
        return (id == registry.id || (id != null && id.equals(registry.id))) &&
            (parentID == registry.parentID ||
            (parentID != null && parentID.equals(registry.parentID))) &&
            (displayName == registry.displayName ||
            (displayName != null && displayName.equals(registry.displayName))) &&
            (menuBar == registry.menuBar ||
            (menuBar != null && menuBar.equals(registry.menuBar))) &&
            (popups == registry.popups || (popups != null && popups.equals(registry.popups))) &&
            (toolBars == registry.toolBars ||
            (toolBars != null && toolBars.equals(registry.toolBars)));
    }

    public void setUseLargeIcons(boolean value) {
        // No property change event fires when the value is unchanged.
        if (getUseLargeIcons() == value) {
            return;
        }

        boolean oldValue = getUseLargeIcons();
        useLargeIcons = value;

        firePropertyChange("useLargeIcons", oldValue, getUseLargeIcons());
    }

    /**
     * Fields are read in exactly the order writeExternal writes them, so a change to either side
     * must be mirrored in the other. Groups are always rebuilt as DefaultItemGroup or
     * DefaultToolbarGroup. Entries are added to the existing maps without clearing them.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        id = SerialUtils.readString(in);
        parentID = SerialUtils.readString(in);
        displayName = SerialUtils.readString(in);
        useLargeIcons = in.readBoolean();

        // Presence flag written by writeExternal. When it is false, the menu bar is left as it
        // was.
        if (in.readBoolean()) {
            DefaultItemGroup group = new DefaultItemGroup();
            group.readExternal(in);
            menuBar = group;
        }

        // The count is one unsigned byte, 0 to 255. At end of stream read() gives -1, and the loop
        // then runs zero times.
        int popupCount = in.read();

        for (int i = 0; i < popupCount; i++) {
            String id = in.readUTF();
            DefaultItemGroup group = new DefaultItemGroup();
            group.readExternal(in);
            popups.put(id, group);
        }

        int toolBarCount = in.read();

        for (int i = 0; i < toolBarCount; i++) {
            String id = in.readUTF();
            DefaultToolbarGroup group = new DefaultToolbarGroup();
            group.readExternal(in);
            toolBars.put(id, group);
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, id);
        SerialUtils.writeString(out, parentID);
        SerialUtils.writeString(out, displayName);
        out.writeBoolean(useLargeIcons);
        // The menu bar and every popup must be a DefaultItemGroup, and every toolbar a
        // DefaultToolbarGroup, or the casts below throw ClassCastException.
        out.writeBoolean(menuBar != null);

        if (menuBar != null) {
            ((DefaultItemGroup)menuBar).writeExternal(out);
        }

        // out.write keeps only the low 8 bits of the size, so the format holds at most 255 entries
        // per map. A size of 300 would be written as 44.
        out.write(popups.size());

        for (Iterator i = popups.keySet().iterator(); i.hasNext();) {
            String id = (String)i.next();
            // The map key, not the group's own id, is written, and it becomes the key again on
            // reading.
            out.writeUTF(id);
            ((DefaultItemGroup)popups.get(id)).writeExternal(out);
        }

        out.write(toolBars.size());

        for (Iterator i = toolBars.keySet().iterator(); i.hasNext();) {
            String id = (String)i.next();
            out.writeUTF(id);
            ((DefaultToolbarGroup)toolBars.get(id)).writeExternal(out);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
}
