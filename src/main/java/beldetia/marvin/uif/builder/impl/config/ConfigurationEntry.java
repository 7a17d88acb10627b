package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;

/**
 * Represents an ancestor of configuration elements in the custom configuration
 * script. For special entries one might need to override equals() and
 * hashCode() methods which are used during merging configurations - i.e. we
 * should avoid duplication of equal entries in a merged configuration.
 * 
 */
public abstract interface ConfigurationEntry {

    /**
     * Applies this entry to the specified GUI registry instance.
     * 
     * @param registry Represents the GUI elements of application.
     * @see GUIRegistry
     */
    public abstract void apply(GUIRegistry registry);
}
