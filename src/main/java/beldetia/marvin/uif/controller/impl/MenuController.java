/*
 * Drives a Swing JMenu for an item group: the overridden hooks createContainer, initContainer,
 * createController and fillContainer route to createMenu, initMenu, createMenuItemController and
 * fillMenu. When the group's content changes, the menu is emptied and flagged as needing a
 * rebuild. If the menu may stay visible while empty, the rebuild waits until the user selects the
 * menu. Otherwise it is rebuilt at once, and the menu hides itself when nothing visible remains.
 * The refreshing flag is the state shared by contentChanged, refreshContent and the MenuHandler
 * listener.
 */
package beldetia.marvin.uif.controller.impl;

import beldetia.marvin.uif.component.MenuFactory;
import beldetia.marvin.uif.controller.impl.binding.BindingProvider;
import beldetia.marvin.uif.controller.support.AbstractGroupController;
import beldetia.marvin.uif.controller.support.ItemController;
import beldetia.marvin.uif.controller.support.ItemControllerFactory;
import beldetia.marvin.uif.controller.support.MenuItemController;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MenuController extends AbstractGroupController implements MenuItemController {

    /**
     * Not final because setMenuFactory can replace it; only createMenu reads it, so a new factory
     * affects menus created after the change.
     */
    private MenuFactory menuFactory;
    private final BindingProvider bindingProvider;
    private MenuHandler menuHandler;
    
    /**
     * Set by contentChanged once the menu has been emptied and cleared by refreshContent; while
     * true, selecting the menu triggers a rebuild even when no visible dynamic item exists.
     */
    private boolean refreshing;
    
    /**
     * True by default, which makes filling lazy: content is rebuilt on selection rather than on
     * every change.
     */
    private boolean visibleWhenEmpty = true;
    
    public MenuController(ItemGroup group, ItemControllerFactory factory, BindingProvider bindingProvider, MenuFactory menuFactory) {
        super(group, factory);
        this.bindingProvider = bindingProvider;
        this.menuFactory = menuFactory;

        // A single handler instance is kept so dispose can remove exactly the listener that
        // initMenu added.
        menuHandler = new MenuHandler();
    }

    protected JMenu createMenu() {
        return menuFactory.createMenu();
    }

    protected void initMenu(JMenu menu) {
        // The base container setup runs before the binding and the listener are attached to the
        // menu.
        super.initContainer(menu);
        bindingProvider.bind(menu);
        menu.addMenuListener(menuHandler);
    }

    @Override
    protected void contentChanged() {
        ((JMenu)getContainer()).removeAll();
        // Children are removed before the flag is set, so a lazily filled menu never shows stale
        // items. For example, with visibleWhenEmpty true a group change leaves the menu empty with
        // refreshing true; when the user opens it, menuSelected sees shouldRefresh true and calls
        // refreshContent.
        refreshing = true;
        if (isVisibleWhenEmpty()) {
            // fill only when menu is selected
            return;
        }
        // Only menus that may hide when empty are rebuilt immediately, because their visibility
        // depends on the rebuilt children.
        refreshContent();
    }
    
    private void refreshContent() {
        // The flag is cleared last, after the content and visibility are updated.
        contentChangedImpl();
        // The menu is shown if any child other than a separator is visible or a visible dynamic
        // item exists, so a menu holding only separators becomes hidden.
        if (!isVisibleWhenEmpty()) {
            ((JMenu)getContainer()).setVisible(hasVisibleComponents() || hasVisibleDynamicItem());
        }
        refreshing = false;
    }

    protected void fillMenu(MenuItemController controller) {
        controller.fill((JMenu)getContainer());
    }

    private boolean hasVisibleComponents() {
        return anyComponentVisible((JMenu)getContainer());
    }
    
    /**
     * Scans the menu's popup components; a menu with zero components yields false.
     */
    private static boolean anyComponentVisible(JMenu menu) {
        for (int i = 0; i < menu.getMenuComponentCount(); i++) {
            if (isShown(menu.getMenuComponent(i)))
                return true;
        }
        return false;
    }

    /**
     * Separators never count as content, even when they are visible.
     */
    private static boolean isShown(Component component) {
        return component.isVisible() && !(component instanceof JSeparator);
    }
    
    /**
     * Nests this menu as a submenu; the cast to JMenuItem holds because JMenu extends JMenuItem.
     */
    public void fill(JMenu targetMenu) {
        targetMenu.add((JMenuItem)getContainer());
    }

    public void fill(JMenuBar targetMenuBar) {
        targetMenuBar.add((JMenu)getContainer());
    }

    public void fill(JPopupMenu popupMenu) {
        popupMenu.add((JMenuItem)getContainer());
    }

    public boolean isDynamic() {
        return false;
    }
    
    /**
     * A rebuild is needed either for a pending content change or to re-evaluate visible dynamic
     * items each time the menu opens.
     */
    private boolean shouldRefresh() {
        return hasVisibleDynamicItem() || refreshing;
    }
    
    public void dispose() {
        // The listener and the binding are detached only when a menu was actually created, and
        // this happens before the base dispose runs.
        if (hasComponent()) {
            ((JMenu)getContainer()).removeMenuListener(menuHandler);
            bindingProvider.release(getContainer());
        }
        super.dispose();
    }

    protected MenuItemController createMenuItemController(Item item) {
        return createMenuController(item);
    }

    @Override
    protected ItemController createController(Item item) {
        return createMenuItemController(item);
    }

    @Override
    protected JComponent createContainer() {
        return createMenu();
    }

    @Override
    protected void initContainer(JComponent container) {
        initMenu((JMenu)container);
    }

    @Override
    protected void fillContainer(ItemController controller) {
        fillMenu((MenuItemController)controller);
    }

    /**
     * Affects only menus created after the call; an existing container keeps its menu.
     */
    void setMenuFactory(MenuFactory factory) {
        this.menuFactory = factory;
    }
    
    MenuFactory getMenuFactory() {
        return menuFactory;
    }
    
    void setVisibleWhenEmpty(boolean visibleWhenEmpty) {
        this.visibleWhenEmpty = visibleWhenEmpty;
    }
    boolean isVisibleWhenEmpty() {
        return visibleWhenEmpty;
    }

    /**
     * Only menuSelected does anything: it runs the lazy rebuild at the moment the menu opens.
     */
    private class MenuHandler implements MenuListener {

        public void menuCanceled(MenuEvent e) {
            // ignore
        }

        public void menuDeselected(MenuEvent e) {
            // ignore
        }

        public void menuSelected(MenuEvent e) {
            if (shouldRefresh()) {
                refreshContent();
            }
        }

    }

}
