/*
 * Contract for the attached-data dialog, which sets and reads a data Sgroup, takes an editor
 * action code and a selection, and opens.
 */
package beldetia.marvin.sketch.swing;

import beldetia.struc.sgroup.DataSgroup;

/**
 * API to the 'Attached Data' dialog.
 */
public interface AttachDataDialog {
    public void setEditorAction(int code);
    public DataSgroup getDataSgroup();
    public void setDataSgroup(DataSgroup dsg);
    public void setSelection(Object selection);
    public void open();
}
