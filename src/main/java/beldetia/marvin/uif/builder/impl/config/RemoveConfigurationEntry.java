/*
 * Removes the item named by a path from a registry, and saves that path through externalization.
 * apply first clears the menu bar when the path is "menubar", then resolves the path through
 * MenuPathHelper. Tool bar and popup paths remove the registered container by the item's ID. Any
 * other item is detached from its parent.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RemoveConfigurationEntry implements ConfigurationEntry, Externalizable {
	private static final long serialVersionUID = 0L;

	private String path;
    
	public RemoveConfigurationEntry() {
		
	}
    
    public RemoveConfigurationEntry(String path) {
        this.path = path;
    }

    public void apply( GUIRegistry registry ) {
        // After the menu bar is cleared, the method still goes on to resolve the path below.
        if("menubar".equals(path)) {
            registry.setMenuBar(null);
        }
        
        Item item = MenuPathHelper.resolveItem(registry, path);
        // A path that does not resolve leaves the registry unchanged apart from the step above.
        if(item == null) {
            return;
        }
        
        if(MenuPathHelper.isToolBarPath(path)) {
            registry.removeToolBar(item.getID());
        } else if(MenuPathHelper.isPopupPath(path)) {
            registry.removePopup(item.getID());
        } else if(item.getParent() != null) {
            item.getParent().remove(item);
        } 
    }
    
    public String getPath() {
        return path;
    }
    
    /**
     * The hash and equals both depend on the path alone.
     */
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
    
    public boolean equals(Object obj) {
        if(!(obj instanceof RemoveConfigurationEntry)) {
            return false;
        }
        
        RemoveConfigurationEntry e = (RemoveConfigurationEntry) obj;
        return path == e.path || (path != null && path.equals(e.path));
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        path = SerialUtils.readString(in);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, path);
    }
}
