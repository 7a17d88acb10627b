package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Configuration entry for adding items to the GUIRegistry.
 *
 */
public class AddConfigurationEntry implements ConfigurationEntry, Externalizable {
    private static final long serialVersionUID = 0;
    
    public static final String ANCHOR_START_VALUE = "start";
    public static final String ANCHOR_END_VALUE = "end";
    
    private String path;
    private List items;
    private String anchor;

    /** Creates an empty instance for serialization. */
    public AddConfigurationEntry() {
    }

    /**
     * Constructs a new <tt>AddConfigurationEntry</tt> with the given values.
     * 
     * @param path path of the parent group or attention level.
     * @param anchor added before or after the anchor. Possible values:
     * &quot;start&quot; and &quot;end&quot;.
     */
    public AddConfigurationEntry(String path, String anchor) {
        this(path, new ArrayList(), anchor);
    }
    
    /**
     * Constructs a new <tt>AddConfigurationEntry</tt> with the given values.
     * 
     * @param path path of the parent <tt>ItemGroup</tt> or attention level.
     * @param items toplevel items
     */
    public AddConfigurationEntry(String path, List items) {
        this(path, items, null);
    }

    /**
     * Constructs a new <tt>AddConfigurationEntry</tt> with the given values.
     * 
     * <p>This constructor can be used to add items to an ItemGroup. This method
     * is called also for adding toolbars and popups.
     * 
     * @param path path of the parent <tt>ItemGroup</tt> or attention level.
     * @param items toplevel items
     * @param anchor added before or after the anchor. Possible values:
     * &quot;start&quot; and &quot;end&quot;.
     */
    public AddConfigurationEntry(String path, List items, String anchor) {
        this.path = path;
        // Copies the list so later changes by the caller do not reach this entry. A null list
        // throws NullPointerException.
        this.items = new ArrayList(items);
        this.anchor = anchor;
    }

    /**
     * Applies this entry. If the path is empty, the first item is set as menu
     * bar (see {@link #setMenuBarItem(GUIRegistry)}). If items cannot be
     * added for any reason, this method does nothing.
     */
    public void apply(GUIRegistry registry) {
        if (items.isEmpty()) {
            System.err.println("Empty <add> configuration entry for.");
            return;
        }
        
        // path must be non-null here. An empty path makes the first item the menu bar. The exact
        // values "popup" and "toolbar" register each top-level group as a popup or toolbar. Any
        // other path names an existing group, and when it cannot be resolved nothing is added.
        if (path.length() == 0) {
            setMenuBarItem(registry);
        } else if (MenuPathHelper.POPUP.equals(path)) {
            addPopupItems(registry);
        } else if (MenuPathHelper.TOOL_BAR.equals(path)) {
            addToolBarItems(registry);
        } else {
            addItems(MenuPathHelper.resolveItemGroup(registry, path));
        }
    }

    /** Gets the path of the entry. */
    public String getPath() {
        return path;
    }

    /** Gets the list of <tt>Item</tt>s that will be added. */
    public List getItems() {
        // The view reflects later addItem and addAll calls but cannot be modified through.
        return Collections.unmodifiableList(items);
    }

    /**
     * Adds all <tt>Item</tt>s to this entry.
     * @param items list of <tt>Item</tt>s
     */
    public void addAll(Collection items) {
        this.items.addAll(items);
    }

    /**
     * Adds a new <tt>Item</tt>.
     * @param item top-level <tt>Item</tt> for adding
     */
    public void addItem(Item item) {
        items.add(item);
    }

    /**
     * Gets the anchor of the <tt>Item</tt>. If the method returns
     * <code>ANCHOR_START_VALUE</code>, then the <tt>Item</tt> should be placed
     * before the old <tt>Item</tt>s, otherwise after them.
     * 
     * @return insertion mode. Possible values &quot;start&quot; and &quot;end&quot;.
     * @see #ANCHOR_START_VALUE
     * @see #ANCHOR_END_VALUE
     */
    public String getAnchor() {
        return anchor;
    }

    private void addItems(ItemGroup group) {
        if (group == null) {
            return;
        }
        // Example: a group already holding 4 items gets 2 new items at indexes 4 and 5 when they
        // go after the anchor, or at 0 and 1 at the start. Either way the new items keep their own
        // order.
        int offset = isInsertAfterAnchor() ? group.getItemCount() : 0;
        for (int i = 0; i < items.size(); ++i) {
            group.add((Item)items.get(i), offset + i);
        }
    }

    /**
     * Items that are not ItemGroups are ignored here without a message; the toolbar case below
     * treats non-ToolBarGroup items the same way.
     */
    private void addPopupItems(GUIRegistry registry) {
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            Item item = (Item) i.next();
            if (item instanceof ItemGroup) {
                registry.addPopup((ItemGroup) item);
            }
        }
    }

    private void addToolBarItems(GUIRegistry registry) {
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            Item item = (Item) i.next();
            if (item instanceof ToolBarGroup) {
                registry.addToolBar((ToolBarGroup) item);
            }
        }
    }

    /**
     * If the first item of the item list is an {@link ItemGroup}, then it
     * will be set as menu bar.
     * 
     * @param registry {@link GUIRegistry} to set up.
     */
    private void setMenuBarItem(GUIRegistry registry) {
        Item item = (Item) items.get(0);
        if(item instanceof ItemGroup) {
            registry.setMenuBar((ItemGroup) item);
        }
    }

    private boolean isInsertAfterAnchor() {
        // Any anchor other than "start", including null and "end", means insert after the existing
        // items.
        return !ANCHOR_START_VALUE.equals(anchor);
    }

    /**
     * For all entries that add items to the same path, it returns the following
     * expression: <code>getPath().hashCode()</code>.
     */
    public int hashCode() {
        // Uses the path only. This is consistent with equals, which also compares path.
        return path != null ? path.hashCode() : 0;
    }

    /**
     * Returns true if <code>obj</code> of the same class and has the same
     * items, anchor and path and the items are equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof AddConfigurationEntry)) {
            return false;
        }
        AddConfigurationEntry ace = (AddConfigurationEntry)obj;
        return (path == ace.path || (path != null && path.equals(ace.path)))
            && (anchor == ace.anchor || (anchor != null && anchor.equals(ace.anchor)))
            && (items == ace.items || (items != null && items.equals(ace.items)));
    }

    /** Reads the object with {@link java.io.ObjectInput}. */
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        // The read order must match writeExternal: path, anchor, items.
        path = SerialUtils.readString(in);
        anchor = SerialUtils.readString(in);
        items = SerialUtils.readList(in, Item.class);
    }

    /** Writes the object with {@link java.io.ObjectOutput}. */
    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, path);
        SerialUtils.writeString(out, anchor);
        SerialUtils.writeCollection(out, items);
    }
}
