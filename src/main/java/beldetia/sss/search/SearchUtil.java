package beldetia.sss.search;

/**
 * Search helpers.
 */
public final class SearchUtil {

    private SearchUtil() {
    }

    /** Tells whether the options make the query a SMARTS query. */
    public static boolean isSmartsQuery(MolSearchOptions o) {
        return o.isSmartsQuery();
    }
}
