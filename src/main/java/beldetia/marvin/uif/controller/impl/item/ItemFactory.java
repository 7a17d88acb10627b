/*
 * Builds the Swing widget for an action, together with a controller that places it into menus,
 * menu bars, popups or toolbars and later releases its bindings. createController and
 * createToolBarController pick the widget by the kind of action and bind it through
 * bindingManager. Each widget they bind is recorded so that dispose can release it. Group
 * controllers listen to their ActionGroup and rebind the button or rebuild the menu when the
 * default action or the actions change. The menu and button factories can be replaced, which
 * affects only widgets created afterwards.
 */
package beldetia.marvin.uif.controller.impl.item;

import beldetia.marvin.uif.action.ActionGroup;
import beldetia.marvin.uif.action.ComponentProvider;
import beldetia.marvin.uif.action.DynamicMenuProvider;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;
import beldetia.marvin.uif.component.ButtonFactory;
import beldetia.marvin.uif.component.MenuFactory;
import beldetia.marvin.uif.controller.impl.binding.BindingManager;
import beldetia.marvin.uif.controller.impl.binding.BindingProvider;
import beldetia.marvin.uif.controller.support.MenuItemController;
import beldetia.marvin.uif.controller.support.ToolBarItemController;
import beldetia.marvin.uif.model.DisplayProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Creates the widgets of actions and their controllers. The widget depends on
 * the action: one that provides its own widget gets it; a
 * {@link DynamicMenuProvider} shows its current menu items on every fill; an
 * {@link ActionGroup} becomes a submenu in menus and a drop-down toggle button
 * on toolbars; a toggle action becomes a radio button or check box menu item
 * or a toggle button; any other a plain menu item or button. Every widget is
 * bound to its action through the binding manager.
 */
public class ItemFactory {

    /**
     * Face passed to the binding manager for the items of a toolbar group's popup; menu groups
     * pass null, and their items are bound with null display properties.
     */
    private static final String TOOL_POPUP = "toolpopup";

    private final BindingManager bindingManager;
    private MenuFactory menuFactory;
    private ButtonFactory buttonFactory;

    public ItemFactory(BindingManager bindingManager, MenuFactory menuFactory, ButtonFactory buttonFactory) {
        this.bindingManager = bindingManager;
        this.menuFactory = menuFactory;
        this.buttonFactory = buttonFactory;
    }

    public void setButtonFactory(ButtonFactory buttonFactory) {
        this.buttonFactory = buttonFactory;
    }

    public void setMenuFactory(MenuFactory menuFactory) {
        this.menuFactory = menuFactory;
    }

    public MenuItemController createController(Action action, DisplayProperties displayProperties) {
        // An action that provides its own menu item wins over every other kind. That widget is
        // neither bound nor recorded here, so dispose releases nothing for it.
        if (action instanceof ComponentProvider.MenuItemProvider) {
            return new WidgetController(((ComponentProvider.MenuItemProvider) action).getMenuItem());
        }
        // Dynamic providers are tested before ActionGroup, so an action that is both is shown as
        // dynamic items.
        if (action instanceof DynamicMenuProvider) {
            return new DynamicController((DynamicMenuProvider) action);
        }
        if (action instanceof ActionGroup) {
            // The JMenu is both the widget added to containers and the container of the group's
            // items. It is bound here and released through widget in GroupController.dispose;
            // bindButton skips it because it is not a JToggleButton.
            JMenu menu = menuFactory.createMenu();
            bindingManager.createProvider(action, displayProperties).bind(menu);
            return new GroupController((ActionGroup) action, menu, menu, null, displayProperties);
        }
        // The controller is created first so that its bound method can record the new item for
        // release; the null passed to the constructor is replaced right away.
        WidgetController controller = new WidgetController(null);
        controller.widget = controller.bound(createMenuItem(action, bindingManager.createProvider(action, displayProperties)));
        return controller;
    }

    public ToolBarItemController createToolBarController(Action action, DisplayProperties displayProperties) {
        if (action instanceof ComponentProvider.ToolBarItemProvider) {
            return new WidgetController(((ComponentProvider.ToolBarItemProvider) action).getToolBarItem());
        }
        // Unlike menus, a DynamicMenuProvider gets no special case here and becomes a plain or
        // toggle button unless it is also an ActionGroup.
        if (action instanceof ActionGroup) {
            JPopupMenu popup = menuFactory.createPopupMenu();
            // The split toggle button opens the popup. GroupController binds the button to the
            // group's default action, or to the group itself, and fills the popup using the
            // TOOL_POPUP face.
            JToggleButton button = buttonFactory.createSplitToggleButton(popup);
            return new GroupController((ActionGroup) action, button, popup, TOOL_POPUP, displayProperties);
        }
        BindingProvider provider = bindingManager.createProvider(action, displayProperties);
        AbstractButton button;
        // A toggle action gets a JToggleButton, so its selected state can be shown; any other
        // action gets a plain button.
        if (AbstractExtendedAction.isToggleAction(action)) {
            JToggleButton toggle = buttonFactory.createToggleButton();
            provider.bind(toggle);
            button = toggle;
        } else {
            button = buttonFactory.createButton();
            provider.bind(button);
        }
        WidgetController controller = new WidgetController(null);
        controller.widget = controller.bound(button);
        return controller;
    }

