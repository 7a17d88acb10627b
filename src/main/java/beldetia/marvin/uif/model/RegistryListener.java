package beldetia.marvin.uif.model;

import java.util.EventListener;

/**
 * Listens to the menu bar, toolbars and popups added to or removed from a
 * {@link GUIRegistry}.
 */
public interface RegistryListener extends EventListener {

    void toolBarAdded(RegistryEvent e);

    void toolBarRemoved(RegistryEvent e);

    void menuBarAdded(RegistryEvent e);

    void menuBarRemoved(RegistryEvent e);

    void popupAdded(RegistryEvent e);

    void popupRemoved(RegistryEvent e);
}
