package beldetia.struc.sgroup;

import beldetia.struc.Molecule;

/**
 * A superatom S-group of an amino acid residue.
 */
public class AminoAcidSgroup extends SuperatomSgroup {

    private static final long serialVersionUID = 1L;

    public AminoAcidSgroup(Molecule parent) {
        super(parent);
    }
}
