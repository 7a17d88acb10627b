/*
 * Turns model Items into menu and toolbar item controllers by looking up each item's Action in an
 * ActionRegistry by item ID and binding it through a BindingManager named by the prefix.
 * Separators get a SeparatorController, groups become MenuControllers that receive this factory,
 * and plain items without a registered action yield null. It also relays registry events as
 * controller-changed notifications, registering with the registry only while at least one
 * FactoryListener is attached.
 */
package beldetia.marvin.uif.controller.impl;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.RegistryEvent;
import beldetia.marvin.uif.action.RegistryListener;
import beldetia.marvin.uif.action.support.WeakRegistryListener;
import beldetia.marvin.uif.component.ButtonFactory;
import beldetia.marvin.uif.component.DefaultButtonFactory;
import beldetia.marvin.uif.component.DefaultMenuFactory;
import beldetia.marvin.uif.component.MenuFactory;
import beldetia.marvin.uif.controller.impl.binding.BindingManager;
import beldetia.marvin.uif.controller.impl.binding.BindingProvider;
import beldetia.marvin.uif.controller.impl.item.ItemFactory;
import beldetia.marvin.uif.controller.support.FactoryListener;
import beldetia.marvin.uif.controller.support.ItemControllerFactory;
import beldetia.marvin.uif.controller.support.MenuItemController;
import beldetia.marvin.uif.controller.support.SeparatorController;
import beldetia.marvin.uif.controller.support.ToolBarItemController;
import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.util.swing.NullAction;

import javax.swing.Action;
import javax.swing.event.EventListenerList;

/**
 * Default and factory based implementation for a {@link ItemControllerFactory}.
 * Uses an {@link ActionRegistry} to provide default components corresponding
 * to {@link beldetia.marvin.uif.model.Item}s (MenuItems/Buttons). A prefix is
 * required to use a property based binding mechanism. The prefix is used as a part of
 * property names.
 *
 */
