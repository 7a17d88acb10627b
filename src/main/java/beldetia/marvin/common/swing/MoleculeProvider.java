package beldetia.marvin.common.swing;

import beldetia.struc.Molecule;

/**
 * Exchanges molecules with a panel: a panel that has a provider hands its
 * result to it instead of keeping it.
 */
public interface MoleculeProvider {

    Molecule getMolecule(int n);

    void setMolecule(int n, Molecule mol, boolean autoarrange);
}
