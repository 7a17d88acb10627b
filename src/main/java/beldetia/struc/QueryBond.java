package beldetia.struc;

/**
 * A bond given by a SMARTS bond expression; its type is the nearest plain bond type.
 */
public class QueryBond extends MolBond {

    private static final long serialVersionUID = 1L;

    private final String querystr;

    public QueryBond(MolAtom a1, MolAtom a2, String querystr) {
        super(a1, a2, typeOf(querystr));
        this.querystr = querystr;
    }

    private static int typeOf(String q) {
        String[] known = {"-", "=", "#", ":", "-,=", "-,:", "=,:", "~"};
        for (int i = 0; i < known.length; i++) {
            if (known[i].equals(q)) {
                return i + 1;
            }
        }
        return ANY;
    }

    public String getQuerystr() {
        return querystr;
    }
}
