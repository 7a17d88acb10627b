/*
 * Loads resource bundles by base name. For a URLClassLoader it first tries a new loader built from
 * only the non-directory class-path entries. It falls back to the given loader when that lookup
 * finds nothing or when creating a class loader is denied.
 */
package beldetia.marvin.uif.resource;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class BundleUtil {

    private BundleUtil() {
    }

    /**
     * Lazily filled with this class on the first one-argument getBundle call and reused
     * afterwards.
     */
    static Class bundleClass;

    /**
     * Loads the bundle using the class loader of this class.
     *
     * @see #getBundle(String, Class)
     */
    public static ResourceBundle getBundle(String base) {
        return getBundle(base,
                bundleClass == null ?
                        bundleClass = loadClass("beldetia.marvin.uif.resource.BundleUtil") :
                        bundleClass);
    }

    /**
     * Loads the bundle using the class loader of the given class.
     *
     * @see #getBundle(String)
     */
    public static ResourceBundle getBundle(String base, Class cls) {
        try {
            return getBundle(base, Locale.getDefault(), cls.getClassLoader());
        } catch (SecurityException ex) {
            // If reading the class loader is refused, the lookup falls back to ResourceBundle's
            // own choice of loader.
            return ResourceBundle.getBundle(base);
        }
    }

    public static ResourceBundle getBundle(String base, Locale locale, ClassLoader loader) {
        Locale bundleLocale = locale != null ? locale : Locale.getDefault();
        if (loader instanceof URLClassLoader && canCreateClassLoader()) {
            // skip directory entries of the class path
            URL[] urls = ((URLClassLoader) loader).getURLs();
            List<URL> l = new ArrayList<URL>();
            for (int i = 0; i < urls.length; i++) {
                // Entries whose path ends in a slash are directories, so file:/app/classes/ is
                // dropped while file:/app/lib/ui.jar is kept.
                if (!urls[i].getPath().endsWith("/")) {
                    l.add(urls[i]);
                }
            }
            try {
                return ResourceBundle.getBundle(base, bundleLocale,
                        new URLClassLoader((URL[]) l.toArray(new URL[l.size()])));
            } catch (MissingResourceException ex) {
                // A bundle not found among the kept entries, for instance one that exists only in
                // a directory, is retried with the original loader.
                return ResourceBundle.getBundle(base, bundleLocale, loader);
            }
        }
        return ResourceBundle.getBundle(base, bundleLocale, loader);
    }

    private static boolean canCreateClassLoader() {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            try {
                sm.checkCreateClassLoader();
            } catch (SecurityException ex) {
                return false;
            }
        }
        return true;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // The checked ClassNotFoundException is turned into an Error that keeps it as cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
