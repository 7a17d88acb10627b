package beldetia.core.calculations.valencecheck;

import java.io.Serializable;

/**
 * Options of the valence check.
 */
public class ValenceCheckOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The default options: no ring-local aromatic check, traditional nitrogen allowed. */
    public static final ValenceCheckOptions DEFAULT = new ValenceCheckOptions(false, true);

    private final boolean localAromaticChecking;
    private final boolean traditionalNitrogenAllowed;

    /**
     * @param localAromaticChecking check an aromatic atom from its own bonds only, without
     *        looking for a Kekule structure of its ring
     * @param traditionalNitrogenAllowed accept five-bonded nitrogen as in N(=O)=O
     */
    public ValenceCheckOptions(boolean localAromaticChecking, boolean traditionalNitrogenAllowed) {
        this.localAromaticChecking = localAromaticChecking;
        this.traditionalNitrogenAllowed = traditionalNitrogenAllowed;
    }

    public boolean isLocalAromaticChecking() {
        return localAromaticChecking;
    }

    public boolean isTraditionalNitrogenAllowed() {
        return traditionalNitrogenAllowed;
    }
}
