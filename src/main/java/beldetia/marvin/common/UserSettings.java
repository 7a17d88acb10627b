package beldetia.marvin.common;

import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's settings, read from the file <code>user.settings</code> of the
 * user's dot directory.
 */
public class UserSettings {

    /** The name of the settings file in the dot directory. */
    public static final String FILE_NAME = "user.settings";

    private final Properties properties = new Properties();

    public UserSettings() {
        File f = DotfileUtil.getDotFile(FILE_NAME);
        if (f.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(f);
                properties.load(in);
            } catch (IOException e) {
                System.err.println("Cannot read " + f + ": " + e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
            }
        }
    }

    /**
     * Writes the settings to the settings file of the dot directory.
     */
    public void save() throws IOException {
        OutputStream out = DotfileUtil.create(FILE_NAME);
        try {
            properties.store(out, "user settings");
        } finally {
            out.close();
        }
    }

    public String get(String key) {
        return properties.getProperty(key);
    }

    public void put(String key, String value) {
        properties.setProperty(key, value);
    }

    /**
     * Returns the aromatization method: the setting "aromatizeMethod", 0 by
     * default.
     */
    public int getAromatizeMethod() {
        try {
            return Integer.parseInt(properties.getProperty("aromatizeMethod", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns whether S-groups are validated when they are created: the
     * setting "validateSgroupsAtCreation", true by default.
     */
    public boolean isvalidateSgroupsAtCreation() {
        return !"false".equals(properties.getProperty("validateSgroupsAtCreation"));
    }
}
