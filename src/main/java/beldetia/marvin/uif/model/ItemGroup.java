package beldetia.marvin.uif.model;

/**
 * An ordered group of items: a menu bar, menu, popup or toolbar.
 */
public interface ItemGroup extends Item {

    void add(Item item);

    void add(Item item, int index);

    void remove(Item item);

    void move(int from, int to);

    int getItemCount();

    Item getItem(int index);

    /**
     * @return the first item with the given ID, or null
     */
    Item getItem(String id);

    /**
     * @return the index of the first item with the given ID, or -1
     */
    int indexOf(String id);

    void addItemGroupListener(ItemGroupListener listener);

    void removeItemGroupListener(ItemGroupListener listener);
}
