/*
 * An atom of type SGROUP that holds a reference to the S-group it stands for, set when it is built
 * and replaceable later.
 */
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;

/**
 * The atom standing for a contracted superatom S-group (atno 135).
 */
public class SgroupAtom extends MolAtom {

    private static final long serialVersionUID = 1L;

    private Sgroup sgroup;

    public SgroupAtom(Sgroup sg) {
        super(SGROUP);
        sgroup = sg;
    }

    public Sgroup getSgroup() {
        return sgroup;
    }

    public void setSgroup(Sgroup sg) {
        sgroup = sg;
    }
}
