package beldetia.marvin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.CodeSource;

/**
 * Finds a file outside the program's jar: a path relative to the folder
 * the jar (or the class folder) lies in, or an absolute path.
 */
public class ExternalFileLoader {

    private final String fileName;

    public ExternalFileLoader(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the file, or null if it does not exist.
     */
    public File getFileOutJar() {
        File f = new File(fileName);
        if (!f.isAbsolute()) {
            File base = getBaseDir();
            if (base == null) {
                return null;
            }
            f = new File(base, fileName);
        }
        return f.isFile() ? f : null;
    }

    /**
     * Opens the file, or returns null if it does not exist.
     */
    public InputStream openFileOutJar() throws IOException {
        File f = getFileOutJar();
        return f != null ? new FileInputStream(f) : null;
    }

    private static File getBaseDir() {
        CodeSource cs = ExternalFileLoader.class.getProtectionDomain().getCodeSource();
        if (cs == null || cs.getLocation() == null) {
            return null;
        }
        try {
            return new File(cs.getLocation().toURI()).getParentFile();
        } catch (URISyntaxException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
