/*
 * Signals that an action-set XML element or object cannot be converted, such as an unknown tag or
 * a missing mandatory attribute; being a ParserException, existing ParserException handlers also
 * catch it.
 */
package beldetia.marvin.uif.builder.handler;

import beldetia.marvin.uif.builder.util.ParserException;

/**
 * (De)Serialization exception.
 *
 */
public class MarshalException extends ParserException {

    private static final long serialVersionUID = 1L;

    public MarshalException() {
    }

    public MarshalException(Exception e) {
        super(e);
    }

    public MarshalException(String str, Exception e) {
        super(str, e);
    }

    public MarshalException(String str) {
        super(str);
    }
}
