/*
 * Checked exception for a GUI configuration that cannot be read, carrying a message, a cause or
 * both, as ConfigurationProvider's getters declare.
 */
package beldetia.marvin.uif.module;

/**
 * Thrown when a GUI configuration cannot be read.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 0L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(Throwable cause) {
        super(cause);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
