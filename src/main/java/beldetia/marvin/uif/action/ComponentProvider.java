/*
 * Marks actions that supply their own Swing component, one nested interface returning a menu item
 * and the other a toolbar component.
 */
package beldetia.marvin.uif.action;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public interface ComponentProvider extends Action {

    public static interface MenuItemProvider extends ComponentProvider {
        JMenuItem getMenuItem();
    }

    public static interface ToolBarItemProvider extends ComponentProvider {
        JComponent getToolBarItem();
    }

}
