/*
 * Serves module configurations and GUI registries by handing each call to the shared
 * ConfigurationRegistry instance, so all providers of this kind share its caches, its locking and
 * its rules for resolving resource names against the base class. Results and
 * ConfigurationException come straight from that registry.
 */
package beldetia.marvin.uif.builder;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.ConfigurationProvider;
import beldetia.marvin.uif.module.ModuleConfiguration;

/**
 * Default resource provider that returns GUI resources from the classpath or
 * prefabricated serialized objects.
 * 
 */
public class DefaultConfigurationProvider extends ConfigurationProvider {
    @Override
    public ModuleConfiguration getConfiguration(Class baseclass, String moduleResourceName, String actionSetResourceName) throws ConfigurationException {
        return ConfigurationRegistry.getInstance().getConfiguration(baseclass, moduleResourceName, actionSetResourceName);
    }

    @Override
    public GUIRegistry getRegistry(Class baseclass, String resourceName) throws ConfigurationException {
        return ConfigurationRegistry.getInstance().getRegistry(baseclass, resourceName);
    }
    
}
