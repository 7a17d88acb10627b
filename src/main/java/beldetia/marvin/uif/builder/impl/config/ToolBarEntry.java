/*
 * Adds a whole tool bar group to a registry, and saves that group through externalization.
 * Equality and the hash both rest on the group alone.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ToolBarEntry implements ConfigurationEntry, Externalizable {
	private static final long serialVersionUID = 0L;

	private ToolBarGroup toolBar;

    public ToolBarEntry(ToolBarGroup toolBar) {
		this.toolBar = toolBar;
	}

	/**
	 * Externalizable needs this public no-arg constructor, and readExternal then fills the group.
	 */
	public ToolBarEntry() {
		
	}
    
    public ToolBarGroup getToolBar() {
        return toolBar;
    }
    
    public void setToolBar(ToolBarGroup toolBar) {
        this.toolBar = toolBar;
    }

	
    /**
     * The stored group object itself is handed to addToolBar, and a null group is passed on as it
     * is.
     */
    public void apply(GUIRegistry registry) {
		registry.addToolBar(toolBar);
	}
    
    public int hashCode() {
        return toolBar != null ? toolBar.hashCode() : 0;
    }
    
    public boolean equals(Object obj) {
        if(!(obj instanceof ToolBarEntry)) {
            return false;
        }
        
        ToolBarEntry e = (ToolBarEntry) obj;
        return toolBar == e.toolBar || (toolBar != null && toolBar.equals(e.toolBar));
    }

    /**
     * The group is read back as a single object, mirroring writeExternal.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        toolBar = (ToolBarGroup) SerialUtils.readObject(in);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeObject(out, toolBar);
    }	
}
