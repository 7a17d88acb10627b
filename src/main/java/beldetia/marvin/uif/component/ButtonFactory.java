/*
 * Declares how toolbars and plain, toggle and popup-attached split toggle buttons are created, so
 * callers can supply their own implementation.
 */
package beldetia.marvin.uif.component;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public interface ButtonFactory {
    public JToolBar createToolBar();
    public JButton createButton();
    public JToggleButton createToggleButton();
    public JToggleButton createSplitToggleButton(JPopupMenu popup);
}
