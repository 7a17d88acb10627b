package beldetia.marvin.io;

/**
 * Thrown when a record of a molecule file cannot be parsed.
 * The message names the line of the input where the error was found.
 */
public class MRecordParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public MRecordParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
