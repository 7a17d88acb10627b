package beldetia.marvin.uif.module;

import beldetia.marvin.uif.model.GUIRegistry;

/**
 * Provides the module configurations and GUI registries read from the
 * resources beside a class.
 */
public abstract class ConfigurationProvider {

    /**
     * @param baseclass the class beside whose package the resources lie
     * @param gui the resource of the GUI definition
     * @param actions the resource of the action set, or null
     */
    public abstract ModuleConfiguration getConfiguration(Class baseclass, String gui, String actions)
            throws ConfigurationException;

    public abstract GUIRegistry getRegistry(Class baseclass, String gui) throws ConfigurationException;
}
