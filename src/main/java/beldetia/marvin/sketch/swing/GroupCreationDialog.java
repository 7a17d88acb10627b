package beldetia.marvin.sketch.swing;

/**
 * The dialog that makes an S-group of the selection or edits one.
 */
public interface GroupCreationDialog {

    void addDialogListener(DialogListener listener);

    void setGroupType(int type);

    void setMode(String mode);

    void validateOnCreation(boolean validate);

    void showDialog();
}
