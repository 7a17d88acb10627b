/*
 * Turns a symbol into a molecule holding one pseudo atom whose alias is that symbol, and
 * buildRepresentativeMolecule uses the alias "X" as a preview.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * A molecule builder for pseudoatoms.
 */
public class PseudoBuilder implements CustomPropertyBuilder {

    @Override
    public Molecule buildMolecule(String symbol, int cleanOptions) {
        Molecule mol;
        // An empty symbol yields an empty molecule rather than a pseudo atom with an empty alias.
        if ("".equals(symbol)) {
            mol = new Molecule();
        } else {
            MolAtom pseudo = new MolAtom(MolAtom.PSEUDO);
            pseudo.setAliasstr(symbol);
            mol = new Molecule(null, pseudo);
        }
        return mol;
    }

    @Override
    public Molecule buildRepresentativeMolecule() {
        return buildMolecule("X", 2);
    }

}
