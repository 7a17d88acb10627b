/*
 * Wraps any value string as the extra label of a single atom built with 0, so every input, even an
 * empty one, yields a one-atom molecule.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * A molecule builder for generic values.
 */
public class ValueBuilder implements CustomPropertyBuilder {

    @Override
    public Molecule buildMolecule(String valueString, int cleanOptions) {
        MolAtom valueAtom = new MolAtom(0);
        valueAtom.setExtraLabel(valueString);
        return new Molecule(null, valueAtom);
    }

    @Override
    public Molecule buildRepresentativeMolecule() {
        return buildMolecule("X", 2);
    }

}
