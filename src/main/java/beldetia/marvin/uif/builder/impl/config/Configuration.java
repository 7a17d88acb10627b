package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.util.PublicCloneable;
import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a GUI configuration.
 * 
 * @see #add(Configuration)
 */
public class Configuration implements PublicCloneable, Externalizable {
    private static final long serialVersionUID = 0;
    
    /**
     * id, parent and includePath are taken only from the first configuration; add never changes
     * them.
     */
    private String id;
    private String displayName;
    private String parent;
    private String includePath;
    
    /**
     * Null means not set. With null, add keeps the earlier value and configure leaves the
     * registry's icon size unchanged.
     */
    private Boolean largeIcons;

    /**
     * Stays null after the no-arg constructor until readExternal assigns it.
     */
    private ArrayList entries;


    /** Creates an empty instance for serialization. */
    public Configuration() {
    }

    /**
     * Constructs a new <tt>Configuration</tt> with the given ID.
     * 
     * @param id ID for identifying the configuration in the registry.
     */
    public Configuration(String id) {        
        this(id, null, null);
    }

    /**
     * Constructs a new <tt>Configuration</tt> with the given ID, parent and name.
     * 
     * @param id ID for identifying the configuration in the registry.
     * @param parent parent ID.
     * @param displayName display name of this configuration.
     */
    public Configuration(String id, String parent, String displayName) {
        this(id, parent, displayName, null);
    }

    /**
     * Constructs a new <tt>Configuration</tt> with the given values.
     * 
     * @param id ID for identifying the configuration in the registry.
     * @param parent parent ID.
     * @param displayName display name of this configuration.
     * @param includePath  path to included configuration
     */
    public Configuration(String id, String parent, String displayName,
            String includePath) {
        this.id = id;
        this.displayName = displayName;
        this.parent = parent;
        this.includePath = includePath;
        entries = new ArrayList(5);
    }

    /**
     * Adds all the elements from the specified Configuration instance to this
     * object.
     * 
     * @param instance Configuration to add
     */
    public void add(Configuration instance) {
        // Merges instance into this one. A non-null display name or large-icons flag from instance
        // overrides the current one. Its entries are appended after the existing ones in order,
        // and equal entries are kept twice.
        if (instance.displayName != null) {
            this.displayName = instance.displayName;
        }
        if (instance.largeIcons != null) {
            this.largeIcons = instance.largeIcons;
        }
        this.entries.addAll(instance.entries);
    }

    /**
     * Adds a new <tt>ConfigurationEntry</tt> to this configuration.
     * 
     * @param entry entry for adding
     */
    public void addEntry(ConfigurationEntry entry) {
        entries.add(entry);
    }

    /**
     * Gets the list of <tt>ConfigurationEntry</tt>s.
     *
     * @return the list of entries
     */
    public List getEntries() {
        return Collections.unmodifiableList(entries);
    }

    /**
     * Configures the specified <tt>GUIRegistry</tt>.
     * 
     * @param registry registry for configuring
     */
    public void configure(GUIRegistry registry) {        
        // The display name and icon size are set before any entry runs. Entries then apply in
        // insertion order, so an entry can rely on groups added by earlier ones, for example a
        // modify on a path created by a previous add.
        if (displayName != null) {
            registry.setDisplayName(displayName);
        }
        if (largeIcons != null) {
            registry.setUseLargeIcons(largeIcons.booleanValue());
        }
        for (Iterator i = entries.iterator(); i.hasNext();) {
            ConfigurationEntry entry = (ConfigurationEntry)i.next();
            entry.apply(registry);
        }
    }

    /**
     * Gets the ID of the <tt>Configuration</tt>.
     * @return ID of this object
     */
    public String getID() {
        return id;
    }

    /**
     * Sets the ID of the <tt>Configuration</tt> to the given value.
     * 
     * @param id ID for setting
     */
    public void setID(String id) {
        this.id = id;
    }

    /**
     * Gets the display name of this configuration.
     * 
     * @return display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the display name of this configuration to the given value.
     * 
     * @param displayName display name for setting.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Gets the parent of the configuration.
     * 
     * @return parent ID.
     */
    public String getParent() {
        return parent;
    }

    /**
     * Sets the parent of the configuration.
     * 
     * @param parent parent ID for setting.
     * @see #getParent()
     */
    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * Gets the large icon flag.
     * 
     * @return large icon flag
     */
    public Boolean isLargeIcons() {
        return largeIcons;
    }
    
    /**
     * Sets the large icon flag.
     * 
     * @param largeIcons large icon flag
     */
    public void setLargeIcons(Boolean largeIcons) {
        this.largeIcons = largeIcons;
    }
    
    /**
     * Gets the path of the included file.
     * 
     * @return path of the included file
     */
    public String getIncludePath() {
        return includePath;
    }
    
    /**
     * Sets the path of the included file of this configuration to the given
     * value.
     * 
     * @param includePath path for setting
     */
    public void setIncludePath(String includePath) {
        this.includePath = includePath;
    }
    
    /**
     * Checks if this configuration has any configuration entries.
     */
    public boolean hasEntries() {
        return !entries.isEmpty();
    }

    /**
     * Returns a shallow copy of the configuraion instance.
     */
    public Configuration clone() {
        try {
            Configuration conf = (Configuration) super.clone();
            // The entry list is copied so adding to the clone does not change the original, but
            // the entry objects themselves are shared.
            conf.entries = new ArrayList(entries);
            return conf;
        } catch (CloneNotSupportedException e) {
            // shouldn't be here
            return null;
        }
    }

    /**
     * Returns a hash code value for the configuration. This is computed as
     * the hash code of the identifier of the configuration.
     */
    public int hashCode() {
        // Uses the id only. This is consistent with equals, which compares id among the other
        // fields.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Returns true if <code>obj</code> is of the same type and has the
     * same ID, display name, parent, include path, large icon flag and
     * entries.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Configuration)) {
            return false;
        }
        Configuration c2 = ((Configuration) obj);
        return Utils.equals(id, c2.id)
            && Utils.equals(displayName, c2.displayName)
            && Utils.equals(parent, c2.parent)
            && Utils.equals(includePath, c2.includePath)
            && Utils.equals(largeIcons, c2.largeIcons)
            && Utils.equals(entries, c2.entries);
    }
    
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        // The read order must match writeExternal: id, display name, parent, include path,
        // large-icons flag, entries.
        id = SerialUtils.readString(in);
        displayName = SerialUtils.readString(in);
        parent = SerialUtils.readString(in);
        includePath = SerialUtils.readString(in);
        largeIcons = SerialUtils.readBoolean(in);
        entries = SerialUtils.readList(in, ConfigurationEntry.class);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, id);
        SerialUtils.writeString(out, displayName);
        SerialUtils.writeString(out, parent);
        SerialUtils.writeString(out, includePath);
        SerialUtils.writeBoolean(out, largeIcons);
        SerialUtils.writeCollection(out, entries);
    }
}
