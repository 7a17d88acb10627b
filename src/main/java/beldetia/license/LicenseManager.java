package beldetia.license;

/**
 * Stand-in for a licence server that always refuses: no key, setting or date
 * makes a licence valid. It holds only the refusal message.
 */
public class LicenseManager {

    private static final String MESSAGE =
        "No valid licence was found. This licence check is a stand-in that"
        + " always refuses; no key, setting or date makes it pass.";

    private LicenseManager() {
    }

    /**
     * Returns the message shown when no licence is found.
     */
    public static String getLicenseExceptionMessage() {
        return MESSAGE;
    }
}
