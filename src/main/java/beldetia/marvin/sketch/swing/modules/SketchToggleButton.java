/*
 * A toggle button that can also carry a Molecule and a description string.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.struc.Molecule;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class SketchToggleButton extends JToggleButton {
    /**
     * Both fields start null and are package-visible, so same-package code can read them without
     * the accessors.
     */
    Molecule mol = null;
    String description = null;

    public SketchToggleButton(String label) {
        super(label);
    }

    public SketchToggleButton(String label, Molecule mol) {
        super(label);
        setMol(mol);
    }

    public SketchToggleButton(Icon icon, Molecule mol) {
        super(icon);
        setMol(mol);
    }

    public Molecule getMol() {
        return mol;
    }

    public void setMol(Molecule mol) {
        this.mol = mol;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public String getDescription() {
        return description;
    }
}
