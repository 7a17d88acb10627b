/*
 * Loads GUI configuration objects (modules, action sets, configurations and registries) from
 * classpath resources and caches them by resolved resource path. Each load first tries a
 * Java-serialized copy at the path plus ".ser", then parses the resource itself with ObjectParser,
 * and a resource that cannot be found is cached as null. getRegistry, getModuleConfiguration and
 * loadConfiguration hand out clones rather than the cached objects, wrapped into
 * DefaultGUIRegistry or DefaultModuleConfiguration. One shared instance is used, and every
 * non-private method except getInstance is synchronized on it, so the cache maps are read and
 * written under that lock. Two system properties read by init turn off serialized loading and make
 * read errors fatal.
 */
package beldetia.marvin.uif.builder;

import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.builder.impl.action.Module;
import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.builder.parser.ObjectParser;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.ModuleConfiguration;
import beldetia.marvin.uif.module.support.DefaultGUIRegistry;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

/**
 * Central management provider for GUI configuration data.
 */
final class ConfigurationRegistry {

    private static final Logger LOG =
            Logger.getLogger(ConfigurationRegistry.class.getName());

    private static final ConfigurationRegistry INSTANCE =
            new ConfigurationRegistry();

    /**
     * Caches keyed by resolved resource path; a key present with a null value records a resource
     * that could not be found.
     */
    private Map modules;

    private Map configurations;

    private Map actionSets;

    private Map registries;

    private boolean serializationDisabled;
    
    private boolean debug;

    public static ConfigurationRegistry getInstance() {
        return INSTANCE;
    }

    ConfigurationRegistry() {
        init();
    }

    /**
     * {@link ConfigurationProvider}'s implementation method
     * @see ConfigurationProvider#getRegistry(java.lang.Class, java.lang.String) 
     */
    public synchronized GUIRegistry getRegistry(Class baseclass, String resourceName)
            throws ConfigurationException {
        // Example: baseclass org.example.View with "gui.xml" gives the key "org/example/gui.xml",
        // and the serialized form is looked for at "org/example/gui.xml.ser".
        String key = resourcePath(baseclass, resourceName);
        ClassLoader cl = baseclass != null ? baseclass.getClassLoader() : null;
        GUIRegistry registry = (GUIRegistry) registries.get(key);
        if (registry == null) {
            registry = (GUIRegistry)
                    readSerialized(cl, key + ".ser");
            if (registry == null) {
                Configuration configuration =
                        loadConfiguration(baseclass, resourceName);
                // Without a serialized copy, a new DefaultGUIRegistry named by the configuration's
                // ID is filled by that configuration.
                registry = new DefaultGUIRegistry(configuration.getID());
                configuration.configure(registry);
            }
        }
        // Callers receive a clone rather than the registry instance built or read here.
        return (GUIRegistry) registry.clone();
    }

    /**
     * {@link ConfigurationProvider}'s implementation method
     * @see ConfigurationProvider#getConfiguration(java.lang.Class, 
     * java.lang.String, java.lang.String)
     */

    public synchronized ModuleConfiguration getConfiguration(
                Class baseclass,
                String moduleResourceName,
                String actionSetResourceName) throws ConfigurationException {
        DefaultModuleConfiguration config =
                (DefaultModuleConfiguration)
                getModuleConfiguration(baseclass, moduleResourceName);
        // An action set, when named and found, is loaded into the configuration as a Module with a
        // null second argument, after the module resource itself.
        if (actionSetResourceName != null) {
            ActionSet actionSet =
                    loadActionSet(baseclass, actionSetResourceName);
            if (actionSet != null) {
                config.load(new Module(actionSet, null));
            }
        }
        return config;
    }

    public synchronized ModuleConfiguration getModuleConfiguration(
            Class baseclass,
            String resourceName) throws ConfigurationException {
        // retrieve module
        String key = resourcePath(baseclass, resourceName);
        ClassLoader cl = baseclass != null ? baseclass.getClassLoader() : null;
        // loadResource fills the cache on first use; the parent directory of the module path
        // becomes the configuration path, so "org/example/gui.xml" gives "org/example".
        loadResource(cl, key, Module.class, modules);
        Module module = (Module) modules.get(key);
        if (module == null) {
            return null;
        }

        DefaultModuleConfiguration config = new DefaultModuleConfiguration();
        config.setPath(parentPath(key));
        config.load(module.clone());
        return config;
    }

    /**
     * Initialize the registry.
     *
     * <p>System property {@code beldetia.marvin.uif.builder.ConfigurationRegistry.debug} 
     * determines if an exception is thrown when errors occur.</p>
     * 
     * <p>System property {@code beldetia.marvin.uif.builder.ConfigurationRegistry.disableSerialization} 
     * determines if a provider supports reading serialized configuration 
     * object or it disables listening for them.</p>
     */
    public synchronized void init() {
        modules = new HashMap();
        configurations = new HashMap();
        actionSets = new HashMap(3);
        registries = new HashMap(3);
        // Boolean.getBoolean is true only when the property is set to "true", ignoring case;
        // calling init again also empties every cache.
        serializationDisabled = Boolean.getBoolean(
                "beldetia.marvin.uif.builder.ConfigurationRegistry.disableSerialization");
        debug = Boolean.getBoolean(
                "beldetia.marvin.uif.builder.ConfigurationRegistry.debug");
    }

