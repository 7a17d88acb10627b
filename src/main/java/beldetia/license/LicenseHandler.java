package beldetia.license;

/**
 * Stand-in for a licence server that always refuses: every check throws a
 * {@link LicenseException} with the no-licence message.
 */
public class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Checks the licence of a product; always refuses.
     *
     * @param product the product name
     * @throws LicenseException always
     */
    public void checkLicense(String product) throws LicenseException {
        throw new LicenseException(product + ": "
                + LicenseManager.getLicenseExceptionMessage());
    }
}
