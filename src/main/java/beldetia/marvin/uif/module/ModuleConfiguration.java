/*
 * Declares the store behind a GUIModule: named GUI registries with their defaults, the active
 * registry, factories for action registries and shortcut managers, and stream-based save, load,
 * import and export. GUIModule rebuilds its controllers when this object reports
 * PROPERTY_ACTIVE_REGISTRY or a null property name.
 */
package beldetia.marvin.uif.module;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.shortcut.ShortcutManager;
import beldetia.marvin.uif.util.PublicCloneable;
import beldetia.marvin.uif.util.bean.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ModuleConfiguration
    extends Configurable, PublicCloneable, Observable {
  String DEFAULT_ID = "default";

  String PROPERTY_ACTIVE_REGISTRY = "activeRegistry";

  String PROPERTY_ACTIVE = "active";
  
  void addRegistry(GUIRegistry registry, boolean installAsDefault);
  
  void removeRegistry(String name);

  String[] getRegistryIDs();
  
  GUIRegistry getRegistryDefaults(String registryID);
  
  GUIRegistry getRegistry(String name);
  
  String getRegistryName(String name);
  
  void resetRegistry(String name);

  /**
   * GUIModule accepts a null result and treats it as having no registry.
   */
  GUIRegistry getActiveRegistry();

  String getActive();
  
  void setActive(String registryId);

  ShortcutManager createShortcutManager();

  void exportConfiguration(OutputStream output, String name, boolean withActions)
      throws IOException;

  String importConfiguration(InputStream input, boolean withActions)
      throws IOException;

  /**
   * GUIModule calls this once, passing its ActionMapAdapter as the parent and its configurers.
   */
  ActionRegistry createActions(ActionRegistry parent, 
      Configurer[] configurers);

  void saveShortcutConfiguration(ShortcutManager manager, OutputStream output)
      throws IOException;

  void loadShortcutConfiguration(ShortcutManager manager, InputStream input)
      throws IOException;
}
