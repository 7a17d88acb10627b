package beldetia.marvin.uif.shortcut;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * KeyboardShortcut implements the Shortcut interface using JFC KeyStrokes. A
 * KeyStroke consists of a Key and modifier keys (right things like Ctrl, Alt or
 * Shift). KeyStrokes are the WORA way of defining keyboard 'shortcuts'.
 * 
 */
public class KeyboardShortcut implements Shortcut {

    @SuppressWarnings("hiding")
    private final KeyStroke keyStroke;

    /**
     * KeyboardShortcut constructor.
     * @param keyStroke the KeyStroke represents the shortcut itself.
     */
    public KeyboardShortcut(KeyStroke keyStroke) {
        if (keyStroke == null) {
            throw new NullPointerException("Keystroke cannot be null!");
        }

        this.keyStroke = keyStroke;
    }

    /**
     * Getter for keyStroke field.
     * @return shortcut keyStroke
     */
    public KeyStroke getKeyStroke() {
        return keyStroke;
    }

    /**
     * Returns the name of this shortcut.
     * 
     * @return the name of this shortcut.
     */
    public String getName() {
        // For Ctrl+S this gives "Ctrl" and "S". The words come from the AWT toolkit and can differ
        // by platform and locale.
        String modifierDescription = KeyEvent.getKeyModifiersText(keyStroke.getModifiers());
        String keyDescription = KeyEvent.getKeyText(keyStroke.getKeyCode());

        StringBuffer shortcutDescription = new StringBuffer();
        shortcutDescription.append(modifierDescription);

        // The plus is added only when both parts are non-empty, so a key without modifiers shows
        // just its own name.
        if (shortcutDescription.length() > 0 && keyDescription.length() > 0) {
            shortcutDescription.append("+");
        }

        shortcutDescription.append(keyDescription);

        return shortcutDescription.toString();
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode() {
        // hashCode and equals both use only the keystroke, so shortcuts with equal keystrokes are
        // the same map key in ShortcutScheme.
        return keyStroke.hashCode();
    }

    /**
     * @see Object#equals(Object)
     */
    public boolean equals(Object otherObject) {
        // instanceof also makes a null argument unequal.
        if (!(otherObject instanceof KeyboardShortcut)) {
            return false;
        }

        KeyboardShortcut otherShortcut = (KeyboardShortcut) otherObject;
        return this.keyStroke.equals(otherShortcut.keyStroke);
    }

    /**
     * @see Object#toString()
     */
    public String toString() {
        return getName();
    }
}
