/*
 * Declares creation of the menu bar, popup menu, menu and the plain, check-box and radio menu
 * items, letting callers supply their own Swing subclasses.
 */
package beldetia.marvin.uif.component;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public interface MenuFactory {
    public JMenuBar createMenuBar();
    public JPopupMenu createPopupMenu();
    public JMenu createMenu();
    public JMenuItem createMenuItem();
    public JCheckBoxMenuItem createCheckBoxMenuItem();
    public JRadioButtonMenuItem createRadioButtonMenuItem();
}
