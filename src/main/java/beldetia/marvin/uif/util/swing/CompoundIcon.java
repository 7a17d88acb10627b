/*
 * Lays two icons out in a row with a fixed gap of two pixels. Its size is worked out from both
 * icons on each call, so it follows any change in their sizes.
 */
package beldetia.marvin.uif.util.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Two icons side by side, vertically centered.
 */
class CompoundIcon implements Icon {

    private static final int GAP = 2;

    private final Icon first;
    private final Icon second;

    public CompoundIcon(Icon first, Icon second) {
        this.first = first;
        this.second = second;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        int height = getIconHeight();
        // Centers each icon vertically; heights 16 and 10 give height 16, so the second icon is
        // drawn (16 - 10) / 2 = 3 pixels lower, as integer division rounds down.
        first.paintIcon(c, g, x, y + (height - first.getIconHeight()) / 2);
        second.paintIcon(c, g, x + first.getIconWidth() + GAP, y + (height - second.getIconHeight()) / 2);
    }

    public int getIconWidth() {
        return first.getIconWidth() + GAP + second.getIconWidth();
    }

    public int getIconHeight() {
        return Math.max(first.getIconHeight(), second.getIconHeight());
    }
}
