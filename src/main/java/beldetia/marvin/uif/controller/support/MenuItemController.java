package beldetia.marvin.uif.controller.support;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;

/**
 * Controls the widgets of an item in a menu bar, menu or popup.
 */
public interface MenuItemController extends ItemController {

    void fill(JMenu menu);

    void fill(JMenuBar menuBar);

    void fill(JPopupMenu popupMenu);
}
