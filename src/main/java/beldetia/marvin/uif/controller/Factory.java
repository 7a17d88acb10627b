/*
 * Declares how top-level GUI controllers are built from model groups: menu bars and popups from
 * item groups, toolbars from toolbar groups. The provider setters supply the action registry and
 * the button and menu factories that the created controllers rely on.
 */
package beldetia.marvin.uif.controller;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.component.ButtonFactory;
import beldetia.marvin.uif.component.MenuFactory;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.ToolBarGroup;

/**
 * Interference for all kind of GUI controllers factory, like
 * <code>MenuBarController</code>s <code>PopupController<code>s, etc..
 * See the implementation for more detials.
 *
 */
public interface Factory {
//=============================================================================
// Creating colntrollers
//=============================================================================
    TopLevelController createMenuBar(ItemGroup group);
    TopLevelController createPopup(ItemGroup group);
    /**
     * Toolbars take a ToolBarGroup and return a StyledController, which adds button-mode and
     * icon-size settings.
     */
    StyledController createToolBar(ToolBarGroup group);

//=============================================================================
// Providers
//=============================================================================
    void setRegistry(ActionRegistry registry);
    void setButtonFactory(ButtonFactory factory);
    void setMenuFactory(MenuFactory factory);
}
