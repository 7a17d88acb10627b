/*
 * Serves a single fixed registry and action set through the ModuleConfiguration interface. Queries
 * answer for that registry's id only. Loading, saving, listener and selection methods do nothing,
 * importConfiguration returns null, and export, add and re-add throw
 * UnsupportedOperationException.
 */
package beldetia.marvin.uif.builder;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.manager.ActionManager;
import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.Configurer;
import beldetia.marvin.uif.module.ModuleConfiguration;
import beldetia.marvin.uif.shortcut.ShortcutManager;

import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.io.OutputStream;

public class SimpleModuleConfiguration implements ModuleConfiguration {
	
	private GUIRegistry registry;
	
	private ActionSet actionSet;
	
	private ShortcutManager shortcutManager;
	
	public SimpleModuleConfiguration(GUIRegistry registry, ActionSet actionSet) {
		super();
		this.actionSet = actionSet;
		this.registry = registry;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
	}

	public ActionRegistry createActions(ActionRegistry backend, Configurer[] conf) {
		ActionManager am = new ActionManager(backend);
		actionSet.installActions(am, conf);
		return am;
	}

	public ShortcutManager createShortcutManager() {
		// Built once and cached, so every call returns the same manager, and shortcuts are
		// installed only once.
		if (shortcutManager == null) {
			shortcutManager = new ShortcutManager();
			actionSet.installShortcuts(shortcutManager);
		}
		return shortcutManager;
	}

	public void exportConfiguration(OutputStream out, String id, boolean binary) {
		throw new UnsupportedOperationException();
	}

	public String getActive() {
		return registry.getID();
	}
	
	public GUIRegistry getActiveRegistry() {
		return registry;
	}

	public GUIRegistry getRegistry(String id) {
		// The id matches by identity or equals, so a null id matches a registry whose id is null.
		if (id == registry.getID() || (id != null && id.equals(registry.getID()))) {
			return registry;
		}
		return null;
	}
	
	public GUIRegistry getRegistryDefaults(String id) {
		// The registry is also its own defaults, so there is no separate base to diff against.
		return getRegistry(id);
	}

	public String[] getRegistryIDs() {
		return new String[] {registry.getID()};
	}

	public String getRegistryName(String id) {
		GUIRegistry r = getRegistry(id);
		return r != null ? r.getDisplayName() : null;
	}

	public String importConfiguration(InputStream in, boolean binary) {
		return null;
	}

	public void loadConfiguration(InputStream in) {
	}

	public void loadShortcutConfiguration(ShortcutManager sm, InputStream in) {
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
	}

	public void removeRegistry(String id) {
	}

	public void resetRegistry(String id) {
	}

	public void saveConfiguration(OutputStream out) {
	}

	public void saveShortcutConfiguration(ShortcutManager sm, OutputStream out) {
	}

	/**
	 * Ignored; the active id is always the registry's id.
	 */
	public void setActive(String id) {
	}
	
	public void addRegistry(GUIRegistry registry, boolean unconfigured) {
		throw new UnsupportedOperationException();
	}

	public void reAddRegistry(GUIRegistry registry) {
		throw new UnsupportedOperationException();
	}

	public Object clone() {
		try {
			// Copies are shallow and share the registry, action set and cached shortcut manager;
			// null is returned if cloning is unsupported.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
