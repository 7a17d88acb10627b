/*
 * Keeps an ordered list of items, each linked back to this group as its parent, and notifies
 * registered ItemGroupListeners after every add, remove and move. Adding a separator without an ID
 * first gives it one from IDHelper that is unique in this group. Cloning copies the items deeply
 * and gives the copy its own listener list. writeExternal and readExternal store the ID,
 * visibility, display properties and items, and reading restores the parent links.
 */
package beldetia.marvin.uif.model;

import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * An ordered group of items; its changes are told to its
 * {@link ItemGroupListener}s.
 */
public class DefaultItemGroup extends AbstractItem implements ItemGroup, Externalizable {

    private static final long serialVersionUID = 0L;

    private List items = new ArrayList();
    /**
     * Transient, so listeners are never serialized; Externalizable rebuilds a group through the
     * public no-argument constructor, which runs this initializer.
     */
    private transient EventListenerList listenerList = new EventListenerList();

    public DefaultItemGroup() {
        this(null);
    }

    public DefaultItemGroup(String id) {
        this(id, new DisplayProperties());
    }

    public DefaultItemGroup(String id, DisplayProperties displayProps) {
        super(id, displayProps);
    }

    /**
     * Returns true if the item may be inserted into this group.
     */
    protected boolean isAllowed(Item item) {
        // Rejects null and the group itself, so a group cannot directly contain itself.
        return item != null && item != this;
    }

    public void add(Item item) {
        add(item, items.size());
    }

    /**
     * Inserts the item; a separator without ID gets one that is unique in
     * this group, so that customizations can name it.
     *
     * @throws IllegalArgumentException if the item is not allowed in this group
     */
    public void add(Item item, int index) {
        if (!isAllowed(item)) {
            throw new IllegalArgumentException("Item " + item + " is not allowed in " + this);
        }
        // The ID is chosen before insertion, so the uniqueness check sees only the items already
        // present.
        if (item instanceof Separator && item.getID() == null) {
            ((Separator) item).id = IDHelper.createUniqueSeparatorID(this);
        }
        items.add(index, item);
        setParent(item, this);
        // Listeners run only after the item is in place and its parent is set; type 0 means added.
        fireGroupChanged(0);
    }

    public void remove(Item item) {
        for (int i = 0; i < items.size(); i++) {
            // Matched by identity, not equals, so only this exact instance is removed; an absent
            // item changes nothing and fires no event.
            if (items.get(i) == item) {
                items.remove(i);
                setParent(item, null);
                fireGroupChanged(1);
                return;
            }
        }
    }

    public void move(int from, int to) {
        // The target index counts in the list after removal: moving 0 to 2 in [a, b, c] removes a,
        // leaving [b, c], then inserts it at 2, giving [b, c, a].
        items.add(to, items.remove(from));
        fireGroupChanged(2);
    }

    public int getItemCount() {
        return items.size();
    }

    public Item getItem(int index) {
        return (Item) items.get(index);
    }

    public Item getItem(String id) {
        int index = indexOf(id);
        return index != -1 ? getItem(index) : null;
    }

    public int indexOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            // The first match wins, so among items with duplicate IDs the later ones are reachable
            // only by index.
            if (Utils.equals(id, getItem(i).getID())) {
                return i;
            }
        }
        return -1;
    }

    public void addItemGroupListener(ItemGroupListener listener) {
        listenerList.add(ItemGroupListener.class, listener);
    }

    public void removeItemGroupListener(ItemGroupListener listener) {
        listenerList.remove(ItemGroupListener.class, listener);
    }

    private void fireGroupChanged(int type) {
        // One event, carrying only the group, is shared by all listeners; 0 calls itemAdded, 1
        // calls itemRemoved and any other value calls itemMoved.
        ItemGroupListener[] listeners = listenerList.getListeners(ItemGroupListener.class);
        GroupEvent event = new GroupEvent(this);
        for (int i = 0; i < listeners.length; i++) {
            if (type == 0) {
                listeners[i].itemAdded(event);
            } else if (type == 1) {
                listeners[i].itemRemoved(event);
            } else {
                listeners[i].itemMoved(event);
            }
        }
    }

    private static void setParent(Item item, ItemGroup parent) {
        if (item instanceof AbstractItem) {
            ((AbstractItem) item).parent = parent;
        }
    }

    /**
     * Returns a deep copy: the items are cloned too.
     */
    public Object clone() {
        DefaultItemGroup copy = (DefaultItemGroup) super.clone();
        // Fresh lists mean the copy shares neither its listeners nor its items with this group;
        // each cloned item is reparented to the copy.
        copy.listenerList = new EventListenerList();
        copy.items = new ArrayList(items.size());
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) getItem(i).clone();
            copy.items.add(item);
            setParent(item, copy);
        }
        return copy;
    }

    public boolean equals(Object obj) {
        // super.equals has already checked that obj has this exact class, so the cast holds; items
        // are compared in order.
        return super.equals(obj) && items.equals(((DefaultItemGroup) obj).items);
    }

    public int hashCode() {
        // Hashing only the ID stays consistent with equals, since equal groups have equal IDs.
        return super.hashCode();
    }

    public String toString() {
        return "ItemGroup[" + getID() + "]";
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // readExternal reads these four values in the same order, so both methods must change
        // together.
        SerialUtils.writeString(out, id);
        out.writeBoolean(visible);
        SerialUtils.writeObject(out, displayProperties);
        SerialUtils.writeCollection(out, items);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        id = SerialUtils.readString(in);
        visible = in.readBoolean();
        displayProperties = (DisplayProperties) SerialUtils.readObject(in);
        items = SerialUtils.readList(in, Item.class);
        // The parent field is transient, so each item read back gets its link to this group here.
        for (int i = 0; i < items.size(); i++) {
            setParent(getItem(i), this);
        }
    }
}
