package beldetia.marvin.uif.action.manager;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.Category;
import beldetia.marvin.uif.action.PropertiesConfigurer;
import beldetia.marvin.uif.action.RegistryEvent;
import beldetia.marvin.uif.action.RegistryListener;
import beldetia.marvin.uif.action.support.ActionAdapter;
import beldetia.marvin.uif.action.support.BundleBasedConfigurer;
import beldetia.marvin.uif.action.support.DelegatingProperties;
import beldetia.marvin.uif.action.support.WeakRegistryListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.event.EventListenerList;

/**
 * An {@link ActionRegistry ActionRegistry} implementation.
 *
 * <h2>Inheriting actions from parent registry</h2>
 * You can create an <code>ActionManager</code> that inherits from another
 * action registry (called <code>parent</code>). Actions in the
 * <code>parent</code> will be accessible from this action registry. An action
 * registered locally with the same ID as a parent action takes precedence
 * over the parent action.
 *
 * <h2>Action initialization support</h2>
 *
 * You can register an {@link ActionStub ActionStub} instead of the actual
 * <code>Action</code> implementation using the
 * {@link #register(String,String,Action) register} method. The actual action
 * instances are only created when they are accessed through the
 * {@link #getAction(String) getAction} method.
 *
 * <h2>Instantiating Enumerated Actions</h2>
 *
 * The {@link EnumeratedAction EnumeratedAction} interface can be implemented by an <code>Action</code>
 * to support instantiating by an index from a set of values. It is used together with the
 * {@link DefaultActionStub#DefaultActionStub(String, int, String) DefaultActionStub(String, int, String)} constructor,
 * and the {@link DefaultActionStub#init(javax.swing.Action) init} method.
 *
 * <p>
 * Enumerated actions in the sense of the <tt>EnumeratedAction2</tt> interface are initialized by the
 * {@link EnumeratedAction2#setValue(Enum) setValue} method, with the enum constant whose name matches
 * the value given to the stub.
 * </p>
 *
 * <h2>Support for custom property configuration</h2>
 *
 * {@link ActionRegistry#addConfigurer(PropertiesConfigurer) Property configurers} can be added
 * to an <code>ActionManager</code> to support configuring the output properties of registered
 * actions, for a given, custom, type parameter.
 *
 * @see Action
 * @see ActionStub
 * @see ActionProperties
 */
public class ActionManager implements ActionRegistry, RegistryListener {
    /**
     * Maps an action ID to the stub that still has to be instantiated. An entry stays here only
     * until getAction or getActionIDs creates the real instance.
     */
    private final Map stubs;
    /**
     * Maps an action ID to its Entry, for both plain actions and pending stubs. An ID is local to
     * this registry exactly when it has an entry here.
     */
    private final Map entries;
    /**
     * Reverse lookup from action instance to ID. Stubs are never put here, so getID finds a
     * stubbed action only after it has been instantiated.
     */
    private final Map idsByAction;

    /** Local category store. */
    private final Map categories;
    private ActionRegistry parent;
    private EventListenerList listenerList;
    private List configurers;

    //==========================================================================
    //= Constructors
    //==========================================================================

    /**
     * Creates a new ActionManager instance without a parent registry.
     */
    public ActionManager() {
        this(null);
    }

    /**
     * Creates a new ActionManager instance with the given parent registry.
     * Actions of the parent are accessible from this registry. See
     * {@link ActionManager class documentation}.
     *
     * @param parent a registry to use as a parent (may be null)
     */
    public ActionManager(final ActionRegistry parent) {
        // Parent events reach this registry through a weak listener. actionRegistered and
        // actionRemoved pass them on only for IDs that are not shadowed locally.
        this.parent = parent;
        if (parent != null) {
            parent.addRegistryListener(
                    new WeakRegistryListener(this, parent));
        }

        // Each single map call is synchronized on its own map. A sequence of calls is not locked
        // as a whole.
        this.entries = Collections.synchronizedMap(new HashMap());
        this.stubs = Collections.synchronizedMap(new HashMap());
        this.idsByAction = Collections.synchronizedMap(new HashMap());
        // A LinkedHashMap keeps categories in registration order, which getCategoryIDs returns
        // after the parent's IDs.
        this.categories = Collections.synchronizedMap(new LinkedHashMap());

        listenerList = new EventListenerList();
        configurers = new ArrayList();
    }

