package beldetia.marvin.util;

/**
 * Loads the program's modules by name. A full class name is loaded as it is;
 * a short name <code>"X.Y"</code> names the class <code>Y</code> of the
 * package <code>beldetia.marvin.X.modules</code>, so
 * <code>"sketch.swing.TemplateDialogFactoryImpl"</code> is
 * <code>beldetia.marvin.sketch.swing.modules.TemplateDialogFactoryImpl</code>.
 */
public class MarvinModule {

    private static final String ROOT = "beldetia.";

    private MarvinModule() {
    }

    /**
     * Returns the class name a module name stands for.
     */
    public static String getClassName(String name) {
        if (name.startsWith(ROOT)) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String area = dot < 0 ? "" : name.substring(0, dot + 1);
        return ROOT + "marvin." + area + "modules." + name.substring(dot + 1);
    }

    /**
     * Creates a new instance of the named module.
     *
     * @return the module, or null if it cannot be loaded
     */
    public static Object load(String name) {
        return load(name, null);
    }

    /**
     * Creates a new instance of the named module. A module that implements
     * {@link CallbackIface} is sent <code>callback("init", arg)</code> when
     * <code>arg</code> is not null.
     *
     * @return the module, or null if it cannot be loaded
     */
    public static Object load(String name, Object arg) {
        Object module;
        try {
            module = Class.forName(getClassName(name)).newInstance();
        } catch (Exception e) {
            System.err.println("Cannot load module " + name + ": " + e);
            return null;
        } catch (LinkageError e) {
            System.err.println("Cannot load module " + name + ": " + e);
            return null;
        }
        if (arg != null && module instanceof CallbackIface) {
            ((CallbackIface) module).callback("init", arg);
        }
        return module;
    }
}
