/*
 * Checked exception that DOMUtils throws in place of parser, SAX and transformer failures, keeping
 * the original as cause.
 */
package beldetia.marvin.uif.builder.util;

public class ParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParserException(String message) {
        super(message);
    }

    public ParserException() {
        super();
    }

    public ParserException(Exception e) {
        super(e);
    }

    public ParserException(String message, Exception e) {
        super(message, e);
    }
}
