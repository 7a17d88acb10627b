package beldetia.sss.search;

import java.io.Serializable;

/**
 * Options of a structure search.
 */
public class MolSearchOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    private int searchType;
    private boolean smartsQuery = true;

    public MolSearchOptions(int searchType) {
        this.searchType = searchType;
    }

    public int getSearchType() {
        return searchType;
    }

    /** Tells whether a query given as a string is read as SMARTS (the default). */
    public boolean isSmartsQuery() {
        return smartsQuery;
    }

    public void setSmartsQuery(boolean b) {
        smartsQuery = b;
    }

    /** Copies this object's options, except the search type, into o. */
    public void clonecopyOptions(MolSearchOptions o) {
        o.smartsQuery = smartsQuery;
    }
}
