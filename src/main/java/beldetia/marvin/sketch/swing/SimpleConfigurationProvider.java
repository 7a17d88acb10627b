/*
 * Builds UI module configurations by deserializing a GUI registry and an action set from
 * resources. Each name is tried first with a ".ser" suffix, then as given. A stream that carries a
 * version is read through Externalizable into a new instance of the expected type. Otherwise it is
 * read by plain Java deserialization. Every failure is reported as ConfigurationException.
 */
package beldetia.marvin.sketch.swing;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.uif.builder.SimpleModuleConfiguration;
import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.ConfigurationProvider;
import beldetia.marvin.uif.module.ModuleConfiguration;
import beldetia.marvin.uif.module.support.DefaultGUIRegistry;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;

public class SimpleConfigurationProvider extends ConfigurationProvider {
    
    
    @Override
    public ModuleConfiguration getConfiguration(Class context, String gui, String actions)
        throws ConfigurationException {
        // Both resources load at once; a failure in either aborts the whole configuration.
        return new SimpleModuleConfiguration(
                (GUIRegistry)loadObject(context, DefaultGUIRegistry.class, gui), 
                (ActionSet)loadObject(context, ActionSet.class, actions));
    }
    
    @Override
    public GUIRegistry getRegistry(Class context, String gui)
        throws ConfigurationException {
        return (GUIRegistry)loadObject(context, DefaultGUIRegistry.class, gui);
    }
    
    
    private static Object loadObject(Class context, Class type, String source)
        throws ConfigurationException {
        
        // Callers pass DefaultGUIRegistry.class or ActionSet.class, never GUIRegistry.class, so
        // both go through the suffix attempt. For example "foo" tries "foo.ser" and then "foo",
        // while "foo.ser" is tried once.
        if (type != GUIRegistry.class && !source.endsWith(".ser")) {
            try {
                return deserialize(context, type, source + ".ser");
            } catch (ConfigurationException ce) {
                // fall back to the resource without the ".ser" suffix
            }
        }
        return deserialize(context, type, source);
    }
    
    private static Object deserialize(Class context, Class type, String resource)
        throws ConfigurationException {
        
        InputStream is = null;
        ObjectInputStream ois = null;
        try {
            is = openResource(context, resource);
            if (is == null) {
                throw new ConfigurationException("Missing resource: " + resource);
            }
            // A version other than -1 selects the Externalizable path, which needs an accessible
            // no-argument constructor on type; -1 means a plain serialized object.
            Utils.VersionedInputStream vis = new Utils.VersionedInputStream(is);
            ois = new ObjectInputStream(vis);
            Object obj = null;
            if (vis.getVersion() != -1) {
                obj = type.newInstance();
                ((Externalizable)obj).readExternal(ois);
            } else {
                obj = ois.readObject();
            }
            // The cast turns an object of the wrong type into a ClassCastException, which is
            // reported as an invalid resource.
            return type.cast(obj);
        } catch (InstantiationException ex) {
            throw new ConfigurationException(ex);
        } catch (IllegalAccessException ex) {
            throw new ConfigurationException(ex);
        } catch (MalformedURLException ex) {
            throw new ConfigurationException(ex);
        } catch (IOException ex) {
            throw new ConfigurationException(ex);
        } catch (ClassNotFoundException ex) {
            throw new ConfigurationException("Invalid resource", ex);
        } catch (ClassCastException ex) {
            throw new ConfigurationException("Invalid resource", ex);
        } finally {
            // Both streams are closed whether reading succeeded or failed.
            Utils.close(ois);
            Utils.close(is);
        }
    }
    
    private static InputStream openResource(Class clazz, String resource) {
        InputStream is = null;
        // The resource is looked up relative to the given class first, and by the bare name only
        // if that lookup yields null. A null from both is reported by deserialize as a missing
        // resource.
        if ((is = BasicEnvironment.getResourceAsStream(clazz, resource)) == null) {
            is = Utils.getInputStream(resource);
        }
        return is;
    }

}
