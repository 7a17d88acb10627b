package beldetia.common.util;

import java.io.InputStream;

/**
 * Access to the program's environment: resources on the class path.
 */
public final class BasicEnvironment {

    private BasicEnvironment() {
    }

    /**
     * Opens a resource relative to the package of a class (or absolute, when the
     * name starts with '/').
     * @return the stream, or null if there is no such resource
     */
    public static InputStream getResourceAsStream(Class clazz, String name) {
        return clazz.getResourceAsStream(name);
    }
}
