package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.util.PublicCloneable;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Pairs an action set with configurations keyed by ID. Externalizable needs the public no-argument
 * constructor.
 */
public class Module implements PublicCloneable, Externalizable {

    private static final long serialVersionUID = 0L;

    private ActionSet actionSet;
    /**
     * LinkedHashMap keeps the order in which IDs were first added. getConfigurationIDs returns
     * that order and writeExternal writes it.
     */
    private LinkedHashMap configurations;

    /**
     * Constructs a new empty module.
     */
    public Module() {
        // Starts with no action set and no configuration.
        this(null, null);
    }

    /**
     * Constructor for a Module.
     *
     * @param actionSet the action set.
     * @param conf      the configuration.
     */
    public Module(ActionSet actionSet, Configuration conf) {
        this.actionSet = actionSet;
        this.configurations = new LinkedHashMap(3);
        if (conf != null) {
            addConfiguration(conf);
        }
    }

    /**
     * Gets the action set of the module.
     *
     * @return the action set.
     */
    public ActionSet getActionSet() {
        return actionSet;
    }

    /**
     * Sets the action set of the module.
     *
     * @param actionSet the action set.
     */
    public void setActionSet(ActionSet actionSet) {
        this.actionSet = actionSet;
    }

    /**
     * Adds the specified configuration to the module.
     *
     * @param conf the configuration.
     */
    public void addConfiguration(Configuration conf) {
        // A configuration with an existing ID replaces the old one but keeps the old position. A
        // null configuration throws here.
        configurations.put(conf.getID(), conf);
    }

    /**
     * Gets the set of configuration IDs.
     *
     * @return the configuration IDs.
     */
    public String[] getConfigurationIDs() {
        return (String[]) configurations.keySet().toArray(new String[configurations.keySet().size()]);
    }

    /**
     * Gets the configuration with the specified ID.
     * Intended to be used with a configuration id obtained by the configuration
     * ID collector method.
     *
     * @param id the ID of the configuration.
     * @return the configuration.
     */
    public Configuration getConfiguration(String id) {
        return (Configuration) configurations.get(id);
    }

    /**
     * Gets the ID of the configuration to be activated by default.
     *
     * @return the ID, or null if the module names none.
     */
    public String getDefaultConfigurationID() {
        // Always null in this class.
        return null;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The action set goes through readObject, so a null set survives the round trip.
        // Configurations carry no type information and are always read back as Configuration.
        actionSet = (ActionSet) in.readObject();

        int confN = in.readInt();
        // Added to the existing map; an ID read twice keeps only the later configuration.
        for (int i = 0; i < confN; i++) {
            Configuration conf = new Configuration();
            conf.readExternal(in);
            addConfiguration(conf);
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(actionSet);

        out.writeInt(configurations.size());
        for (Iterator it = configurations.values().iterator(); it.hasNext();) {
            Configuration conf = (Configuration) it.next();
            conf.writeExternal(out);
        }
    }

    public int hashCode() {
        return Utils.hash(actionSet, configurations);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Module)) {
            return false;
        }

        Module m = (Module) o;
        return Utils.equals(actionSet, m.actionSet) &&
                Utils.equals(configurations, m.configurations);
    }

    public Module clone() {
        Module clone;
        try {
            // Shallow copy: the action set stays shared with the original. If super.clone refuses,
            // null is returned.
            clone = (Module) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }

        // Only the configurations map is replaced on the copy.
        clone.configurations = Utils.clone(this.configurations);

        return clone;
    }
}
