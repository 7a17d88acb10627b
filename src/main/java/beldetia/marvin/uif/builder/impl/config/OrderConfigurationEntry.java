/*
 * Reorders the children of one item group, found by a path, to follow a "/" separated list of
 * child IDs, and saves the path and list through Java externalization. apply resolves the group
 * through MenuPathHelper. It then walks the list and asks the group to move each child it finds to
 * the next slot from the front. Equality compares both strings, and the hash uses the path alone.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class OrderConfigurationEntry implements ConfigurationEntry, Externalizable {
	private static final long serialVersionUID = 0L;

	private String path;
	private String itemOrder;
    
    /**
     * Externalizable needs a public no-arg constructor: the instance is created first and
     * readExternal fills the fields afterwards.
     */
    public OrderConfigurationEntry() {
        
    }

    /**
     * @param itemOrder this param is a "/" separated list of item IDs that defines the order of the group's children
     */
    public OrderConfigurationEntry(String path, String itemOrder) {
        this.path = path;
        this.itemOrder = itemOrder;
    }
    
    public void apply( GUIRegistry registry ) {
        ItemGroup group = MenuPathHelper.resolveItemGroup(registry, path);
        // A path that does not resolve makes the entry do nothing instead of failing.
        if(group == null) {
            return;
        }
        
        String[] itemOrderArray = itemOrder.split("/");
        // destIndex grows only for IDs the group contains, so missing IDs leave no gaps. For
        // example, with "a/x/b" and no child x, a targets slot 0 and b targets slot 1.
        int destIndex = 0;
        for(int i=0; i < itemOrderArray.length; i++) {
            int itemIndex = group.indexOf(itemOrderArray[i]);
            if(itemIndex != -1) {
                // A child already at its target slot is not moved.
                if(itemIndex != destIndex) {
                    group.move(itemIndex, destIndex);
                }
                destIndex++;
            }
        }
    }
    
    /**
     * Returns the path of the effected item group.
     */
    public String getPath() {
        return path;
    }
    
    /**
     * Returns the "/" separated list of the IDs of the child items.
     */
    public String getItemOrder() {
        return itemOrder;
    }
    
    /**
     * The hash is built from the path alone, which fits equals, because equal entries always have
     * equal paths.
     */
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
    
    public boolean equals(Object obj) {
        if(!(obj instanceof OrderConfigurationEntry)) {
            return false;
        }
        
        OrderConfigurationEntry e = (OrderConfigurationEntry) obj;
        return (path == e.path || (path != null && path.equals(e.path))) &&
            (itemOrder == e.itemOrder || (itemOrder != null && itemOrder.equals(e.itemOrder)));
    }

    /**
     * Fields must be read in the order writeExternal writes them: path first, then itemOrder.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        path = SerialUtils.readString(in);
        itemOrder = SerialUtils.readString(in);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, path);
        SerialUtils.writeString(out, itemOrder);
    }
    
}
