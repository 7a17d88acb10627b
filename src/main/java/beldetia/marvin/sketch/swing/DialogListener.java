package beldetia.marvin.sketch.swing;

import javax.swing.JDialog;

/**
 * Interface implementing the dialog listener in order to do some additional
 * actions in case if the dialog is showing or closing.
 */
public interface DialogListener {

  /**
   * Called with the dialog being shown; dialogClosing is its counterpart when it closes.
   */
  public void dialogShowing(JDialog dialog);

  public void dialogClosing(JDialog dialog);
}