    //==========================================================================
    //= Action configuration
    //==========================================================================

    /**
     * Specifies the resource bundle to use for localized action configurations.
     *
     * @param       aResourceBundle the new resource bundle or null
     * @see ActionProperties
     */
    public void setResourceBundle(final ResourceBundle aResourceBundle) {
        // Each call adds one more configurer. Bundles set earlier stay registered and run before
        // this one.
        addConfigurer(new BundleBasedConfigurer(aResourceBundle));
    }

    //==========================================================================
    //= Support for custom property configurers
    //==========================================================================

    /**
     * Adds a properties configurer that will be used to configure the properties
     * of registered actions.
     *
     * @param       aConfigurer the new configurer
     */
    @Override
    public void addConfigurer(final PropertiesConfigurer aConfigurer) {
        // Entries that are already initialized get the new configurer applied right away. Later
        // entries receive it through configureProperties once it has been added to the list below.
        applyConfigurerToEntries(aConfigurer);
        configurers.add(aConfigurer);
    }

    /**
     * Returns the array of configurers that have been added to this registry.
     * This does not include inherited configurers (configurers possibly added to
     * the parent registry).
     *
     * @return              an array of configurers (never null)
     */
    public PropertiesConfigurer[] getConfigurers() {
        // Returns a new array, so changing it does not change the registered configurers.
        return (PropertiesConfigurer[])
               configurers.toArray(new PropertiesConfigurer[configurers.size()]);
    }

    //==========================================================================
    //= Event handling
    //==========================================================================

    /**
     * Adds an initialization listener.
     *
     * @param       aListener a listener
     */
    public void addInitializationListener(final InitializationListener aListener) {
        listenerList.add(InitializationListener.class, aListener);
    }

    /**
     * Removes an initialization listener.
     *
     * @param       aListener a listener
     */
    public void removeInitializationListener(final InitializationListener aListener) {
        listenerList.remove(InitializationListener.class, aListener);
    }

    /**
     * Adds a registry listener.
     *
     * @param       aListener a listener
     */
    @Override
    public void addRegistryListener(final RegistryListener aListener) {
        listenerList.add(RegistryListener.class, aListener);
    }

    /**
     * Removes a registry listener.
     *
     * @param       aListener a listener
     */
    @Override
    public void removeRegistryListener(final RegistryListener aListener) {
        listenerList.remove(RegistryListener.class, aListener);
    }

    /**
     * Returns the parent registry.
     *
     * @return      the parent registry, or null if there is none
     */
    public final ActionRegistry getParent() {
        return parent;
    }

    //==========================================================================
    //= Internal stuff
    //==========================================================================

    protected void actionInitializationDone(final String aID) {
        // The listener list holds (class, listener) pairs. Walking it backwards by 2 notifies the
        // most recently added listener first. The event is created only if at least one matching
        // listener exists.
        InitializationEvent event = null;
        Object[]            l     = listenerList.getListenerList();
        for (int i = l.length-2; i >= 0; i -= 2) {
            if (l[i]==InitializationListener.class ) {
                if (event == null)
                    event = new InitializationEvent(this, aID);

                ((InitializationListener)l[i+1]).actionInitialized(event);
            }
        }
    }

    private void fireRegistryEvent(final String aActionID,
                                   final boolean anAdd) {

        RegistryEvent event = null;
        Object[]      l     = listenerList.getListenerList();
        for (int i = l.length-2; i >= 0; i -= 2) {
            if (l[i]==RegistryListener.class) {
                if (event == null) {
                    event = new RegistryEvent(this, aActionID);
                }
                if (anAdd) {
                    ((RegistryListener)l[i+1]).actionRegistered(event);
                } else {
                    ((RegistryListener)l[i+1]).actionRemoved(event);
                }
            }
        }
    }

