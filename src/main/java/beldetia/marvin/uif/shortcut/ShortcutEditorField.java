/*
 * Text field that records the key combination the user presses instead of typed text, showing the
 * resulting Shortcut's name and firing an action event whenever it changes.
 */
package beldetia.marvin.uif.shortcut;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * 'Visual' component which can be used to edit keystrokes.
 */
public class ShortcutEditorField extends JTextField {

    private static final long serialVersionUID = 1L;

    private Shortcut shortcut;

    public ShortcutEditorField(int columns) {
        super(columns);
    }

    public void setShortcut(Shortcut shortcut) {
        this.shortcut = shortcut;

        setText(shortcut != null ? shortcut.getName() : "");
        fireActionPerformed();
    }

    public Shortcut getShortcut() {
        return shortcut;
    }

    protected void processKeyEvent(KeyEvent event) {
        // allow the focus to be transferred to another control
        if (event.getKeyCode() == KeyEvent.VK_TAB) {
            super.processKeyEvent(event);
            return;
        }

        // Only presses of a non-modifier key set a shortcut, so holding Ctrl and then pressing S
        // gives one keystroke carrying the Ctrl modifier; every other event is consumed, so typing
        // never edits the text.
        if (event.getID() == KeyEvent.KEY_PRESSED) {
            switch (event.getKeyCode()) {
            case KeyEvent.VK_ALT:
            case KeyEvent.VK_META:
            case KeyEvent.VK_CONTROL:
            case KeyEvent.VK_SHIFT:
            case KeyEvent.VK_UNDEFINED:
                break;
            default:
                setShortcut(new KeyboardShortcut(KeyStroke.getKeyStrokeForEvent(event)));
            }
        }

        event.consume();
    }
}