public class DefaultControllerFactory
implements RegistryListener, ItemControllerFactory {
    /**
     * Shares bindingManager and is handed the current button and menu factories again whenever
     * either setter runs.
     */
    private ItemFactory itemFactory;
    private BindingManager bindingManager;
    private ActionRegistry registry;
    private MenuFactory menuFactory;
    private ButtonFactory buttonFactory;
    private RegistryListener registryListener;
    private EventListenerList listeners;
    /**
     * Copied into each submenu controller as its visible-when-empty flag at creation.
     */
    private boolean useLazyMenus = true;

    public DefaultControllerFactory(ActionRegistry registry, String bindingPrefix) {
        this(registry, bindingPrefix, DefaultButtonFactory.getInstance(), 
             DefaultMenuFactory.getInstance());
    }
    
    /**
     * Creates a new DefaultControllerFactory.
     */
    public DefaultControllerFactory(ActionRegistry registry, 
                                    String bindingPrefix,
                                    ButtonFactory buttonFactory,
                                    MenuFactory menuFactory) {
        this.registry = registry;
        this.menuFactory = menuFactory;
        this.buttonFactory = buttonFactory;
        // Built first because the item factory and every submenu binding provider use this same
        // manager.
        bindingManager = new BindingManager(registry, bindingPrefix);
        itemFactory = new ItemFactory(bindingManager, menuFactory, buttonFactory);
        listeners = new EventListenerList();
        // The wrapper is only created here; it is added to the registry once the first factory
        // listener arrives.
        registryListener = new WeakRegistryListener(this, registry);
    }
    
    private Action createCommandAction(final Item item) {
        // A command-only action for groups with no registered Action: it carries the item ID as
        // its action command, so a submenu can still be built.
        final Action action = new NullAction(null);
        action.putValue(Action.ACTION_COMMAND_KEY, item.getID());
        return action;
    }
    
    /**
     * Returns with the binding manager for item controllers.
     */
    public BindingManager getBindingManager() {
        return bindingManager;
    }

    /**
     * The separator check comes first, so an item that is both a separator and a group still
     * yields a SeparatorController.
     */
    public MenuItemController createMenuController(Item item) {
        if (item.isSeparator()) {
            return new SeparatorController();
        }
        if (item instanceof ItemGroup) {
            return createSubmenuController(item);
        }
        return createItemController(item);
    }
    
    private MenuItemController createItemController(final Item item) {
        // Returns null when the registry has no Action for the ID, so callers must handle a
        // missing controller.
        Action action = registry.getAction(item.getID());
        if (action != null) {
            return itemFactory.createController(action, item.getDisplayProperties());
        }
        return null;
    }
    
    private MenuController createSubmenuController(final Item item) {
        // Creates a MenuController; without a registered Action a command-only action is used
        ItemGroup group = (ItemGroup)item;
        Action action = registry.getAction(item.getID());
        if (action == null) {
            action = createCommandAction(item);
        }
        
        MenuController controller = new MenuController(
            group, this, createBindingProvider(
                item.getDisplayProperties(), action), menuFactory);
        // Lazy factories keep empty submenus visible; the popup builder switches this off.
        controller.setVisibleWhenEmpty(useLazyMenus);
        return controller;
    }
    
    private BindingProvider createBindingProvider(
        DisplayProperties displayProperties, final Action action) {
        return bindingManager.createProvider(action, displayProperties);
    }
    
    public ToolBarItemController createToolBarController(Item item) {
        if (item.isSeparator()) {
            return new SeparatorController();
        }
        // Unlike createMenuController, groups are not special-cased here: a group with a
        // registered Action becomes an ordinary toolbar item, and one without yields null.
        Action action = registry.getAction(item.getID());
        if (action != null) {
            return itemFactory.createToolBarController(action, item.getDisplayProperties());
        }
        return null;
    }
    
    /** 
     * Sets the button factory for the next creation of item controllers.
     */
    public void setButtonFactory(ButtonFactory factory) {
        // Both factories are pushed to the item factory; submenu controllers already created keep
        // the menu factory they were given.
        this.buttonFactory = factory;
        applyFactories();
    }

    /** 
     * Sets the menu factory for the next creation of item controllers.
     */
    public void setMenuFactory(MenuFactory factory) {
        this.menuFactory = factory;
        applyFactories();
    }
    
    private void applyFactories() {
        itemFactory.setButtonFactory(buttonFactory);
        itemFactory.setMenuFactory(menuFactory);
    }

    private void fireControllerChanged(String actionID) {
        // getListeners returns a fresh array, so listeners added or removed during the loop do not
        // disturb this pass.
        final FactoryListener listenerArray[] = 
            listeners.getListeners(FactoryListener.class);
        for (int i = 0; i < listenerArray.length; ++i) {
            listenerArray[i].controllerChanged(actionID);
        }
    }

    public boolean getUseLazyMenus() {
        return useLazyMenus;
    }

    /** 
     * Enables/disables the creation of lazy menus for the submenu controllers
     * created afterwards.
     */
    public void setUseLazyMenus(boolean use) {
        this.useLazyMenus = use;
    }
//=============================================================================
// ControllerFactory interface impl.
//=============================================================================
    public synchronized void addFactoryListener(FactoryListener listener) {
        listeners.add(FactoryListener.class, listener);
        // The registry listener is attached when the count reaches one; EventListenerList does not
        // reject duplicates, so a listener added twice counts twice and must be removed twice
        // before the registry listener is detached.
        if (listeners.getListenerCount(FactoryListener.class) == 1) {
            registry.addRegistryListener(registryListener);
        }
    }

    public synchronized void removeFactoryListener(FactoryListener listener) {
        listeners.remove(FactoryListener.class, listener);
        // Detaching at zero means a factory with no listeners receives no registry events.
        if (listeners.getListenerCount(FactoryListener.class) == 0) {
            registry.removeRegistryListener(registryListener);
        }
    }

//=============================================================================
// RegistryListener interface impl.
//=============================================================================
    public void actionRegistered(final RegistryEvent e) {
        // Fires controller changed event
        fireControllerChanged(e.getActionID());
    }

    /**
     * Registration and removal fire the same event, leaving listeners to look the ID up again and
     * find either a new Action or none.
     */
    public void actionRemoved(final RegistryEvent e) {
        // Fires controller changed event
        fireControllerChanged(e.getActionID());
    }
}
