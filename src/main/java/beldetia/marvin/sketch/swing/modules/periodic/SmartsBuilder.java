/*
 * Parses a SMARTS string into a molecule through the library's SMARTS import module, with
 * buildMolecule handling parse failure and tidying multi-atom results. buildRepresentativeMolecule
 * returns a fixed one-atom preview instead of parsing anything.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.formats.MFileFormat;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A molecule builder for SMARTS atoms. If the given string cannot be parsed
 * and is not enclosed in brackets, parsing is retried with the string wrapped
 * in brackets ([...]).
 */
public class SmartsBuilder implements CustomPropertyBuilder {

    @Override
    public Molecule buildMolecule(String smartsString, int cleanOptions) {
        Molecule mol = null;
        try {
            mol = parse(smartsString);
        } catch (IOException ex) {
            // Only an IOException leads to a retry, where an input X becomes [X]. A string already
            // starting with "[" skips the retry, leaving mol null, which clean passes over, so
            // null is returned.
            if (!smartsString.startsWith("[")) { // fail silently
                smartsString = "[" + smartsString + "]";
                try {
                    // The retried molecule is returned directly without the clean step applied to
                    // first-try results, and any exception from the retry gives null.
                    return parse(smartsString);
                } catch (Exception ex1) {
                    return null;
                }
            }
        }
        clean(mol, cleanOptions);
        return mol;
    }

    private Molecule parse(String smarts) throws IOException {
        Molecule mol = new Molecule();
        // String.getBytes() encodes with the platform default charset; each call creates a new
        // molecule and a new import module.
        MolInputStream in = new MolInputStream(new ByteArrayInputStream(smarts
                .getBytes()), "smarts");
        MolImportModule parser = MFileFormat.SMARTS
                .createImportModule();
        parser.initMolImport(in);
        parser.readMol(mol);
        return mol;
    }

    private void clean(Molecule mol, int cleanOptions) {
        // Null and single-atom molecules are left unchanged. Larger ones get their coordinates
        // cleaned with cleanOptions, a valence check, and are placed at their own center.
        if (mol != null && mol.getAtomCount() > 1) {
            mol.clean(cleanOptions, null);
            mol.valenceCheck();
            mol.setLocation(mol.calcCenter());
        }
    }

    @Override
    public Molecule buildRepresentativeMolecule() {
        // The preview is an atom built with number 6 whose query string is set to "[]".
        MolAtom any = new MolAtom(6);
        any.setQuerystr("[]");
        return new Molecule(null, any);
    }

}
