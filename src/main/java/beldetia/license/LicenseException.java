package beldetia.license;

/**
 * Thrown when a licence check refuses.
 * Part of the stand-in for a licence server that always refuses.
 */
public class LicenseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
