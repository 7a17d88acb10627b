package beldetia.marvin.sketch.swing.modules.periodic;

/**
 * The periodic system panel's model: what an element button does.
 */
public interface PeriodicSystemPM {

    /**
     * Called when the button of an element is pressed.
     *
     * @param atomNumber the atomic number of the element
     */
    void atomActionPerformed(int atomNumber);
}
