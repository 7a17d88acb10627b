/*
 * Holds a module's GUI registries in four maps and builds and copies them only when they are first
 * asked for. Module definitions go into configurations. getRegistryDefaults builds base registries
 * from those configurations, and getRegistry clones a base into a working copy and applies any
 * pending customization to it. The stream, file and URL loaders must run before the first
 * ensureLoaded call, because that call creates the registry maps and ends the loading phase.
 * Saving and exporting write only what differs from the base, so a user's customization can be
 * stored, imported and re-applied.
 */
package beldetia.marvin.uif.builder;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.manager.ActionManager;
import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.builder.impl.action.Module;
import beldetia.marvin.uif.builder.impl.action.ShortcutsInfo;
import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.builder.impl.config.CustomizationInfo;
import beldetia.marvin.uif.builder.impl.config.RegistryComparator;
import beldetia.marvin.uif.builder.parser.ObjectParser;
import beldetia.marvin.uif.builder.parser.ObjectReader;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.Configurer;
import beldetia.marvin.uif.module.ModuleConfiguration;
import beldetia.marvin.uif.module.support.DefaultGUIRegistry;
import beldetia.marvin.uif.shortcut.ShortcutManager;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.bean.Model;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class DefaultModuleConfiguration extends Model implements ModuleConfiguration {

	/**
	 * Version written into the header of binary exports; on import, a matching header selects
	 * readExternal into a new DefaultGUIRegistry, and any other header falls back to readObject.
	 */
	private static final short MY_MAGIC_VERSION = 1;

	/**
	 * generateID appends a counter to this prefix, giving ids such as "custom-0".
	 */
	private static final String CUSTOM_ID_PREFIX = "custom-";
	
	/**
	 * Directory that relative include paths are resolved against; while it is null, relative
	 * includes are reported and left unloaded.
	 */
	private String basePath;
	/**
	 * Customizations not yet applied, keyed by registry id; loadRegistry applies an entry and
	 * removes it the first time that id is loaded.
	 */
	private Map<String, Configuration> pendingConfigurations;
	/**
	 * Working copies handed out by getRegistry; it stays null until ensureLoaded, and
	 * isInitialized tests exactly that.
	 */
	private LinkedHashMap<String, GUIRegistry> loadedRegistries;
	/**
	 * Base registries, either built on demand from configurations or added directly; they are
	 * compared with working copies to find the changes.
	 */
	private Map<String, GUIRegistry> registryDefaults;
	/**
	 * Definitions parsed from modules, in insertion order; when several modules give the same id,
	 * their definitions are merged into one entry.
	 */
	private Map<String, Configuration> configurations;
	private String activeId;
	private ActionSet actionSet;
	/**
	 * Taken from the last loaded module that names a default; ensureLoaded uses it only to choose
	 * the first active registry, while orDefaultId always falls back to the literal "default".
	 */
	private String defaultId;
	
	public DefaultModuleConfiguration() {
		initialize();
	}
	
	public DefaultModuleConfiguration(Module mod) {
		initialize();
		load(mod);
	}
	
	public DefaultModuleConfiguration(URL source) throws ConfigurationException {
		initialize();
		load(source);
	}
	
	public DefaultModuleConfiguration(InputStream in) throws ConfigurationException {
		initialize();
		load(in);
	}

	/**
	 * Leaves loadedRegistries and registryDefaults null, so the object still counts as
	 * uninitialized and the loaders stay usable.
	 */
	private void initialize() {
		configurations = new LinkedHashMap<String, Configuration>(3);
		actionSet = new ActionSet();
		pendingConfigurations = new HashMap<String, Configuration>(3);
	}

	/**
	 * Initializes {@link #loadedRegistries} and {@link #registryDefaults}. Called
	 * lazily (on demand).
	 */
	private synchronized void ensureLoaded() {
		
		if (isInitialized()) {
			return;
		}
		
		loadedRegistries = new LinkedHashMap<String, GUIRegistry>(3);
		
		registryDefaults = new LinkedHashMap<String, GUIRegistry>(3);
		
		// Both maps must exist before this point: hasRegistry reads them and calls ensureLoaded
		// again, which now returns at once because loadedRegistries is no longer null.
		if (activeId == null && hasRegistry(defaultRegistryId())) {
			activeId = defaultRegistryId();
		}
	}
	
	private String defaultRegistryId() {
		return defaultId != null ? defaultId : "default";
	}
	
	/**
	 * Expects a pending configuration for id; loadRegistry calls it only when the id has no
	 * defaults.
	 */
	private GUIRegistry buildPendingRegistry(String id) {
		return buildRegistry(id, getPendingConfiguration(id));
	}
	
	private GUIRegistry buildDefaultRegistry(String id) {
		return buildRegistry(id, findConfiguration(id));
	}
	
	/**
	 * With a parent, the registry starts as a clone of the parent's defaults, which
	 * getRegistryDefaults may build recursively first. For example, "custom-0" with parent
	 * "default" becomes a copy of default's base carrying id "custom-0" and parent id "default";
	 * without a parent it starts empty.
	 */
	private GUIRegistry buildRegistry(String id, Configuration pending) {
		try {
			GUIRegistry registry;
			
			if (pending.getParent() != null) {
				registry = (GUIRegistry) getRegistryDefaults(pending.getParent()).clone();
				registry.setParentID(pending.getParent());
				registry.setID(pending.getID());
			} else {
				registry = new DefaultGUIRegistry(id);
			}
			
			pending.configure(registry);
			
			return registry;
		} catch (Throwable t) {
			// rethrow throws t unchanged; writing it as "throw" tells the compiler this method
			// never returns normally here.
			throw rethrow(t);
		}
	}

	public void load(InputStream in) throws ConfigurationException {
		load(in, null);
	}
	
	public void load(InputStream in, ResourceBundle bundle) throws ConfigurationException {
		assertNotInitialized();
		
		try {
			BufferedInputStream bufin = new BufferedInputStream(in);
			// The parsed module is merged through load(Module), just as one passed in directly
			// would be.
			load((Module) ObjectParser.parse(bufin, bundle));
		} catch (Exception e) {
			throw new ConfigurationException(e);
		}
	}

	public void load(File file) throws ConfigurationException {
		assertNotInitialized();
		load(file, null);
	}

	public void load(File file, ResourceBundle bundle) throws ConfigurationException {
		assertNotInitialized();
		
		try {
			FileInputStream in = new FileInputStream(file);
			load(in, bundle);
		} catch (FileNotFoundException e) {
			throw new ConfigurationException(e);
		}
	}
	
	public void load(URL source) throws ConfigurationException {
		load(source, null);
	}

	public void load(URL source, ResourceBundle bundle) throws ConfigurationException {
		assertNotInitialized();
		
		try {
			InputStream in = source.openStream();
			load(in, bundle);
		} catch (IOException e) {
			throw new ConfigurationException(e);
		}
	}
	
	/**
	 * Merges a module: its actions are added to the shared action set, and each configuration is
	 * stored under its id, with a null id stored as "default". When the id already exists,
	 * findConfiguration first pulls in that entry's include file, so the included entries come
	 * before the new ones.
	 */
	public void load(Module module) {
		if (module.getActionSet() != null) {
			actionSet.add(module.getActionSet());
		}
		
		String[] ids = module.getConfigurationIDs();
		for (int i = 0; i < ids.length; i++) {
			String id = orDefaultId(ids[i]);
			
			Configuration found = findConfiguration(id);
			if (found != null) {
				found.add(module.getConfiguration(ids[i]));
			} else {
				configurations.put(id, module.getConfiguration(ids[i]));
			}
		}
		
		if (module.getDefaultConfigurationID() != null) {
			defaultId = module.getDefaultConfigurationID();
		}
	}

	private Configuration getPendingConfiguration(String id) {
		return pendingConfigurations.get(id);
	}

	private Configuration findConfiguration(String id) {
		return resolveConfiguration(id, true);
	}
	
	/**
	 * With load true, an entry that has an include path but no entries yet is filled from the
	 * included resource. basePath "gui" and include "menus.xml" give "/gui/menus.xml", while
	 * "/x/menus.xml" stays as "/x/menus.xml". Once the included entries are added, hasEntries is
	 * true and later calls skip the load, provided the included file was not empty.
	 */
	private Configuration resolveConfiguration(String id, boolean load) {
		Configuration config = configurations.get(id);

		if (config == null) {
			return config;
		}
		
		if (config.getIncludePath() != null && !config.hasEntries() && load) {
			String cfgpath = config.getIncludePath();
			
			String path;
			
			if (cfgpath.startsWith("/")) {
				path = cfgpath.substring(1);
			} else {
				if (basePath == null) {
					System.err.println("Cannot resolve relative resource id " + cfgpath); //$NON-NLS-1$
					return config;
				}
				path = basePath + "/" + cfgpath; //$NON-NLS-1$
			}
			
			try {
				Configuration incfg;
				path = "/" + path; //$NON-NLS-1$ 
				incfg = ConfigurationRegistry.getInstance().loadConfiguration(getClass(), path);
				
				config.add(incfg);
				
			} catch (ConfigurationException ex) {
				System.err.println("Failed to load configuration from " + path); //$NON-NLS-1$
				// A failed include is printed and then rethrown unchecked, so callers such as
				// getRegistryDefaults see it as a runtime error.
				throw new RuntimeException(ex);
			}
		}
		
		return config;
	}

	/**
	 * Applies saved customizations. Configurations for registries that already have a working copy
	 * are applied to it at once; the rest wait in pendingConfigurations until getRegistry loads
	 * them. The active id from the file is set last, and the stream is closed whether the load
	 * succeeds or fails.
	 */
	public void loadConfiguration(InputStream in) throws IOException {
		try {
			ensureLoaded();
			
			CustomizationInfo info = (CustomizationInfo) ObjectParser.parse(in, null);
			
			for (Configuration config : info.getConfigurations()) {
				if (isLoadedRegistry(config.getID())) {
					config.configure(getRegistry(config.getID()));
				} else {
					pendingConfigurations.put(config.getID(), config);
				}
			}
			
			setActive(info.getActive());
			
		} catch (Exception e) {
			IOException ioe = new IOException("Configuration loading failed!"); //$NON-NLS-1$
			ioe.initCause(e);
			throw ioe;
		} finally {
			Utils.close(in);
		}
	}
	
	public void saveConfiguration(OutputStream out) throws IOException {
		CustomizationInfo info = new CustomizationInfo();
		
		// getActive runs ensureLoaded before getExportableConfiguration reads loadedRegistries; a
		// null active id is saved as "default".
		info.setActive(orDefaultId(getActive()));
		
		for (String id : getRegistryIDs()) {
			// Registries that were never loaded and have nothing pending give null and are left
			// out, so only customized registries are saved.
			Configuration config = getExportableConfiguration(id);
			
			if (config != null) {
				info.addConfiguration(config);
			}
		}
		
		try {
			ObjectReader.write(info, out);
		} catch (Exception e) {
			IOException ioe = new IOException("Configuration writing failed!"); //$NON-NLS-1$
			ioe.initCause(e);
			throw ioe;
		} finally {
			Utils.close(out);
		}
	}
	
	/**
	 * @return the pending configuration, or the differences of a loaded registry
	 *         from its base registry, or null if neither exists
	 */
	private Configuration getExportableConfiguration(String id) {
		// A pending configuration takes precedence: it already holds the full customization and
		// has no working copy yet to compare.
		if (pendingConfigurations.containsKey(id)) {
			return pendingConfigurations.get(id);
		}
		if (loadedRegistries.containsKey(id)) {
			return new RegistryComparator(findBaseRegistry(id), getRegistry(id)).compare();
		}
		return null;
	}

	/**
	 * binary true writes the registry itself through Java serialization, while false writes an XML
	 * customization holding the differences from the base.
	 */
	public void exportConfiguration(OutputStream out, String id, boolean binary) throws IOException {
		ensureLoaded();
		
		if (!hasRegistry(id)) {
			throw new IllegalArgumentException("Invalid registry id: " + id + "."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if (binary) {
			writeRegistry(out, id);
		} else {
			writeConfiguration(out, id);
		}
	}
	
	private void writeRegistry(OutputStream out, String id) throws IOException {
		ObjectOutputStream oos = null;
		
		try {
			oos = new ObjectOutputStream(new Utils.VersionedOutputStream(out, MY_MAGIC_VERSION)); 
			
			// getRegistry loads the working copy first if it is missing, so the export always
			// reflects the applied customizations.
			getRegistry(id).writeExternal(oos);
		} finally {
			Utils.close(oos);
		}
	}

	private void writeConfiguration(OutputStream out, String id) throws IOException {
		try {
			CustomizationInfo info = new CustomizationInfo(id);
			
			Configuration config = getExportableConfiguration(id);
			if (config == null) {
				// A registry that is neither pending nor loaded is loaded here, and after that the
				// second lookup returns its differences from the base.
				getRegistry(id);
				config = getExportableConfiguration(id);
			}
			// The display name travels with the export, so importConfigurationStream can keep it
			// or make it unique.
			config.setDisplayName(getRegistryName(id));
			
			info.addConfiguration(config);
			
			ObjectReader.write(info, out);
		} catch (TransformerException e) {
			IOException ioe = new IOException("Configuration export failed!"); //$NON-NLS-1$
			ioe.initCause(e);
			throw ioe;
		} finally {
			Utils.close(out);
		}
	}

	/**
	 * Returns the id assigned to the imported registry, or null when a text import names neither a
	 * parent nor an existing registry.
	 */
	public String importConfiguration(InputStream in, boolean binary) throws IOException {
		ensureLoaded();
		
		if (binary) {
			return importRegistryStream(in);
		} else { 
			return importConfigurationStream(in);
		}
	}
	
	private String importRegistryStream(InputStream in) throws IOException {
		Utils.VersionedInputStream vin = new Utils.VersionedInputStream(in);
		
		GUIRegistry reg = null;
		
		if (vin.getVersion() == MY_MAGIC_VERSION ) {
			reg = new DefaultGUIRegistry();
		}
		
		// Class resolution rejects any name outside the beldetia.marvin.uif package tree with
		// InvalidClassException, so readObject can only create this library's types.
		ObjectInputStream ois = new ObjectInputStream(vin) {
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!desc.getName().startsWith("beldetia.marvin.uif.")) { //$NON-NLS-1$
					throw new InvalidClassException(desc.getName(), "Class is not allowed in a GUI registry"); //$NON-NLS-1$
				}
				return super.resolveClass(desc);
			}
		};
		
		try {
			if (reg != null) {
				reg.readExternal(ois);
			} else {
				reg = (GUIRegistry) ois.readObject();
			}
		} catch (ClassNotFoundException e) {
			IOException ioe = new IOException("Configuration import failed!\n" + e.getMessage()); //$NON-NLS-1$
			ioe.initCause(e);
			throw ioe;
		} finally {
			Utils.close(ois);
			Utils.close(vin);
		}
		
		// The imported registry always gets a new id. An unknown parent id is replaced by
		// "default", so findBaseRegistry later still reaches a registry that has defaults.
		String id = generateID();
		
		if (!hasRegistry(reg.getParentID())) {
			reg.setParentID("default"); //$NON-NLS-1$
		}
		
		reg.setID(id);
		
		if (getDisplayNames().contains(reg.getDisplayName())) {
			reg.setDisplayName(uniqueName(reg.getDisplayName()));
		}
		
		// It is stored as a working copy without defaults, so its exportable configuration is the
		// difference from its nearest ancestor that has defaults.
		addRegistry(reg, false);
		
		return id;
	}

	private String importConfigurationStream(InputStream in) throws IOException {
		try {
			CustomizationInfo cinfo = (CustomizationInfo) ObjectParser.parse(in, null);
			
			// Only the first configuration in the document is imported.
			Configuration config = cinfo.getConfigurations()[0];
			
			String id = generateID();
			
			// An export of a built-in registry carries no parent, so its own id becomes the
			// parent. Exported "default" therefore returns as, say, "custom-0" whose parent is
			// "default".
			if (config.getParent() == null) {
				if (hasRegistry(config.getID())) {
					config.setParent(config.getID());
				} else {
					return null;
				}
			}
		
			config.setID(id);
			
			if (getDisplayNames().contains(config.getDisplayName())) {
				config.setDisplayName(uniqueName(config.getDisplayName()));
			}
			
			// Kept pending; the first getRegistry builds it through buildPendingRegistry on top of
			// the parent's defaults.
			pendingConfigurations.put(id, config);
			
			return id;
		} catch (SAXException se) {
			IOException ioe = new IOException("Configuration import failed!\n" + se.getMessage()); //$NON-NLS-1$
			ioe.initCause(se);
			throw ioe;
		} finally {
			Utils.close(in);
		}
	}

	/**
	 * Walks up the parent ids until it reaches a registry with defaults. For example, custom-1
	 * whose parent is custom-0, whose parent is "default", resolves to default's base.
	 */
	private GUIRegistry findBaseRegistry(String id) {
		GUIRegistry defaults = getRegistryDefaults(id);
		
		if (defaults != null) {
			return defaults;
		}
		
		return findBaseRegistry(getRegistry(id).getParentID());
	}

	public ActionRegistry createActions(ActionRegistry registry, Configurer[] configurers) {
		// The returned manager wraps the given registry; the action set installs its actions into
		// it and may call the supplied configurers.
		ActionManager am = new ActionManager(registry);
		actionSet.installActions(am, configurers);
		return am;
	}

	public ShortcutManager createShortcutManager() {
		ShortcutManager sm = new ShortcutManager();
		actionSet.installShortcuts(sm);	
		return sm;
	}

	private void assertNotInitialized() {
		if (isInitialized()) {
			throw new IllegalStateException(
					"Cannot load GUI definitions after initialization is done!"); //$NON-NLS-1$
		}
	}

	private boolean isInitialized() {
		return loadedRegistries != null;
	}

	/**
	 * Parsing happens before clear, so a malformed file throws and leaves the manager's current
	 * shortcuts untouched; a valid file replaces every shortcut.
	 */
	public void loadShortcutConfiguration(ShortcutManager sm, InputStream in) throws IOException {
		try {
			ensureLoaded();
			
			ShortcutsInfo info = (ShortcutsInfo) ObjectParser.parse(new BufferedInputStream(in), null);
			
			sm.clear();
			
			info.installShortcuts(sm);
			
		} catch (SAXException e) {
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		} finally {
			try {
				in.close();
			} catch (IOException ignored) { }
		}
	}

	public void saveShortcutConfiguration(ShortcutManager sm, OutputStream out) throws IOException {
		// Captures the manager's current shortcuts so they can be written out as XML.
		ShortcutsInfo info = new ShortcutsInfo(sm);
		
		try {
			ObjectReader.write(info, out);
		} catch (TransformerException e) {
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		} finally {
			try {
				out.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void addRegistryDefaults(GUIRegistry registry) {
		ensureLoaded();
		
		// A null id is stored as "default"; an existing base with the same id is replaced without
		// any check.
		String id = orDefaultId(registry.getID());
		registryDefaults.put(id, registry);
	}
	
	private String orDefaultId(String id) {
		return id != null ? id : "default"; //$NON-NLS-1$
	}

	@Override
	public GUIRegistry getRegistry(String id) {
		ensureLoaded();
		String actid = orDefaultId(id);
		
		// Existence is checked with the id as given, while the lookup and the loading use the id
		// mapped through orDefaultId.
		if (!hasRegistry(id)) {
			return null;
		}
		
		GUIRegistry reg = loadedRegistries.get(actid);
		if (reg == null) {
			reg = loadRegistry(actid, true);
		}
		
		return reg;
	}

	/**
	 * Creates a fresh copy of the defaults of the registry, optionally applying
	 * its pending configuration, and stores it as the loaded registry.
	 */
	private GUIRegistry loadRegistry(String actid, boolean apply) {
		try {
			GUIRegistry defaults = getRegistryDefaults(actid);
			if (defaults == null) {
	            // Without defaults, the pending configuration is itself the definition. It is
	            // built into a registry and removed, so the step below cannot apply it a second
	            // time. That built registry is used here only and is not stored in
	            // registryDefaults.
	            defaults = buildPendingRegistry(actid);
	            pendingConfigurations.remove(actid);
			}
			
			GUIRegistry copy = (GUIRegistry) defaults.clone();
			
			Configuration pending = getPendingConfiguration(actid);
			// With apply false, as resetRegistry passes, any pending configuration stays in place
			// for later.
			if (pending != null && apply) {
				pending.configure(copy);
				pendingConfigurations.remove(actid);
			}
			
			loadedRegistries.put(actid, copy);
			
			return copy;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public GUIRegistry copyRegistry(String id) {
		// The copy is a clone of the source's current working copy, stored under a new custom id
		// with the source as its parent.
		String nid = generateID();
		return cloneRegistry(id, nid);
	}

	public String generateID() {
		// Returns the lowest free number, so ids freed by removeRegistry are reused. If custom-0
		// and custom-2 exist, the result is custom-1.
		int count = 0;
		while (hasRegistry(CUSTOM_ID_PREFIX + count)) {
			count++;
		}
		return CUSTOM_ID_PREFIX + count;
	}

	private String uniqueName(String base) {
		Set<String> names = getDisplayNames();
		// Numbering starts at 2: if "Office" and "Office (2)" are taken, the result is "Office
		// (3)".
		int count = 2;
		String name;
		while (names.contains(name = base + " (" + count + ")")) { //$NON-NLS-1$ //$NON-NLS-2$
			count++;
		}
		return name;
	}

	private Set<String> getDisplayNames() {
		String[] ids = getRegistryIDs();
		Set<String> names = new HashSet<String>(ids.length);
		for (String id : ids) {
			// Names come from getRegistryName, so an id without a name adds null to the set.
			names.add(getRegistryName(id));
		}
		return names;
	}

	private GUIRegistry cloneRegistry(String source, String id) {
		try {
			GUIRegistry reg = (GUIRegistry) getRegistry(source).clone();
			reg.setID(id);
			reg.setParentID(source);
			loadedRegistries.put(id, reg);
			return reg;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	public GUIRegistry getRegistryDefaults(String id) {
		ensureLoaded();
		
		// Defaults are built once from the module configuration and then cached. Ids known only as
		// working copies or pending entries return null.
		GUIRegistry reg = registryDefaults.get(id);
		
		if (reg == null && configurations.containsKey(id)) {
            reg = buildDefaultRegistry(id);
            registryDefaults.put(id, reg);
		}
		
		return reg;
	}

	@Override
	public String[] getRegistryIDs() {
		ensureLoaded();
		
		// Configuration ids come first, then defaults, working copies and pending ids; an id
		// present in several maps is listed once.
		Set<String> ids = new LinkedHashSet<String>(configurations.keySet());
		ids.addAll(registryDefaults.keySet());
		ids.addAll(loadedRegistries.keySet());
		ids.addAll(pendingConfigurations.keySet());
		return ids.toArray(new String[ids.size()]);
	}


	@Override
	public void removeRegistry(String id) {
		ensureLoaded();
		
		// The id is removed from all four maps, including the module definition, so a later
		// getRegistryDefaults cannot rebuild it.
		registryDefaults.remove(id);
		configurations.remove(id);
		pendingConfigurations.remove(id);
		loadedRegistries.remove(id);
		
		// Removing the active registry clears the active id and fires the change events; a null id
		// is compared as "default".
		if (orDefaultId(id).equals(getActive())) {
			setActive(null);
		}
	}

	@Override
	public String getActive() {
		ensureLoaded();
		
		return activeId;
	}

	@Override
	public GUIRegistry getActiveRegistry() {
		ensureLoaded();
		
		if (getActive() == null) {
			return null;
		}
		
		return getRegistry(orDefaultId(getActive()));
	}

	@Override
	public void setActive(String id) {
		// Does nothing when the id is unchanged, including when both ids are null, so no events
		// fire in that case.
		if (id == getActive() || (id != null && id.equals(getActive()))) {
			return;
		}
		
		String oldv = getActive();
		activeId = id;
		firePropertyChange("active", oldv, getActive()); //$NON-NLS-1$
		// Sent with null values as a signal that listeners should fetch the active registry again.
		firePropertyChange("activeRegistry", null, null); //$NON-NLS-1$
	}

	@Override
	public void resetRegistry(String id) {
		ensureLoaded();
		String actid = orDefaultId(id);
		// only registries that have defaults and are already loaded can be reset
		if (getRegistryDefaults(actid) == null || !loadedRegistries.containsKey(actid)) {
			return;
		}
		
		// Replaces the working copy with a fresh clone of the defaults, which discards every
		// customization made to it.
		loadRegistry(actid, false);
		
		if (actid.equals(getActive())) {
			firePropertyChange("activeRegistry", null, null); //$NON-NLS-1$
		}
	}

	@Override
	public void reAddRegistry(GUIRegistry registry) {
		ensureLoaded();

		if (!hasRegistry(registry.getID())) {
			throw new IllegalArgumentException("You can only re-add a registry that is already added."); //$NON-NLS-1$
		}
		
		// Clearing the active id and then setting it again makes listeners see a change even when
		// this registry was already active.
		setActive(null);
		
		pendingConfigurations.remove(registry.getID());
		// For an id with defaults, the passed registry becomes the new base and the working copy
		// is dropped, so the next getRegistry clones it. An id known only as a working copy is
		// replaced directly; for any other id only the pending entry is removed.
		if (registryDefaults.containsKey(registry.getID())) {
			loadedRegistries.remove(registry.getID());
			registryDefaults.put(registry.getID(), registry);
		} else if (loadedRegistries.containsKey(registry.getID())) {
			loadedRegistries.put(registry.getID(), registry);
		}
		
		setActive(registry.getID());
	}

    @Override
	public Object clone() {
		// Each map is copied into a new map of its own, but the registries and configurations
		// inside them are the same objects as in the original.
		DefaultModuleConfiguration clone = (DefaultModuleConfiguration) super.clone();
		
		clone.actionSet = new ActionSet();
		clone.actionSet.add(actionSet);
		
		if (clone.loadedRegistries != null) {
			clone.loadedRegistries = new LinkedHashMap<String, GUIRegistry>(loadedRegistries);
		}
		
		if (registryDefaults != null) {
			clone.registryDefaults = new LinkedHashMap<String, GUIRegistry>(registryDefaults);
		}
	
		if (pendingConfigurations != null) {
			clone.pendingConfigurations = new HashMap<String, Configuration>(pendingConfigurations);
		}
		
		clone.configurations = new LinkedHashMap<String, Configuration>(configurations);
		
		return clone;
	}

	public boolean hasRegistry(String id) {
		ensureLoaded();
		
		// An id counts as present when any of the four maps knows it, whether or not it has been
		// built yet.
		return registryDefaults.containsKey(id) 
				|| loadedRegistries.containsKey(id) 
				|| configurations.containsKey(id) 
				|| pendingConfigurations.containsKey(id);
	}
	
	private boolean isLoadedRegistry(String id) {
		return loadedRegistries.containsKey(id);
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.uif.module.ModuleConfiguration#getRegistryName(java.lang.String)
	 */
	@Override
	public String getRegistryName(String id) {
		ensureLoaded();
		
		if (!hasRegistry(id)) {
			return null;
		}
		
		// Sources are checked in this order: working copy, defaults, pending configuration with a
		// non-null name, and finally the module configuration. The last step reads without loading
		// includes.
		if (loadedRegistries.containsKey(id)) {
			return getRegistry(id).getDisplayName();
		}
		if (registryDefaults.containsKey(id)) {
			return getRegistryDefaults(id).getDisplayName();
		}
		if (pendingConfigurations.containsKey(id) && getPendingConfiguration(id).getDisplayName() != null) {
			return getPendingConfiguration(id).getDisplayName();
		}
		if (resolveConfiguration(id, false) != null) {
			return resolveConfiguration(id, false).getDisplayName();
		}

		return null;
	}

	@Override
	public void addRegistry(GUIRegistry registry, boolean unconfigured)
			throws IllegalArgumentException {
		ensureLoaded();

		if (hasRegistry(registry.getID())) {
			throw new IllegalArgumentException("Registry with id " + registry.getID() //$NON-NLS-1$
					+ " is already exists"); //$NON-NLS-1$
		}
		
		// true stores the registry as defaults, which getRegistry then clones on demand; false
		// stores it directly as the working copy, with no base of its own.
		if (unconfigured) {
			addRegistryDefaults(registry);
		} else {
			loadedRegistries.put(orDefaultId(registry.getID()), registry);
		}
	}

	public void setPath(String path) {
		// Only relative include paths resolved after this call use the new path.
		this.basePath = path;
	}

	/**
	 * Rethrows the given throwable as is, without declaring or wrapping it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, and callers infer T as RuntimeException, so any
		// Throwable, checked ones included, leaves unwrapped without a throws clause.
		throw (T) thrown;
	}
}
