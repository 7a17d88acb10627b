/*
 * Contract for a periodic-system dialog: open, close, visibility, releasing resources, a current
 * molecule, and window and hierarchy listeners.
 */
package beldetia.marvin.sketch.swing;

import beldetia.struc.Molecule;

import java.awt.event.HierarchyListener;
import java.awt.event.WindowListener;

public interface PeriodicSystemDialog {

    public boolean isVisible();

    public void open();

    public void close();

    public void releaseAll();

    public void setMolecule(Molecule molecule);

    public void addWindowListener(WindowListener l);

    public void addHierarchyListener(HierarchyListener l);
}
