/*
 * A single test on a molecule: accept returns true when it passes.
 */
package beldetia.util;

import beldetia.struc.Molecule;

public interface MolFilter {
    boolean accept(Molecule mol);
}
