/*
 * Holds one popup menu definition, optionally tied to a parent popup by ID, and registers it with
 * a GUIRegistry when applied. Applying clones the stored popup, prepends clones of the parent's
 * items whose IDs it lacks, and then adds the result to the registry. For that reason the parent
 * must already be registered. The entry writes the parent ID and then the popup through
 * SerialUtils.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PopupConfigurationEntry implements ConfigurationEntry, Externalizable {
	private static final long serialVersionUID = 0L;

	private ItemGroup popup;
    private String parentPopupId;
    
    /**
     * Externalizable needs this public no-arg constructor; both fields stay null until
     * readExternal fills them.
     */
    public PopupConfigurationEntry() {
        
    }
    
    public PopupConfigurationEntry(ItemGroup popup) {
        this(popup, null);
    }
    
    public PopupConfigurationEntry(ItemGroup popup, String parentPopupId) {
        this.popup = popup;
        this.parentPopupId = parentPopupId;
    }
    
    public ItemGroup getPopup() {
        return popup;
    }
    
    public void setPopup(ItemGroup popup) {
        this.popup = popup;
    }

    public String getParentPopupId() {
        return parentPopupId;
    }

    public void apply( GUIRegistry registry ) {
        try {
            ItemGroup configPopup = (ItemGroup) popup.clone();
            
            if(parentPopupId != null) {
                ItemGroup parentPopup = registry.getPopup(parentPopupId);
                if(parentPopup != null) {
                    // Walking the parent backwards and inserting each item at index 0 places the
                    // parent's items, in their order, ahead of the config items. Any ID the config
                    // already has is skipped, so the config's own item wins: parent [a,b,c] with
                    // config [b,x] gives [a,c,b,x].
                    for(int i=parentPopup.getItemCount()-1; i >= 0; i--) {
                        Item item = parentPopup.getItem(i);
                        if(configPopup.indexOf(item.getID()) == -1) {
                            configPopup.add((Item) item.clone(), 0);
                        }
                    }
                } else {
                    // The popup is still registered, just without inherited items.
                    System.err.println("Missing parent for popup " + configPopup.getID());
                }
            }
            registry.addPopup(configPopup);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Uses only the popup, which agrees with equals because equal entries have equal popups.
     */
    public int hashCode() {
        return popup != null ? popup.hashCode() : 0;
    }
    
    public boolean equals(Object obj) {
        if(!(obj instanceof PopupConfigurationEntry)) {
            return false;
        }
        
        PopupConfigurationEntry e = (PopupConfigurationEntry) obj;
        return (popup == e.popup || (popup != null && popup.equals(e.popup))) &&
            (parentPopupId == e.parentPopupId || (parentPopupId != null && parentPopupId.equals(e.parentPopupId)));
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Read order must mirror writeExternal: parent ID first, then the popup.
        parentPopupId = SerialUtils.readString(in);
        popup = (ItemGroup) SerialUtils.readObject(in);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, parentPopupId);
        SerialUtils.writeObject(out, popup);
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
