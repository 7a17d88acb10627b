package beldetia.marvin.uif.controller;

import javax.swing.JPopupMenu;

/**
 * Gives access to the built menu.
 *
 * @see beldetia.marvin.uif.controller.TopLevelController
 */
public interface PopupController extends TopLevelController {

    /**
     * A popup menu built by this components controller.
     */
    JPopupMenu getPopup();
}
