package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * Information about GUI customization. It represents all configurations
 * which can be used to customize the user interface.
 * 
 * <p>This class can be readed from and written to a customization file.
 */
public class CustomizationInfo implements Externalizable {
    private static final long serialVersionUID = 0;
    
    /** List of Configuration objects. */
    private List configurations;

    /** Identifier of the active configuration. */
    private String active;

    /**
     * Constructs a <code>CustomizationInfo</code> object without having active
     * configuration.
     */
    public CustomizationInfo() {
        this(null);
    }

    /**
     * Constructs a <code>CustomizationInfo</code> object with the specified
     * active configuration.
     *
     * @param active          Identifier of the active configuration.
     */
    public CustomizationInfo(String active) {
        // Configurations are kept in insertion order. Duplicate IDs are not checked.
        this.active = active;
        configurations = new ArrayList(3);
    }

    /**
     * Gets the identifier of the active configuration.
     *
     * @return Identifier of the active configuration.
     */
    public String getActive() {
        return active;
    }

    /**
     * Sets the identifier of the active configuration.
     *
     * @param active  Identifier of the active configuration.
     */
    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Adds a configuration to the specified object.
     *
     * @param configuration  Information about the configuration.
     */
    public void addConfiguration(Configuration configuration) {
        configurations.add(configuration);
    }

    /**
     * Gets information about the configurations. Changing the
     * <code>Configuration</code> objects in the returned array will have
     * effect on the internal data structures as well.
     *
     * @return   Information about the configurations related to this
     *           <code>CustomizationInfo</code> object.
     */
    public Configuration[] getConfigurations() {
        // The array is new, but its elements are the stored Configuration objects.
        return (Configuration[]) configurations.toArray(
                new Configuration[configurations.size()]);
    }

    /**
     * Returns a hash code value for this object.
     */
    public int hashCode() {
        // Uses only the configuration list, so two objects that differ only in the active ID share
        // a hash code. This stays consistent with equals.
        return configurations.hashCode();
    }

    /**
     * Returns true if <code>o</code> is of type <code>CustomizationInfo</code>
     * and has the same active configuration and collection of user
     * configurations.
     *
     * @see   #hashCode()
     * @see   Configuration
     */
    public boolean equals(Object o) {
        if (!(o instanceof CustomizationInfo)) {
            return false;
        }
        CustomizationInfo info = (CustomizationInfo)o;
        return (active == info.active
                || (active != null && active.equals(info.active )))
            && configurations.equals(info.configurations);
    }

    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        // The read order must match writeExternal: active ID, then configurations. The list read
        // from the stream replaces the current one.
        active = SerialUtils.readString(in);
        configurations = SerialUtils.readList(in, Configuration.class);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, active);
        SerialUtils.writeCollection(out, configurations);
    }
}
