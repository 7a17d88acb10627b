package beldetia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The user's dot directory, where settings and user files are kept:
 * <code>.beldetia</code> in the user's home directory.
 */
public class DotfileUtil {

    private DotfileUtil() {
    }

    /**
     * Returns the dot directory; it may not exist yet.
     */
    public static File getDotDir() {
        return new File(System.getProperty("user.home"), ".beldetia");
    }

    /**
     * Returns a file of the dot directory; it may not exist yet.
     */
    public static File getDotFile(String name) {
        return new File(getDotDir(), name);
    }

    /**
     * Creates (or overwrites) a file of the dot directory, creating the
     * directory where needed, and opens it for writing.
     */
    public static OutputStream create(String name) throws IOException {
        File f = getDotFile(name);
        File dir = f.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory " + dir);
        }
        return new FileOutputStream(f);
    }
}
