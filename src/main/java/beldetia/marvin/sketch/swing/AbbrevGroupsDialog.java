/*
 * Contract for a dialog that is given group names and then opened.
 */
package beldetia.marvin.sketch.swing;

public interface AbbrevGroupsDialog {
    public void setNames(String[] names);
    public void open();
}
