package beldetia.marvin.uif.shortcut;

import java.util.EventListener;

/**
 * ShortcutListener is a conventional JFC listener.
 *
 */
public interface ShortcutListener extends EventListener {

	/**
	 * Callback method which is invoked when the state of the shortcut,
	 * on which this listener is registered on has been changed.
	 *
	 * @param event a ShortcutEvent which describes the event. Observers can
	 * relate to the ShortcutScheme and to the shortcut itself.
	 */
	public void shortcutChanged(ShortcutEvent event);

}
