package beldetia.marvin.uif.controller.support;

import javax.swing.JToolBar;

/**
 * Controls the widget of an item in a toolbar.
 */
public interface ToolBarItemController extends ItemController {

    void fill(JToolBar toolBar);
}
