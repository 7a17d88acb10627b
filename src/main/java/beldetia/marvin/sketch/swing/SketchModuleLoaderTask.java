/*
 * Reads a modules resource once, when the class loads, into a map from nicknames to module specs,
 * and turns a module or class name into a task that loads it. A value holding ';' is cut at the
 * semicolon, and the cut spec is also recorded as a module to load in the background. getTask
 * picks the kind of task from the name, and run loads the stored spec through MarvinModule.
 */
package beldetia.marvin.sketch.swing;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.util.MarvinModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Properties;
import java.util.Vector;

/**
 * MarvinSketch related static module utilities and module loader.
 */

public class SketchModuleLoaderTask implements Runnable {

    private static final String MODULES_RESOURCE = "/beldetia/marvin/sketch/modules.properties";

    private static Properties moduleProperties = new Properties();

    /** Modules marked with a ';' in the modules resource, to be loaded
     * in the background.
     */
    private static Collection defaultBackgroundModules = new Vector();

    static {
        InputStream ins = BasicEnvironment.getResourceAsStream(SketchModuleLoaderTask.class, MODULES_RESOURCE);
        if (ins != null) {
            try {
                moduleProperties.load(ins);

                for(Object key : moduleProperties.keySet()) {
                    String module = moduleProperties.get(key).toString();
                    // For a value such as "a.B;x", the text before the first ';' ("a.B") replaces
                    // the value under the same key, so nickname lookups return the cut spec, and
                    // that spec joins the background list.
                    if(module.indexOf(';') > -1) {
                        module = module.substring(0, module.indexOf(';'));
                        moduleProperties.put(key, module);
                        defaultBackgroundModules.add(module);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // With the resource missing, both collections stay empty, so every nickname lookup
            // returns null.
            System.err.println("Cannot access " + MODULES_RESOURCE);
        }
    }

    private String moduleSpec;

    public SketchModuleLoaderTask(String moduleSpec) {
        this.moduleSpec = moduleSpec;
    }

    public static String getModuleByNickname(String nickname) {
        return moduleProperties.getProperty(nickname);
    }

    /** Returns all modules listed in the modules resource.
     *  @return all the modules
     */
    public static Collection getModules() {
        // The values are copied into a new Vector, so callers can change the result without
        // touching the map; the order follows the Properties iteration, which is unspecified.
        Collection modules = new Vector();
        for(Object mod : moduleProperties.values()) {
            modules.add(mod.toString());
        }
        return modules;
    }

    /** Returns the modules which are loaded in the background by default.
     *  @return default background modules list. (need not to copy the list)
     */
    public static Collection getDefaultModulesLoadedBackground() {
        // The shared static collection itself is returned, so any change a caller makes is seen by
        // later callers.
        return defaultBackgroundModules;
    }

    /**
     * A null or empty name gives null; "x.Y.class" loses its six-character suffix and becomes a
     * ClassLoaderTask for "x.Y"; ".class" alone gives null; any other name is taken as a module
     * spec.
     */
    public static Runnable getTask(String moduleOrClassName) {
        if(moduleOrClassName == null || moduleOrClassName.equals("")) {
            return null;
        } else if(moduleOrClassName.endsWith(".class")) {
            String className = moduleOrClassName.substring(0, moduleOrClassName.length() - (".class").length());
            if(className.equals("")) {
                return null;
            } else {
                return new ClassLoaderTask(className);
            }
        } else {
            return new SketchModuleLoaderTask(moduleOrClassName);
        }
    }

    public String toString() {
        return "SketchModuleLoaderTask[" + moduleSpec + "]";
    }

    public void run() {
        // Loading happens on whichever thread runs this task, with the spec exactly as it was
        // given to getTask.
        MarvinModule.load(moduleSpec, null);
    }
}
