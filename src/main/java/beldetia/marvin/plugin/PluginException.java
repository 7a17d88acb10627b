package beldetia.marvin.plugin;

/**
 * Exception thrown in the plugin architecture.
 */
public class PluginException extends Exception {

	// =========================== Private fields ===========================
	private int errorLevel;


	// ============================= Constructors ===========================
	/**
	 * Constructs a PluginException with no specified detail message.
	 */
	public PluginException() {
		// Constructors that take no level use 0.
		super();
		errorLevel = 0;
	}


	/**
	 * Constructs a PluginException with the specified detail message.
	 *
	 * @param message the detail message.
	 */
	public PluginException(final String message) {
		super(message);
		errorLevel = 0;
	}


	/**
	 * Constructs a PluginException with the specified cause.
	 *
	 * @param cause the cause.
	 */
	public PluginException(final Throwable cause) {
		super(cause);
		errorLevel = 0;
	}


	/**
	 * Constructs a PluginException with the specified detail message and
	 * cause.
	 *
	 * @param message the detail message.
	 * @param cause the cause.
	 */
	public PluginException(final String message, final Throwable cause) {
		super(message, cause);
		errorLevel = 0;
	}


	/**
	 * Constructs a PluginException with the specified detail message and
	 * error level.
	 *
	 * @param message the detail message.
	 * @param errorLevel the internal error identification number.
	 */
	public PluginException(final String message, final int errorLevel) {
		// Delegates so the message is set by the superclass, then replaces the default level of 0.
		this(message);
		this.errorLevel = errorLevel;
	}


	/**
	 * Constructs a PluginException with the specified cause and error level.
	 *
	 * @param cause the cause.
	 * @param errorLevel the internal error identification number.
	 */
	public PluginException(final Throwable cause, final int errorLevel) {
		this(cause);
		this.errorLevel = errorLevel;
	}


	// ============================= Public methods =========================
	/**
	 * Returns the underlying Exception/Error instance that caused this
	 * exception to be thrown.
	 *
	 * @return the underlying Exception/Error instance that caused this
	 *         exception to be thrown, or this exception if there is none.
	 */
	public Throwable getException() {
		// Never returns null. Without a cause, this exception itself is returned.
		final Throwable cause = getCause();
		return cause != null ? cause : this;
	}


	/**
	 * Returns the internal error identification number.
	 *
	 * @return the internal error identification number.
	 */
	public int getErrorLevel() {
		return errorLevel;
	}
}