    protected void fireActionRegistered(final String actionID) {
        fireRegistryEvent(actionID, true);
    }

    protected void fireActionRemoved(final String actionID) {
        fireRegistryEvent(actionID, false);
    }

    //==========================================================================
    //= Action Registration
    //==========================================================================

    /**
     * Registers an <code>Action</code> or <code>ActionStub</code> object
     * without a category.
     * The specified ID is used both for
     * referring to this instance in the registry (see API) and as the
     * value of the Action.ACTION_COMMAND_KEY property of the registered
     * action, unless that property is already set.
     * See
     * {@link beldetia.marvin.uif.action.support}.{@link beldetia.marvin.uif.action.support.ActionAdapter ActionAdapter}
     *
     * @param       id an ID for the action
     * @param       action the action or action stub to register
     * @see         Action
     */
    @Override
    public void register(final String id,
                         final Action action) {
        register(id, null, action);
    }

    /**
     * Registers an <code>Action</code> or <code>ActionStub</code> object
     * with the given category.
     * The specified ID is used both for
     * referring to this instance in the registry (see API) and as the
     * value of the Action.ACTION_COMMAND_KEY property of the registered
     * action, unless that property is already set.
     * See
     * {@link beldetia.marvin.uif.action.support}.{@link beldetia.marvin.uif.action.support.ActionAdapter ActionAdapter}
     *
     * @param       anID an ID for the action
     * @param       categoryID the ID of the category of the action (may be null)
     * @param       anInstance the action or action stub to register
     * @see         Action
     */
    @Override
    public void register(final String anID,
                         final String categoryID,
                         final Action anInstance) {
        if (anID == null) throw new NullPointerException(
                "Action id cannot be null!");
        if (anInstance == null) throw new NullPointerException(
                "Action cannot be null!");
        // An action instance may have only one ID, and the parent counts as well. Registering the
        // same instance again throws, even under the same ID.
        if (getID(anInstance) != null) {
            throw new IllegalArgumentException(
                    "Action already registered with id " + getID(anInstance) + "!");
        }

        // The command key defaults to the ID and is set only when the action has none.
        if (anInstance.getValue(Action.ACTION_COMMAND_KEY) == null) {
            anInstance.putValue(Action.ACTION_COMMAND_KEY, anID);
        }

        // A stub gets an Entry without an action. The real instance is created on first access.
        if (anInstance instanceof ActionStub) {
            stubs.put(anID, (ActionStub)anInstance);
            entries.put(anID, new Entry(anID, categoryID));
        } else {
            entries.put(anID, new Entry(anID, categoryID, anInstance));
            idsByAction.put(anInstance, anID);
        }

        fireActionRegistered(anID);
    }

    /**
     * Removes an Action registered with the given identifier, if exists.
     * Calling remove on a non-existent id does nothing.
     * @param id  action identifier
     */
    @Override
    public void remove(String id) {
        if (id == null) {
            return;
        }

        // Removing an ID that is also in the parent fires no removal event, because the parent's
        // action becomes visible under that ID again.
        stubs.remove(id);
        Entry entry = (Entry) entries.remove(id);
        if (entry != null) {
            idsByAction.remove(entry.action);
            if (!hasAction(id)) {
                fireActionRemoved(id);
            }
        }
    }

    /**
     * @see ActionRegistry#hasAction
     */
    @Override
    public boolean hasAction(final String anID) {
        // Local entries take precedence, and the parent is consulted only on a miss.
        return (entries.containsKey(anID)) ? true :
               ((parent==null) ? false : parent.hasAction(anID));
    }

