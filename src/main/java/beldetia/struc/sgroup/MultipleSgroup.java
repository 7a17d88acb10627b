package beldetia.struc.sgroup;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

/**
 * A multiple group (type 1): its atoms repeated n times.
 */
public class MultipleSgroup extends Sgroup implements Expandable {

    private static final long serialVersionUID = 1L;

    public MultipleSgroup(Molecule parent) {
        super(parent, 1);
    }

    public boolean expand(int opts) {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean contract(int opts) {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean isExpanded() {
        throw new UnsupportedOperationException("issue 6");
    }
}
