/*
 * Unchecked wrapper for an IOException met while reading a template set, whose message appends the
 * failing location to a fixed text.
 */
package beldetia.marvin.sketch.templates;

import java.io.IOException;

public class TemplateIOException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	private static final String ERROR_MESSAGE = "Error reading template set location"; 

	public TemplateIOException(IOException cause, String location) {
		super(ERROR_MESSAGE + ": " + location, cause);
	}
	
}