    /**
     * Returns true if this action registry has the given action.
     * Use this method instead of hasAction() if you wish to check if the
     * given action is registered with this action manager.
     * Inherited actions are not checked.
     *
     * @param id  action identifier
     * @return <code>true</code> if the action is registered with this action
     *         manager.
     */
    boolean hasLocalAction(final String id) {
        return entries.containsKey(id);
    }


    /**
     * Also looks in the parent, so registerCategory refuses IDs the parent already has.
     */
    public boolean hasCategory(String id) {
    	return getCategory(id) != null;
    }

    /**
     * @see ActionRegistry
     */
    @Override
    public Category getCategory(String categoryID) {
    	Category result = (Category)categories.get(categoryID);
    	if (result == null && parent != null) {
    		result = parent.getCategory(categoryID);
    	}
    	return result;
    }

    /**
     * @see ActionRegistry
     */
    @Override
    public String[] getCategoryIDs() {
    	// Parent category IDs come first, then local ones in registration order.
    	List result = new ArrayList();
    	if (parent != null) {
    		result.addAll(Arrays.asList(parent.getCategoryIDs()));
    	}
    	for (Iterator i = categories.keySet().iterator(); i.hasNext();) {
    		String categoryID = (String)i.next();
    		result.add(categoryID);
    	}
    	return (String[])result.toArray(new String[0]);
    }

