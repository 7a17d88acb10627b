/*
 * Checks that shortcut text and Swing key strokes convert both ways, and that an unknown key name
 * gives null instead of a stroke.
 */
package beldetia.marvin.uif.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.junit.Test;

public class ShortcutUtilTest {

    @Test
    public void keyTextIsParsedAndWrittenBack() {
        KeyStroke key = ShortcutUtil.stringToKey("control shift Z");
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), key);
        // Written back, the modifiers come out as control then shift.
        assertEquals("control shift Z", ShortcutUtil.keyToString(key));
        // Modifier order in the text does not matter: "shift control Z" gives an equal shortcut.
        assertEquals(new KeyboardShortcut(key),
                new KeyboardShortcut(ShortcutUtil.stringToKey("shift control Z")));
    }

    @Test
    public void unknownKeyNameGivesNoStroke() {
        assertNull(ShortcutUtil.stringToKey("control NOSUCHKEY"));
    }
}
