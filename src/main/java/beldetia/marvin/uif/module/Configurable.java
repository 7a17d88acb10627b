package beldetia.marvin.uif.module;

import beldetia.marvin.uif.model.GUIRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A configuration whose customization can be loaded and saved.
 */
public interface Configurable {

    void loadConfiguration(InputStream in) throws IOException;

    void saveConfiguration(OutputStream out) throws IOException;

    /**
     * Replaces an already added registry with the given one and activates it.
     */
    void reAddRegistry(GUIRegistry registry);
}