    private JMenuItem createMenuItem(Action action, BindingProvider provider) {
        // Radio is checked only inside the toggle case: a toggle action becomes a radio or check
        // box item, and anything else becomes a plain JMenuItem.
        if (AbstractExtendedAction.isToggleAction(action)) {
            if (AbstractExtendedAction.isRadio(action)) {
                JRadioButtonMenuItem item = menuFactory.createRadioButtonMenuItem();
                provider.bind(item);
                return item;
            }
            JCheckBoxMenuItem item = menuFactory.createCheckBoxMenuItem();
            provider.bind(item);
            return item;
        }
        JMenuItem item = menuFactory.createMenuItem();
        provider.bind(item);
        return item;
    }

    /**
     * Base of the controllers: fills any container and releases the bindings
     * of the widgets it bound.
     */
    private abstract class Controller implements MenuItemController, ToolBarItemController {

        /**
         * Each widget this controller bound, kept so that releaseAll can hand each back to
         * bindingManager and then forget it.
         */
        private final List boundWidgets = new ArrayList();

        public void fill(JMenu menu) {
            fillInto(menu);
        }

        public void fill(JMenuBar menuBar) {
            fillInto(menuBar);
        }

        public void fill(JPopupMenu popupMenu) {
            fillInto(popupMenu);
        }

        public void fill(JToolBar toolBar) {
            fillInto(toolBar);
        }

        /**
         * All four public fill methods end here, because adding the widget works the same for
         * every container type.
         */
        protected abstract void fillInto(JComponent target);

        public boolean isDynamic() {
            return false;
        }

        public void dispose() {
            releaseAll();
        }

        JComponent bound(JComponent widget) {
            boundWidgets.add(widget);
            return widget;
        }

        /**
         * The list is cleared after the release, so GroupController.fillMenu can call this before
         * each refill without releasing the same widget twice.
         */
        void releaseAll() {
            for (Iterator i = boundWidgets.iterator(); i.hasNext();) {
                bindingManager.release((JComponent) i.next());
            }
            boundWidgets.clear();
        }

        /**
         * Adds a bound menu item for each action (a separator for null) to
         * the target.
         */
        void addMenuItems(JComponent target, Action[] actions, String face) {
            // A null action marks a separator, which is neither bound nor recorded.
            for (int i = 0; i < actions.length; i++) {
                if (actions[i] == null) {
                    target.add(new JPopupMenu.Separator());
                } else {
                    // With a face such as TOOL_POPUP, the face-based provider is used. Otherwise
                    // the DisplayProperties overload receives null, and the cast selects that
                    // overload.
                    BindingProvider provider = face != null ? bindingManager.createProvider(actions[i], face)
                        : bindingManager.createProvider(actions[i], (DisplayProperties) null);
                    target.add(bound(createMenuItem(actions[i], provider)));
                }
            }
        }
    }

    /** Shows one widget. */
    private class WidgetController extends Controller {

        /**
         * Not final, so the factory methods can assign it after bound has recorded the widget.
         */
        JComponent widget;

        WidgetController(JComponent widget) {
            this.widget = widget;
        }

        protected void fillInto(JComponent target) {
            // The same widget instance is added on every fill; Swing removes a component from its
            // old parent when it is added elsewhere, so it appears in one container at a time.
            target.add(widget);
        }
    }

    /** Shows the current menu items of a dynamic menu provider. */
    private class DynamicController extends Controller {

        private final DynamicMenuProvider provider;

        DynamicController(DynamicMenuProvider provider) {
            this.provider = provider;
        }

        public boolean isDynamic() {
            return true;
        }

        protected void fillInto(JComponent target) {
            // The provider is asked for its actions on every fill, so the items reflect its state
            // at that moment.
            addMenuItems(target, provider.getMenuItems(), null);
        }
    }

    /**
     * Shows an action group: a widget whose menu lists the group's actions.
     * A toggle button is bound to the group's default action and follows its
     * changes; the menu follows the changes of the group's actions.
     */
    private class GroupController extends Controller implements PropertyChangeListener {

        private final ActionGroup group;
        private final JComponent widget;
        private final JComponent menu;
        private final String face;
        private final DisplayProperties displayProperties;

        GroupController(ActionGroup group, JComponent widget, JComponent menu, String face,
                DisplayProperties displayProperties) {
            this.group = group;
            this.widget = widget;
            this.menu = menu;
            this.face = face;
            this.displayProperties = displayProperties;
            // The button is bound and the menu filled before the listener is added, so property
            // events arrive only once both exist.
            bindButton();
            fillMenu();
            group.addPropertyChangeListener(this);
        }

        private void bindButton() {
            if (widget instanceof JToggleButton) {
                // Falls back to the group itself when it has no default action.
                Action action = group.getDefaultAction() != null ? group.getDefaultAction() : group;
                bindingManager.createProvider(action, displayProperties).bind((JToggleButton) widget);
            }
        }

        private void fillMenu() {
            // Releasing before removeAll drops the bindings of the old items, so only the new
            // items remain recorded.
            releaseAll();
            menu.removeAll();
            addMenuItems(menu, group.getActions(), face);
        }

        protected void fillInto(JComponent target) {
            target.add(widget);
        }

        public void propertyChange(PropertyChangeEvent e) {
            // Only default-action and actions changes matter; other property events from the group
            // are ignored.
            if (ActionGroup.PROPERTY_DEFAULT_ACTION.equals(e.getPropertyName())) {
                bindButton();
            } else if (ActionGroup.PROPERTY_ACTIONS.equals(e.getPropertyName())) {
                fillMenu();
            }
        }

        /**
         * The widget's own binding is not recorded in boundWidgets, so it is released separately
         * after the menu items.
         */
        public void dispose() {
            group.removePropertyChangeListener(this);
            releaseAll();
            bindingManager.release(widget);
        }
    }
}
