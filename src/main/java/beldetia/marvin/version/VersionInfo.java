package beldetia.marvin.version;

/**
 * The program's version.
 */
public class VersionInfo {

    /** The version of the program. */
    public static final String MARVIN_VERSION = "1.0";

    private VersionInfo() {
    }
}
