package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.struc.Molecule;

/**
 * Builds the molecule of a custom atom property (SMARTS, value, pseudo atom,
 * R-group) typed in the Advanced tab.
 */
public interface CustomPropertyBuilder {

    /**
     * Builds the molecule holding the atom described by a text.
     */
    Molecule buildMolecule(String text, int cleanOptions);

    /**
     * Builds a molecule that represents the property when nothing is typed.
     */
    Molecule buildRepresentativeMolecule();
}
