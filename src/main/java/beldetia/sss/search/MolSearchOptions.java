package beldetia.sss.search;

import java.io.Serializable;

/**
 * Options of a structure search.
 */
public class MolSearchOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    private int searchType;

    public MolSearchOptions(int searchType) {
        this.searchType = searchType;
    }

    public int getSearchType() {
        return searchType;
    }

    /** Copies this object's options, except the search type, into o. */
    public void clonecopyOptions(MolSearchOptions o) {
        throw new UnsupportedOperationException("issue 6");
    }
}
