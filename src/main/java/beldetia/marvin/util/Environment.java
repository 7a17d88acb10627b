package beldetia.marvin.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The environment the program runs in.
 */
public class Environment {

    /** The name of the system property that holds the code base URL. */
    public static final String CODE_BASE_PROPERTY = "beldetia.marvin.util.codeBase";

    /**
     * True when the program may not write local files (the dot directory).
     * The desktop program is trusted.
     */
    public static boolean UNTRUSTED = false;

    private Environment() {
    }

    /**
     * Returns the code base, the URL that resources not on the class path
     * are looked up under, from the system property
     * {@value #CODE_BASE_PROPERTY}, or null if it is not set.
     */
    public static URL getCodeBase() {
        String s = System.getProperty(CODE_BASE_PROPERTY);
        if (s == null) {
            return null;
        }
        try {
            return new URL(s.endsWith("/") ? s : s + "/");
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
