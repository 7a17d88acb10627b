package beldetia.marvin.common.swing.spi;

/**
 * Supplies the tab panels of a molecule panel's preferences dialog.
 */
public interface PreferencesDialogProvider {
}
