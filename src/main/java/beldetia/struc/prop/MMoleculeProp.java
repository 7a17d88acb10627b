/*
 * Wraps a molecule as a property. getMolecule and getPropValue return the held instance, and
 * cloneProp gives the copy the result of cloneMolecule instead of sharing it.
 */
package beldetia.struc.prop;

import beldetia.struc.MProp;
import beldetia.struc.Molecule;

/**
 * Property holding a molecule.
 */
public class MMoleculeProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final Molecule value;

    public MMoleculeProp(Molecule value) {
        this.value = value;
    }

    public Molecule getMolecule() {
        return value;
    }

    public Object getPropValue() {
        return value;
    }

    public String getPropType() {
        return "Molecule";
    }

    public MProp cloneProp() {
        return new MMoleculeProp(value.cloneMolecule());
    }
}
