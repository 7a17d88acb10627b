package beldetia.marvin.uif.shortcut;

/**
 * Shortcut inteface indicates that implementing class represents a keyboard
 * shortcut. More detailed, this interface declares a getName method only which
 * can be used to retrieve a visual representation of the shortcut. This
 * interface enables having non KeyStroke based shortcuts in the system,
 * furthermore no platform specific assumptions needs to be (and can be) made
 * in the ShortcutManager implementation (JFC KeyStrokes are well known
 * implementations of this interface).
 *
 */
public interface Shortcut {
    /**
     * Returns the name of this shortcut. Should return a format in which this
     * shortcut can be displayed.
     *
     * @return the name of this shortcut.
     */
    public String getName();
}