    synchronized Module loadModule(String resourcePath)
            throws ConfigurationException {
        // With a null class the path is used unchanged and the resource is loaded through the
        // system class loader.
        String key = resourcePath(null, resourcePath);
        loadResource(null, key, Module.class, modules);
        return (Module) modules.get(key);
    }

    synchronized ActionSet loadActionSet(
            Class baseclass,
            String resourceName) throws ConfigurationException {
        String key = resourcePath(baseclass, resourceName);
        ClassLoader cl = baseclass != null ? baseclass.getClassLoader() : null;
        loadResource(cl, key, ActionSet.class, actionSets);
        return (ActionSet) actionSets.get(key);
    }

    synchronized Configuration loadConfiguration(
            Class baseclass,
            String resourcePath) throws ConfigurationException {
        String key = resourcePath(baseclass, resourcePath);
        ClassLoader cl = baseclass != null ? baseclass.getClassLoader() : null;
        loadResource(cl, key, Configuration.class, configurations);
        Configuration config = (Configuration) configurations.get(key);
        // Returns a clone, or null when the resource was not found.
        config = config != null ? config.clone() : null;
        return config;
    }

    private void loadResource(
            ClassLoader cl, 
            String resourcePath,
            Class objClass,
            Map cache) throws ConfigurationException {
        // Uses containsKey rather than get, so a cached null stops repeated lookups of a missing
        // resource.
        if (cache.containsKey(resourcePath)) {
            return;
        }
        // A serialized object of the wrong type makes cast throw ClassCastException here, outside
        // the wrapping done in parseResource.
        Object obj = objClass.cast(readSerialized(cl, resourcePath + ".ser"));
        if (obj == null) {
            obj = parseResource(cl, resourcePath, objClass);
        }
        cache.put(resourcePath, obj);
    }

    private Object parseResource(
            ClassLoader cl,
            String resourcePath,
            Class objClass)
            throws ConfigurationException {
        InputStream stream = openResource(cl, resourcePath);
        if (stream == null) {
            return null;
        }
        try {
            // Parse failures, I/O errors and a parsed object of the wrong type all become
            // ConfigurationException.
            return objClass.cast(
                ObjectParser.parse(new BufferedInputStream(stream), null));
        } catch (ClassCastException ex) {
            throw new ConfigurationException(ex);
        } catch (SAXException ex) {
            throw new ConfigurationException(ex);
        } catch (IOException ex) {
            throw new ConfigurationException(ex);
        }
    }

    private static String parentPath(String path) {
        int offset = path.lastIndexOf('/');
        // With no slash the whole path is returned, not an empty string.
        return offset == -1 ? path : path.substring(0, offset);
    }

    private static String resourcePath(Class baseclass, String resName) {
        // With no base class or no name, the name is returned as given, leading slash included.
        if (resName == null || baseclass == null) {
            return resName;
        }
        String path;
        // Relative names resolve against the package of the base class, using the element type for
        // arrays; org.example.View[] with "gui.xml" gives "org/example/gui.xml", "/gui.xml" gives
        // "gui.xml", and a class in the default package leaves the name unchanged.
        if (!resName.startsWith("/")) {
            Class base = baseclass;
            while (base.isArray()) {
                base = base.getComponentType();
            }
            String className = base.getName();
            int offset = className.lastIndexOf('.');
            if (offset != -1) {
                path = className.substring(0, offset).replace('.', '/') +
                        "/" + resName;
            } else {
                path = resName;
            }
        } else {
            path = resName.substring(1);
        }
        return path;
    }

    private static InputStream openResource(ClassLoader cl, String path) {
        // Without a class loader the system class loader is searched.
        return cl != null ? cl.getResourceAsStream(path) :
               ClassLoader.getSystemResourceAsStream(path);
    }

    private Object readSerialized(ClassLoader cl, String resourcePath) {
        // Returns null when serialization is disabled, no ".ser" resource exists or reading fails,
        // so callers fall back to parsing.
        if (serializationDisabled) {
            return null;
        }
        InputStream stream = openResource(cl, resourcePath);
        if (stream == null) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(stream);
            // Read errors are logged and null is returned; with debug set, logException throws
            // instead, and the finally block still closes the stream, ignoring any close error.
            return ois.readObject();
        } catch (IOException ex) {
            logException(ex);
        } catch (ClassNotFoundException ex) {
            logException(ex);
        } finally {
            if (ois != null) {
                try {
                ois.close();
                } catch (IOException e) {}
            }
        }
        return null;
    }
    
    private void logException(Exception ex) {
        LOG.log(Level.WARNING, ex.getMessage(), ex);
        // In debug mode the exception is rethrown wrapped in a RuntimeException, which passes out
        // of the loading call.
        if (debug) {
            throw new RuntimeException(ex);
        }
    }
} // ConfigurationRegistry
