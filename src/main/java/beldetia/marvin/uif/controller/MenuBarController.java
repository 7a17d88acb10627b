package beldetia.marvin.uif.controller;

import javax.swing.JMenuBar;

/**
 * Gives access to the generated menu bar.
 *
 * @see beldetia.marvin.uif.controller.ToolBarController
 */
public interface MenuBarController extends TopLevelController {

    /**
     * A menu bar built by this components controller.
     */
    JMenuBar getMenuBar();
}
