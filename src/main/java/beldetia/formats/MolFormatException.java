package beldetia.formats;

import java.io.IOException;

/**
 * Thrown when the input is not in the expected molecule file format.
 * The message names the line of the input where the error was found, if known.
 */
public class MolFormatException extends IOException {

    private static final long serialVersionUID = 1L;

    public MolFormatException(String message) {
        super(message);
    }

    /**
     * Wraps an exception, keeping its message.
     */
    public MolFormatException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public MolFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
