/*
 * Drives a JPopupMenu for an item group using the same container hooks as the menu controller. The
 * popup is created by the menu factory with a PopupHandler attached. Before the popup shows, its
 * content is rebuilt if a visible dynamic item exists. With disposeOnHide set, the controller
 * disposes itself after the popup hides. That disposal is deferred through invokeLater.
 */
package beldetia.marvin.uif.controller.impl;

import beldetia.marvin.uif.controller.impl.binding.BindingManager;
import beldetia.marvin.uif.controller.support.ItemController;
import beldetia.marvin.uif.controller.support.ItemControllerFactory;
import beldetia.marvin.uif.controller.support.MenuItemController;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PopupControllerImpl extends AbstractTopLevelController {

    /**
     * One handler instance is kept so dispose can remove the same listener that newPopupMenu
     * added.
     */
    private PopupMenuListener popupListener = new PopupHandler();
    private boolean disposeOnHide;
    
    public PopupControllerImpl(ItemGroup group, BindingManager bm, ItemControllerFactory factory, boolean disposeOnHide) {
        super(group, factory, bm);
        this.disposeOnHide = disposeOnHide;
        // Runs after disposeOnHide is stored, at the end of construction.
        updateBindings();
    }

    /**
     * Casts the container; it holds only because createContainer returns the popup built by
     * newPopupMenu.
     */
    public JPopupMenu getPopupMenu() {
        return (JPopupMenu) getContainer();
    }

    protected JPopupMenu newPopupMenu() {
        JPopupMenu popup = getMenuFactory().createPopupMenu();
        popup.addPopupMenuListener(popupListener);
        return popup;
    }

    protected void fillMenu(MenuItemController controller) {
        controller.fill(getPopupMenu());
    }

    protected MenuItemController itemToController(Item item) {
        return createMenuController(item);
    }

    private boolean hasVisibleDynamicItems() {
        return hasVisibleDynamicItem();
    }
    
    public void dispose() {
        // The listener is removed only when a popup exists, and this happens before the base
        // dispose.
        if (hasComponent()) {
            getPopupMenu().removePopupMenuListener(popupListener);
        }
        super.dispose();
    }

    public JComponent getComponent() {
        return getPopupMenu();
    }

    @Override
    protected ItemController createController(Item item) {
        return itemToController(item);
    }

    @Override
    protected JComponent createContainer() {
        return newPopupMenu();
    }
    
    @Override
    protected void fillContainer(ItemController controller) {
        fillMenu((MenuItemController)controller);
    }

    private class PopupHandler implements PopupMenuListener {

        public void popupMenuCanceled(PopupMenuEvent e) {
            // do nothing
        }

        /**
         * invokeLater runs dispose on the event dispatch thread after this hide notification
         * returns, so the popup is torn down outside the listener call.
         */
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            if (disposeOnHide) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dispose();
                    }
                });
            }
        }

        /**
         * The rebuild happens just before display, so dynamic items reflect the current state each
         * time the popup opens.
         */
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            if (hasVisibleDynamicItems()) {
                contentChanged();
            }
        }
        
    }
    
    
}
