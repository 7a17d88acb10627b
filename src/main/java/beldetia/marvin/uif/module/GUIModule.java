/*
 * Builds and manages the Swing menu bar, toolbars and popup menus described by the active GUI
 * registry of a ModuleConfiguration, along with the action registry and shortcut binding they
 * share. Controllers are built lazily on first request through a Factory that is given the action
 * registry. The menu bar and toolbar controllers are cached, while popup controllers are built new
 * on each call. Display settings (menu icons, mnemonics, large toolbar icons) are stored here,
 * pushed to the cached controllers and announced as property changes. Listeners on the
 * configuration and the registry swap in the newly active registry and dispose controllers whose
 * groups were removed, and replacing the registry drops every cached controller.
 */
package beldetia.marvin.uif.module;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.Category;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.GUIDefaults;
import beldetia.marvin.uif.action.manager.ActionMapAdapter;
import beldetia.marvin.uif.action.manager.ContextActionRegistry;
import beldetia.marvin.uif.action.manager.SimpleContext;
import beldetia.marvin.uif.component.ButtonFactory;
import beldetia.marvin.uif.component.MenuFactory;
import beldetia.marvin.uif.controller.Factory;
import beldetia.marvin.uif.controller.StyledController;
import beldetia.marvin.uif.controller.TopLevelController;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.RegistryEvent;
import beldetia.marvin.uif.model.RegistryListener;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.module.support.ShortcutBinding;
import beldetia.marvin.uif.shortcut.ShortcutManager;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.bean.Model;
import beldetia.marvin.uif.util.listener.AbstractWeakListener;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class GUIModule extends Model {

  /**
   * Used only by newInstance to report reflective creation failures.
   */
  private static Logger logger = Logger.getLogger(GUIModule.class.getName());

  public static final String PROPERTY_SHOW_ICONS = "showIcons";

  public static final String PROPERTY_SHOW_MNEMONICS = "showMnemonics";

  public static final String PROPERTY_USE_LARGE_ICONS = "useLargeIcons";


  public static final String PROPERTY_CUSTOMIZED = "configurationLoaded";
  /**
   * Fired with null old and new values whenever the registry is replaced, so listeners must call
   * getGUIRegistry to see the new one.
   */
  public static final String PROPERTY_GUI_REGISTRY = "guiRegistry";

  private ButtonFactory buttonFactory;
  private MenuFactory menuFactory;
  /**
   * the configuration.
   */
  private ModuleConfiguration configuration;

  /**
   * Created in loadActions together with the action registry; stays null until actions are first
   * loaded.
   */
  private ShortcutBinding shortcutBinding;

  private ShortcutManager shortcutManager;

  /**
   * Built once on the first getActions or bindComponent call and never replaced afterwards.
   */
  private ActionRegistry actionRegistry;

  /**
   * Cached after the first build; disposeMenuBar sets it back to null so the next
   * getMenuBarController builds a fresh one.
   */
  private TopLevelController menuBarController;

  /**
   * Taken lazily from the configuration's active registry; null before the first request and again
   * after dispose.
   */
  private GUIRegistry guiRegistry;

  /**
   * Kept so that dispose can detach it from the configuration.
   */
  private PropertyChangeListener configurationListener;

  private PropertyChangeListener iconListener;

  /**
   * Attached to the current registry in registerHandlers and cleared again in unregisterHandlers,
   * together with iconListener.
   */
  private RegistryListener registryListener;

  /**
   * <p>Mapping between toolbar IDs and their controllers.</p>
   */
  private Map toolBarControllers;

  /**
   * Mapping between toolbar IDs and custom toolbars.
   */
  private Map customToolBars;

  /**
   * Passed to createActions only when actions are first loaded, so configurers added after that
   * point are never applied.
   */
  private List configurers;

  /**
   * Parent registry handed to createActions; setActionMap changes the ActionMap behind it.
   */
  private ActionMapAdapter actionMapAdapter =
      new ActionMapAdapter(new Category("cusom", "Custom"));

  /* gui settings */

  private boolean showIcons = GUIDefaults.getDefaultMenuIconVisible();

  private boolean showMnemonic = GUIDefaults.getDefaultMnemonicVisible();

  /**
   * Only stored and announced; existing toolbars are not touched here.
   */
  private boolean toolbarFloatable;

  /**
   * Set after any load attempt, even one that throws, because of the finally blocks; only
   * clearConfigurationLoaded resets it.
   */
  private boolean configurationLoaded;

  /**
   * Indicates whether large or small toolbar icons are used.
   */
  private boolean useLargeIcons = GUIDefaults.getDefaultUseLargeToolBarIcons();

  /**
   * The protected constructor prepares the collections first, then the configuration gets its
   * listener.
   */
  public GUIModule(ModuleConfiguration configuration) {
    this();
    setConfiguration(configuration);
  }

  /**
   * Subclasses using this constructor must call setConfiguration before anything else, since
   * almost every method dereferences configuration.
   */
  protected GUIModule() {
    configurers = Utils.newList();
    toolBarControllers = Utils.newMap(5);
    customToolBars = Utils.newMap(3);
    configurationLoaded = false;
    toolbarFloatable = true;
  }

  /**
   * Each call attaches a new ConfigurationHandler, which calls refreshActiveRegistry when the
   * configuration reports a change of active registry.
   */
  protected void setConfiguration(ModuleConfiguration configuration) {
    this.configuration = configuration;

    configurationListener = new ConfigurationHandler(this,
        configuration);
    configuration.addPropertyChangeListener(configurationListener);
  }

  public synchronized String getActive() {
    return configuration.getActive();
  }

  public synchronized void setActive(String active) {
    configuration.setActive(active);
  }

  /**
   * Only has an effect before actions are first loaded.
   */
  public synchronized void addConfigurer(Configurer configurer) {
    configurers.add(configurer);
  }

  private Configurer[] getConfigurers() {
    return (Configurer[]) configurers.toArray(new Configurer[configurers.size()]);
  }

  /**
   * Returns null when there is no registry or the registry has no menu bar; otherwise builds the
   * controller once and applies the current icon and mnemonic settings to it.
   */
  public synchronized TopLevelController getMenuBarController() {
    if (getGUIRegistry() == null) {
      return null;
    }

    if (menuBarController == null &&
        getGUIRegistry().getMenuBar() != null) {
      // getActions loads the action registry first if it does not exist yet.
      menuBarController = createFactory(getActions()).
          createMenuBar(getGUIRegistry().getMenuBar());
      menuBarController.setShowMenuIcons(isShowIcons());
      menuBarController.setShowMnemonic(isShowMnemonic());
    }
    return menuBarController;
  }

  public synchronized JMenuBar getMenuBar() {
    if (getMenuBarController() == null) {
      return null;
    }
    return (JMenuBar) getMenuBarController().getComponent();
  }

  /**
   * One controller per ID, built on demand and cached; an ID unknown to the registry yields null
   * and nothing is cached. The large-icon flag comes from the registry, not from the useLargeIcons
   * field.
   */
  public synchronized StyledController getToolBarController(String id) {
    if (getGUIRegistry() == null) {
      return null;
    }

    StyledController controller = (StyledController) toolBarControllers.get(id);
    if (controller == null && getGUIRegistry().getToolBar(id) != null) {
      ToolBarGroup toolBar = getGUIRegistry().getToolBar(id);
      controller = createFactory(getActions()).
          createToolBar(toolBar);
      controller.setUseLargeIcons(getGUIRegistry().getUseLargeIcons());
      toolBarControllers.put(id, controller);
    }
    return controller;
  }

  /**
   * The custom bar takes the place of the built one only for IDs that the registry also defines.
   */
  public synchronized void addCustomToolBar(String id, JToolBar bar) {
    customToolBars.put(id, bar);
  }

  /**
   * A controller is still built even when a custom bar is registered, and an ID the registry lacks
   * returns null even if a custom bar exists for it.
   */
  public synchronized JToolBar getToolBar(String id) {
    if (getToolBarController(id) == null) {
      return null;
    }

    if (customToolBars.containsKey(id)) {
      return (JToolBar) customToolBars.get(id);
    }

    return (JToolBar) getToolBarController(id).getComponent();
  }

  /**
   * Null when no registry is available.
   */
  public synchronized String[] getToolBarIDs() {
    if (getGUIRegistry() == null) {
      return null;
    } else {
      return getGUIRegistry().getToolBarIDs();
    }
  }

  /**
   * Uses an empty context.
   */
  public synchronized TopLevelController createPopupController(String id) {
    return createPopupController(id, SimpleContext.emptyContext());
  }

  /**
   * Not cached: each call builds a new controller over a ContextActionRegistry that combines the
   * module's actions with the given context, and returns null when there is no registry or no
   * popup with this ID.
   */
  public synchronized TopLevelController createPopupController(String id, Context context) {
    if (getGUIRegistry() == null) {
      return null;
    }

    ItemGroup popup = getGUIRegistry().getPopup(id);
    if (popup == null) {
      return null;
    }

    TopLevelController controller = createFactory(
        new ContextActionRegistry(getActions(), context)).createPopup(popup);

    controller.setShowMnemonic(showMnemonic);
    controller.setShowMenuIcons(showIcons);

    return controller;
  }

  /**
   * The optional button and menu factories are applied only when set, so setting them later
   * affects only controllers built afterwards.
   */
  protected Factory createFactory(ActionRegistry actionRegistry) {
    Factory factory = createFactory();
    factory.setRegistry(actionRegistry);
    if(buttonFactory != null) {
      factory.setButtonFactory(buttonFactory);
    }
    if(menuFactory != null) {
      factory.setMenuFactory(menuFactory);
    }
    return factory;
  }

  /**
   * Instantiates the class through its no-argument constructor; for any of the three checked
   * failures it logs a warning and returns null.
   */
  protected static final Object newInstance(String className) {
    try {
      Class clazz = Class.forName(className);
      return clazz.newInstance();
    } catch (ClassNotFoundException e) {
      logger.log(Level.WARNING, e.getMessage(), e);
    } catch (InstantiationException e) {
      logger.log(Level.WARNING, e.getMessage(), e);
    } catch (IllegalAccessException e) {
      logger.log(Level.WARNING, e.getMessage(), e);
    }
    return null;
  }

  /**
   * Overridable hook; the default loads the controller builder by class name.
   */
  protected Factory createFactory() {
    return (Factory) newInstance("beldetia.marvin.uif.controller.impl.ControllerBuilder");
  }

  public synchronized String[] getPopupIDs() {
    return getGUIRegistry().getPopupIDs();
  }

  /**
   * Shows the popup at the mouse position, relative to the event's source component; returns null
   * when no popup could be built.
   */
  public synchronized JPopupMenu showPopup(String id, Context context, MouseEvent e) {
    return displayPopup(createPopupController(id, context), e);
  }

  private JPopupMenu displayPopup(TopLevelController controller, MouseEvent e) {
    if (controller == null) {
      return null;
    }

    JPopupMenu menu = (JPopupMenu) controller.getComponent();
    menu.show(e.getComponent(), e.getX(), e.getY());
    return menu;
  }

  public synchronized JPopupMenu showPopup(String id, MouseEvent e) {
    return displayPopup(createPopupController(id), e);
  }

  /**
   * Loads the actions on first access, so callers always get the single registry built from the
   * configuration.
   */
  public synchronized final ActionRegistry getActions() {
    loadActions();
    return actionRegistry;
  }

  /**
   * Hook run once, right after the action registry and shortcut binding exist, while the module
   * lock is held by the calling method.
   */
  protected void actionsLoaded() {
  }

  /**
   * Order matters: ShortcutBinding needs the action registry, and actionsLoaded must see both
   * objects.
   */
  private void loadActions() {
    if (actionRegistry == null) {
      actionRegistry =
          configuration.createActions(actionMapAdapter, getConfigurers());
      shortcutBinding = new ShortcutBinding(getShortcutManager(), actionRegistry);
      actionsLoaded();
    }
  }

  /**
   * The same instance means nothing to do. A non-null old registry loses its handlers and all
   * controllers built from it. A new registry passes its large-icon flag on, then gets handlers.
   * The event fires even when the new value is null.
   */
  private void setGUIRegistry(GUIRegistry guiRegistry) {
    if (this.guiRegistry == guiRegistry) {
      return;
    }

    // unregisterHandlers calls getGUIRegistry, which cannot recurse here because the field is
    // still non-null.
    if (this.guiRegistry != null) {
      unregisterHandlers();
      clearToolBars();
    }

    this.guiRegistry = guiRegistry;

    if (this.guiRegistry != null) {

      setUseLargeIcons(this.guiRegistry.getUseLargeIcons());

      registerHandlers();
    }

    firePropertyChange(PROPERTY_GUI_REGISTRY, null, null);
  }

  /**
   * If the configuration has no active registry, this returns null and tries again on the next
   * call.
   */
  public final synchronized GUIRegistry getGUIRegistry() {
    if (guiRegistry == null) {
      setGUIRegistry(configuration.getActiveRegistry());
    }
    return guiRegistry;
  }

  public final synchronized ShortcutManager getShortcutManager() {
    if (shortcutManager == null) {
      shortcutManager = configuration.createShortcutManager();
    }
    return shortcutManager;
  }

  /**
   * loadActions guarantees that shortcutBinding exists before binding.
   */
  public synchronized void bindComponent(JComponent comp) {
    loadActions();
    shortcutBinding.bindComponent(comp);
  }

  /**
   * Expects actions to be loaded already, for example by bindComponent, because shortcutBinding is
   * created only then.
   */
  public synchronized void unbindComponent(JComponent comp) {
    shortcutBinding.unbindComponent(comp);
  }

  /**
   * Registering loads the action registry first if needed.
   */
  public synchronized void registerAction(String actionID, Action action) {
    getActions().register(actionID, action);
  }

  public synchronized void registerAction(String category, String actionID,
                                          Action action) {
    getActions().register(category, actionID, action);
  }

  public synchronized boolean isShowIcons() {
    return showIcons;
  }

  /**
   * Updates the menu bar and every cached toolbar controller; popups built later read the field in
   * createPopupController.
   */
  public synchronized void setShowIcons(boolean showIcons) {
    boolean old = isShowIcons();
    this.showIcons = showIcons;

    if (menuBarController != null) {
      menuBarController.setShowMenuIcons(showIcons);
    }

    for (StyledController controller :
        (Collection<StyledController>) toolBarControllers.values()) {
      controller.setShowMenuIcons(showIcons);
    }

    firePropertyChange(PROPERTY_SHOW_ICONS, old, isShowIcons());
  }

  public synchronized boolean isShowMnemonic() {
    return showMnemonic;
  }

  /**
   * Only the menu bar is updated here; cached toolbar controllers keep their setting.
   */
  public synchronized void setShowMnemonic(boolean showMnemonic) {
    boolean old = isShowMnemonic();
    this.showMnemonic = showMnemonic;

    if (menuBarController != null) {
      menuBarController.setShowMnemonic(showMnemonic);
    }

    firePropertyChange(PROPERTY_SHOW_MNEMONICS, old, isShowMnemonic());
  }

  public synchronized void setToolbarFloatable(boolean newValue) {
    boolean old = isToolbarFloatable();
    this.toolbarFloatable = newValue;
    firePropertyChange("toolbarFloatable", old,
        newValue);
  }

  public boolean isToolbarFloatable() {
    return toolbarFloatable;
  }

  /**
   * Writing the value back to the registry may raise the registry's event through IconHandler, and
   * the early return on an equal value ends that round trip.
   */
  public synchronized void setUseLargeIcons(boolean value) {
    if (useLargeIcons == value) {
      return;
    }

    boolean oldValue = useLargeIcons;
    useLargeIcons = value;

    // Reads the field, not getGUIRegistry, so no registry is loaded here; without one, only the
    // flag and the event change.
    if (guiRegistry != null) {
      guiRegistry.setUseLargeIcons(value);

      for (StyledController controller : (Collection<StyledController>) toolBarControllers.values()) {
        controller.setUseLargeIcons(value);
      }
    }

    firePropertyChange(PROPERTY_USE_LARGE_ICONS, oldValue, value);
  }

  public synchronized boolean getUseLargeIcons() {
    return useLargeIcons;
  }

  /**
   * The flag is set in finally, so a failed load still marks the configuration as loaded.
   */
  public synchronized void loadConfiguration(InputStream input) throws IOException {
    try {
      configuration.loadConfiguration(input);
    } finally {
      configurationLoaded = true;
    }
  }

  public synchronized void saveConfiguration(OutputStream output) throws IOException {
    configuration.saveConfiguration(output);
  }

  public synchronized void loadShortcutConfiguration(InputStream input) throws IOException {
    try {
      configuration.loadShortcutConfiguration(getShortcutManager(), input);
    } finally {
      configurationLoaded = true;
    }
  }

  public synchronized void saveShortcutConfiguration(OutputStream output) throws IOException {
    configuration.saveShortcutConfiguration(getShortcutManager(), output);
  }

  /**
   * Disposes controllers, releases shortcut bindings, detaches from the configuration, then clears
   * the registry and fires its event. A later getGUIRegistry call would fetch the active registry
   * again.
   */
  public synchronized void dispose() {
    clearToolBars();
    if (shortcutBinding != null) {
      shortcutBinding.release();
    }
    if (configurationListener != null) {
      configuration.removePropertyChangeListener(configurationListener);
      configurationListener = null;
    }
    setGUIRegistry((GUIRegistry) null);
  }

  /**
   * Refreshes the look and feel only of components already built; hasComponent keeps this from
   * creating new ones.
   */
  public synchronized void updateUI() {
    if (menuBarController != null && menuBarController.hasComponent()) {
      ((JMenuBar) menuBarController.getComponent()).updateUI();
    }

    for (StyledController controller : (Collection<StyledController>) toolBarControllers.values()) {
      if (controller.hasComponent()) {
        ((JToolBar) controller.getComponent()).updateUI();
      }
    }
  }

  public synchronized boolean isConfigurationLoaded() {
    return configurationLoaded;
  }

  public synchronized void clearConfigurationLoaded() {
    configurationLoaded = false;
  }

  public synchronized ModuleConfiguration getModuleConfiguration() {
    return configuration;
  }

  /**
   * True only when an active ID exists and the configuration holds defaults for that ID.
   */
  public boolean isResetConfigurationAllowed() {
    return getActive() != null &&
        configuration.getRegistryDefaults(getActive()) != null;
  }

  public synchronized void resetCurrentConfiguration() {
    if (getActive() != null) {
      resetConfiguration(getActive());
    }
  }

  public synchronized void resetConfiguration(String name) {
    configuration.resetRegistry(name);
  }

  public synchronized ButtonFactory getButtonFactory() {
    return buttonFactory;
  }

  public synchronized void setButtonFactory(ButtonFactory buttonFactory) {
    this.buttonFactory = buttonFactory;
  }

  public synchronized MenuFactory getMenuFactory() {
    return menuFactory;
  }

  public synchronized void setMenuFactory(MenuFactory menuFactory) {
    this.menuFactory = menuFactory;
  }

  /**
   * Both handlers are bound to this module and to the current registry.
   */
  private void registerHandlers() {
    if (getGUIRegistry() != null) {
      registryListener = new RegistryHandler(this, getGUIRegistry());
      iconListener = new IconHandler(this, getGUIRegistry());

      getGUIRegistry().addRegistryListener(registryListener);
      getGUIRegistry().addPropertyChangeListener(iconListener);
    }
  }

  /**
   * Checking registryListener makes a second call do nothing.
   */
  private void unregisterHandlers() {
    if (getGUIRegistry() != null && registryListener != null) {
      guiRegistry.removeRegistryListener(registryListener);
      guiRegistry.removePropertyChangeListener(iconListener);

      registryListener = null;
      iconListener = null;
    }
  }

  /**
   * Copies the IDs into an array first because disposeToolBar removes entries from the map. Custom
   * toolbars stay registered.
   */
  private void clearToolBars() {
    disposeMenuBar();

    String[] ids = (String[]) toolBarControllers.keySet().toArray(
        new String[toolBarControllers.keySet().size()]
    );
    for (int i = 0; i < ids.length; i++) {
      disposeToolBar(ids[i]);
    }

    toolBarControllers.clear();
  }

  /**
   * Also called by RegistryHandler on removal; a later request rebuilds the controller if the
   * registry still defines the ID.
   */
  private synchronized void disposeToolBar(String id) {
    StyledController controller = (StyledController) toolBarControllers.remove(id);
    if (controller != null) {
      controller.dispose();
    }
  }

  private synchronized void disposeMenuBar() {
    if (menuBarController != null) {
      menuBarController.dispose();
      menuBarController = null;
    }
  }

  /**
   * Goes through setGUIRegistry, so a different registry causes all current controllers to be
   * disposed.
   */
  private synchronized void refreshActiveRegistry() {
    setGUIRegistry(
        configuration.getActiveRegistry()
    );
  }

  public void setActionMap(ActionMap map) {
    actionMapAdapter.setActionMap(map);
  }

  /**
   * Copies the registry's large-icon flag into the module, reacting only to that one property.
   */
  private static class IconHandler extends WeakPropertyChangeListener {
    public IconHandler(GUIModule target, GUIRegistry source) {
      super(target, source);
    }

    protected void propertyChanged(Object target, Object source,
                                   PropertyChangeEvent e) {
      if (PROPERTY_USE_LARGE_ICONS.equals(e.getPropertyName())) {
        ((GUIModule) target).setUseLargeIcons(((GUIRegistry)source).getUseLargeIcons());
      }
    }
  }

  /**
   * Handles only removal events, since additions need no work while controllers are built lazily.
   * If getTarget returns null, the event is ignored.
   */
  private static class RegistryHandler extends AbstractWeakListener
      implements RegistryListener {

    public RegistryHandler(GUIModule target, GUIRegistry toolBars) {
      super(target, toolBars, RegistryListener.class);
    }

    public void toolBarAdded(RegistryEvent e) {
    }

    public void toolBarRemoved(RegistryEvent e) {
      GUIModule module = (GUIModule) getTarget();
      if (module != null) {
        module.disposeToolBar(e.getGroup().getID());
      }
    }

    public void menuBarAdded(RegistryEvent e) {
    }

    public void menuBarRemoved(RegistryEvent e) {
      GUIModule module = (GUIModule) getTarget();
      if (module != null) {
        module.disposeMenuBar();
      }
    }

    public void popupAdded(RegistryEvent e) {
    }

    public void popupRemoved(RegistryEvent e) {
    }
  }

  /**
   * Refreshes on PROPERTY_ACTIVE_REGISTRY or on a null property name, which JavaBeans uses to mean
   * that several properties may have changed.
   */
  private static class ConfigurationHandler extends
      WeakPropertyChangeListener {
    public ConfigurationHandler(GUIModule target, ModuleConfiguration source) {
      super(target, source);
    }

    protected void propertyChanged(Object target, Object source,
                                   PropertyChangeEvent evt) {

      if (evt.getPropertyName() == null ||
          evt.getPropertyName().equals(ModuleConfiguration.PROPERTY_ACTIVE_REGISTRY)) {
        ((GUIModule) target).refreshActiveRegistry();
      }
    }
  }
}
