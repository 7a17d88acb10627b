/*
 * Parses an R-group label such as "R12" or "12" into a molecule with one R-group atom carrying
 * that number, giving an empty molecule for an empty label and null for an invalid number.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * A molecule builder for R-groups.
 */
public class RGroupBuilder implements CustomPropertyBuilder {

    @Override
    public Molecule buildMolecule(String label, int cleanOptions) {
        // One leading r or R is dropped, so "R" alone and "" both give an empty molecule.
        if (label.length() > 0) {
            if ("r".equals(label.substring(0, 1).toLowerCase())) {
                label = label.substring(1);
            }
        }
        if ("".equals(label)) {
            return new Molecule();
        }

        int rgroupNumber;
        // Non-numeric text such as "Rx" gives null. parseInt accepts a sign, so "R-1" parses to -1
        // and is then rejected by the range check, as is "R40000" for exceeding 32767.
        try {
            rgroupNumber = Integer.parseInt(label);
        } catch (NumberFormatException ex) {
            return null;
        }
        if (rgroupNumber < 0 || rgroupNumber > Short.MAX_VALUE) {
            return null;
        }

        MolAtom rgroupAtom = new MolAtom(MolAtom.RGROUP);
        rgroupAtom.setRgroup(rgroupNumber);
        return new Molecule(null, rgroupAtom);
    }

    @Override
    public Molecule buildRepresentativeMolecule() {
        return buildMolecule("1", 2);
    }

}
