/*
 * Adds one separator to whichever menu bar, menu, popup or toolbar it fills, and keeps no state,
 * so isDynamic and dispose have nothing to track or free.
 */
package beldetia.marvin.uif.controller.support;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Adds a separator.
 */
public class SeparatorController implements MenuItemController, ToolBarItemController {

    public void fill(JMenu menu) {
        menu.addSeparator();
    }

    public void fill(JMenuBar menuBar) {
        // JMenuBar has no addSeparator, so a vertical JSeparator is added as a plain component to
        // split the horizontal bar.
        menuBar.add(new JSeparator(SwingConstants.VERTICAL));
    }

    public void fill(JPopupMenu popupMenu) {
        popupMenu.addSeparator();
    }

    public void fill(JToolBar toolBar) {
        toolBar.addSeparator();
    }

    public boolean isDynamic() {
        return false;
    }

    public void dispose() {
    }
}