    /**
     * @see ActionRegistry
     */
    @Override
    public void registerCategory(final Category aCategory) {
    	// A category whose ID exists here or in the parent is rejected.
    	if (hasCategory(aCategory.getID())) {
    		throw new IllegalArgumentException("Category " + aCategory.getID() + " already registered!" );
    	}
    	categories.put(aCategory.getID(), aCategory);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public  String getActionCategoryID(String anActionID) {
    	// A local entry's category wins, even when it is null.
    	if (hasLocalAction(anActionID)) {
    	return getEntry(anActionID).getCategoryID();
    	} else if (parent != null && parent.hasAction(anActionID)) {
    		return parent.getActionCategoryID(anActionID);
    	}
    	return null;
    }

    private Entry getEntry(final String anID) {
        return (Entry)entries.get(anID);
    }

    //==========================================================================
    //= Action retrieval
    //==========================================================================

    /**
     * @see ActionRegistry#getAction(String)
     */
    @Override
    public Action getAction(final String anID) {
        // A local registration shadows a parent action with the same ID.
        return hasLocalAction(anID) ? getInitializedAction(anID) :
                                      getActionFromParent(anID);
    }

    /**
     * If this registry has the action, but it hasn't been initialized yet, this
     * method initializes the action and returns it. Otherwise it returns the
     * action.
     *
     * @param anID an ID identifying the action
     */
    private Action getInitializedAction(final String anID) {
        assert hasLocalAction(anID);

        // An entry that is already initialized skips stub handling entirely.
        if (getEntry(anID).isInitialized()) {
            return getEntry(anID).getAction();
        }

        initStub(anID);

        // The check is repeated because initStub drops the entry when the stub yields null.
        return hasLocalAction(anID) ? getEntry(anID).getAction() : null;
    }

    /**
     * The stub is removed before newInstance runs, so each registration is instantiated at most
     * once. Afterwards the entry is initialized and the initialization listeners are told.
     */
    private void initStub(final String anID) {
        // Check if there's a Stub instance for it
        if (stubs.containsKey(anID)) {
            // generate the real Action instance
            Action a = ((ActionStub)stubs.remove(anID)).newInstance();

            // if null, the action is dropped from the registry
            if (a == null) {
                stubs.remove(anID);

                // remove the action
                entries.remove(anID);
                // A dropped action fires no initialization event.
                return;
            }

            // The new instance takes the stub's place and becomes findable through getID.
            getEntry(anID).setAction(a);
            idsByAction.put(a, anID);
        }

        // creating the default entry for the properties
        getEntry(anID).initialize();

        // notify listeners
        actionInitializationDone(anID);
    }

    /**
     * Returns the action with the given ID. Unlike the getAction() method, this
     * method can return an ActionStub instance if the requested action hasn't
     * been initialized yet. It is also possible that null is returned if no
     * action (even stub) was registered with the given ID.
     *
     *    @param anID An ID that identifies the action to retrieve.
     *
     *    @return The action with the given ID or null if no action is registered with that ID.
     */
    public Action getActionOrStub(final String anID) {
        // Unlike getAction, this never instantiates a stub. For an instantiated action it returns
        // the entry's action without initializing its properties.
        if (! hasLocalAction(anID)) {
            return getActionFromParent(anID);
        }

        return (stubs.containsKey(anID) ? (Action)stubs.get(anID) :
                                          getEntry(anID).action);
    }


    @Override
    public String getID(final Action anAction) {
        // Local IDs are looked up before the parent's.
        String result = getLocalID(anAction);

        if (result==null && parent!=null) {
            result = parent.getID(anAction);
        }

        return result;
    }

    /**
     * Returns the id of the given action if this manager has that action.
     *
     * @param anAction an action
     */
    private String getLocalID(final Action anAction) {
        return (String)idsByAction.get(anAction);
    }

    //==========================================================================
    //= Action Features
    //==========================================================================

    /**
     * @see ActionRegistry#getActionIDs
     */
    @Override
    public String[] getActionIDs() {
        /*
         * initialize the stubs that can return null, so that actions whose
         * stub produced no instance are removed before the IDs are listed
         */
        initAllStubs();

        List result = new ArrayList();

        if (parent != null) {
            result.addAll(Arrays.asList(parent.getActionIDs()));
        }

        result.addAll(entries.keySet());

        return (String[])result.toArray(new String[0]);
    }

    /**
     * The keys are copied first because initStub removes entries from stubs while the loop runs.
     * Only stubs that may return null are instantiated here, and the others stay lazy.
     */
    private void initAllStubs() {
        String[] ids = (String[])stubs.keySet().toArray(new String[stubs.size()]);
        for (int i = 0; i < ids.length; i++) {
            if (((ActionStub)stubs.get(ids[i])).canReturnNull()) {
                initStub(ids[i]);
            }
        }
    }

    /**
     * Returns the action with the given id from the parent registry,
     * if it exists.
     */
    protected Action getActionFromParent(final String anID) {
        return (parent==null) ? null : parent.getAction(anID);
    }

    /**
     * @see ActionRegistry#getActionFace
     */
    @Override
    public ActionProperties getActionFace(final String anID,
                                          final String aType) {

        // A local ID is answered from its entry. Building its default properties instantiates the
        // action if needed.
        if (hasLocalAction(anID)) {
            return getEntry(anID).getProperties(aType);
        }

        return parent==null ? null : parent.getActionFace(anID, aType);
    }

    /**
     * @see beldetia.marvin.uif.action.support.WeakRegistryListener WeakRegistryListener
     */
    @Override
    public void actionRegistered(final RegistryEvent anEvent) {
        // Parent events are forwarded only when the parent's action is visible here, that is when
        // no local entry shadows it.
        if (! hasLocalAction(anEvent.getActionID())) {
            fireActionRegistered(anEvent.getActionID());
        }
    }

    /**
     * @see beldetia.marvin.uif.action.support.WeakRegistryListener WeakRegistryListener
     */
    @Override
    public void actionRemoved(final RegistryEvent anEvent) {
        if (! hasLocalAction(anEvent.getActionID())) {
            fireActionRemoved(anEvent.getActionID());
        }
    }

    /**
     * Only this registry's configurers run, in the order they were added. The parent's configurers
     * are not applied.
     */
    void configureProperties(final String anActionId,
                             final String aType,
                             final ActionProperties aFace) {
        for (Iterator it = configurers.iterator(); it.hasNext();) {
            PropertiesConfigurer conf = (PropertiesConfigurer)it.next();
            conf.configure(anActionId, aType, aFace);
        }
    }

    private void applyConfigurerToEntries(final PropertiesConfigurer aConfigurer) {
        // Entries that are not yet initialized are skipped. They pick up every configurer when
        // their properties are first built.
        for (Iterator it = entries.values().iterator(); it.hasNext();) {
            Entry entry = (Entry)it.next();
            if (entry.isInitialized()) {
                entry.configure(aConfigurer);
            }
        }
    }


    //==========================================================================
    //= Helper inner classes
    //==========================================================================

    private class PropertiesEntry {
        private ActionAdapter adapter;
        private Map overrides;
        private String id;

        PropertiesEntry(final String anId) {
            this.id = anId;
            overrides = new HashMap(5);
        }

        public ActionProperties getDefaultProperties() {
            if (adapter == null) {
                adapter = new ActionAdapter(getAction(id));
                configureProperties(id, null, adapter);
            }
            return adapter;
        }

        /**
         * The fallback chain is toolpopup to popup to menu to default, and toolbar to default. Any
         * other type returns null, which getProperties treats as default.
         */
        private String getFallbackType(final String aType) {
            if ("toolpopup".equals(aType)) {
                return "popup";
            } else if ("popup".equals(aType)) {
                return "menu";
            } else if ("menu".equals(aType)) {
                return "default";
            } else if ("toolbar".equals(aType)) {
                return "default";
            }
            return null;
        }

        /**
         * Properties are cached per type and configured once, when created. For example,
         * "toolpopup" builds delegating properties over "popup", "menu" and the default adapter,
         * and configures each level for its own type.
         */
        public ActionProperties getProperties(final String aType) {
            if (aType == null || "default".equals(aType)) {
                return getDefaultProperties();
            }

            ActionProperties result = (ActionProperties)overrides.get(aType);
            if (result == null) {
                ActionProperties fallback = getProperties(getFallbackType(aType));
                result = new DelegatingProperties(fallback);
                configureProperties(id, aType, result);
                overrides.put(aType, result);
            }
            return result;
        }

        public void configure(final PropertiesConfigurer aConfigurer) {
            if (adapter != null) {
                aConfigurer.configure(id, null, adapter);
            }
            for (Iterator it = overrides.keySet().iterator(); it.hasNext();) {
                String type = (String)it.next();
                aConfigurer.configure(id, type, (ActionProperties)overrides.get(type));
            }
        }
    }

    private class Entry {
        /**
         * Null for a stub until initStub sets the created instance.
         */
        public Action action;
        private String categoryID;
        private String id;
        private PropertiesEntry propertiesEntry;
        private boolean initialized;

        public Entry(String anId, String categoryID) {
            this(anId, categoryID, null);
        }

        public Entry(String anId, String categoryID, Action anAction) {
            this.id = anId;
            this.categoryID = categoryID;
            action = anAction;
        }

        /**
         * Called only for initialized entries, which always have a propertiesEntry.
         */
        public void configure(PropertiesConfigurer aConfigurer) {
            propertiesEntry.configure(aConfigurer);
        }

        public String getCategoryID() {
	        return categoryID;
        }

        public void setAction(final Action anAction) {
            this.action = anAction;
        }

        /**
         * Reading the action initializes the entry as a side effect.
         */
        public Action getAction() {
            initialize();
            return action;
        }

        public void initialize() {
            if (!initialized) {
                // The flag is set before the default properties are built. Those call getAction
                // for this ID again, and that call must see the entry as initialized so it does
                // not recurse.
                initialized = true;
                getPropertiesEntry().getDefaultProperties();
            }
        }

        public boolean isInitialized() {
            return initialized;
        }

        private PropertiesEntry getPropertiesEntry() {
            if (propertiesEntry == null) {
                propertiesEntry = new PropertiesEntry(id);
            }
            return propertiesEntry;
        }

        public ActionProperties getProperties(String type) {
            return getPropertiesEntry().getProperties(type);
        }
    }

}
