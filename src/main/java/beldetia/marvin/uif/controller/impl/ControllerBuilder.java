/*
 * Builds menu bar, popup and toolbar controllers, giving each its own DefaultControllerFactory
 * whose binding manager uses a per-kind property prefix. Each create method builds that factory
 * from the current registry and button and menu factories, passes its binding manager and the
 * factory to the controller, and then stores the same button and menu factories on the controller.
 * Changing the registry or factories later affects only controllers created afterwards.
 */
package beldetia.marvin.uif.controller.impl;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.component.ButtonFactory;
import beldetia.marvin.uif.component.DefaultButtonFactory;
import beldetia.marvin.uif.component.DefaultMenuFactory;
import beldetia.marvin.uif.component.MenuFactory;
import beldetia.marvin.uif.controller.Factory;
import beldetia.marvin.uif.controller.StyledController;
import beldetia.marvin.uif.controller.TopLevelController;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.ToolBarGroup;

/**
 * Class for creating controllers.
 *
 */
public final class ControllerBuilder implements Factory {
    private ActionRegistry registry;
    private ButtonFactory buttonFactory;
    private MenuFactory menuFactory;
    
    /**
     * Uses the shared default button and menu factories; the registry stays null until setRegistry
     * is called.
     */
    public ControllerBuilder() {
        buttonFactory = DefaultButtonFactory.getInstance();
        menuFactory = DefaultMenuFactory.getInstance();
    }

    public ControllerBuilder(
            ActionRegistry actionRegistry,
            ButtonFactory buttonFactory, 
            MenuFactory menuFactory) {
        this.registry = actionRegistry;
        this.buttonFactory = buttonFactory;
        this.menuFactory = menuFactory;
    }

    public void setRegistry(ActionRegistry registry) {
        this.registry = registry;
    }

//=============================================================================
// Button factory
//=============================================================================
    public ButtonFactory getButtonFactory() {
        return buttonFactory;
    }

    public void setButtonFactory(ButtonFactory factory) {
        this.buttonFactory = factory;
    }

//=============================================================================
// Menu factory
//=============================================================================
    public MenuFactory getMenuFactory() {
        return menuFactory;
    }

    public void setMenuFactory(MenuFactory factory) {
        this.menuFactory = factory;
    }

//=============================================================================
// Creating controllers
//=============================================================================
    public TopLevelController createMenuBar(ItemGroup menuGroup) {
        // The default prefix "menu" goes to the binding manager as part of its property names.
        return createMenuBar(menuGroup, "menu");
    }

    public TopLevelController createMenuBar(ItemGroup menuGroup, String prefix) {
        final DefaultControllerFactory controllerFactory = createFactory(prefix);
        final MenuBarControllerImpl controller = new MenuBarControllerImpl(
            menuGroup, controllerFactory.getBindingManager(), controllerFactory);
        configureController(controller);
        return controller;
    }

    public TopLevelController createPopup(final ItemGroup popupGroup) {
        // Popups are disposable unless the caller asks otherwise; the default prefix is "popup".
        return createPopup(popupGroup, true);
    }

    public TopLevelController createPopup(ItemGroup popupGroup, boolean disposable) {
        return createPopup(popupGroup, "popup", disposable);
    }

    public TopLevelController createPopup(ItemGroup popupGroup, String prefix) {
        return createPopup(popupGroup, prefix, true);
    }

    public TopLevelController createPopup(ItemGroup popupGroup, 
                                          String prefix,
                                          boolean disposable) {
        final DefaultControllerFactory controllerFactory = createFactory(prefix);
        // Overrides the lazy default from createFactory before the controller is built, because
        // the flag applies only to submenu controllers created after it is set; submenu
        // controllers in popups then get setVisibleWhenEmpty(false).
        controllerFactory.setUseLazyMenus(false);
        final PopupControllerImpl controller = new PopupControllerImpl(
            popupGroup, 
            controllerFactory.getBindingManager(), 
            controllerFactory, disposable);
        configureController(controller);
        return controller;
    }

    public StyledController createToolBar(ToolBarGroup toolBarGroup) {
        // The default prefix for toolbars is "toolbar".
        return createToolBar(toolBarGroup, "toolbar");
    }
    
    public StyledController createToolBar(ToolBarGroup toolBarGroup, String prefix) {
        final DefaultControllerFactory controllerFactory = createFactory(prefix);
        final ToolBarControllerImpl controller = new ToolBarControllerImpl(
            toolBarGroup,
            controllerFactory.getBindingManager(),
            controllerFactory);
        configureController(controller);
        return controller;
    }
    
    /**
     * A fresh factory per controller gives each controller its own binding manager and registry
     * listener; lazy menus are on, so submenus stay visible when empty unless the caller switches
     * that off.
     */
    private DefaultControllerFactory createFactory(String prefix) {
        DefaultControllerFactory factory = new DefaultControllerFactory(
            registry, prefix, buttonFactory, menuFactory);
        factory.setUseLazyMenus(true);
        return factory;
    }
    
    private void configureController(AbstractTopLevelController controller) {
        // Hands the controller the same factories its item factory received, so top-level and item
        // components come from the same source.
        controller.setButtonFactory(buttonFactory);
        controller.setMenuFactory(menuFactory);
    }
}
