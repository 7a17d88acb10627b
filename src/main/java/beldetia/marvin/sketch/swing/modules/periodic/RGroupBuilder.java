package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * A molecule builder for R-groups.
 */
public class RGroupBuilder implements CustomPropertyBuilder {

    @Override
    public Molecule buildMolecule(String backboneLabelString, int cleanOptions) {
        if (backboneLabelString.length() > 0) {
            if ("r".equals(backboneLabelString.substring(0, 1).toLowerCase())) {
                backboneLabelString = backboneLabelString.substring(1);
            }
        }
        if ("".equals(backboneLabelString)) {
            return new Molecule();
        }

        int backboneLabel;
        try {
            backboneLabel = Integer.parseInt(backboneLabelString);
        } catch (NumberFormatException ex) {
            return null;
        }
        if (backboneLabel < 0 || backboneLabel > Short.MAX_VALUE) {
            return null;
        }

        MolAtom attachmentPoint = new MolAtom(MolAtom.RGROUP);
        attachmentPoint.setRgroup(backboneLabel);
        Molecule mol = new Molecule(null, attachmentPoint);
        return mol;
    }

    @Override
    public Molecule buildRepresentativeMolecule() {
        return buildMolecule("1", 2);
    }

}
