/*
 * Lets callers register and unregister DialogListener callbacks on a dialog.
 */
package beldetia.marvin.sketch.swing;

public interface ObservableDialog {
	 public void addDialogListener(DialogListener listener);
	 public void removeDialogListener(DialogListener listener);
}
