package beldetia.marvin.io.formats;

import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * A source of molecules read one after the other.
 */
public interface MoleculeImporterIface {

    /**
     * Reads the next molecule.
     * @return the molecule, or null at the end of the input
     */
    Molecule read() throws IOException;

    void close() throws IOException;
}
