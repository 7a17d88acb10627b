package beldetia.marvin.uif.action.manager;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.Category;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.marvin.uif.action.PropertiesConfigurer;
import beldetia.marvin.uif.action.RegistryEvent;
import beldetia.marvin.uif.action.RegistryListener;
import beldetia.marvin.uif.action.support.WeakRegistryListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.event.EventListenerList;

/**
 * This implementation of the <code>ActionRegistry</code> interface wraps another
 * existing <code>ActionRegistry</code> instance associated with a specific
 * <code>Context</code> object.
 * <code>ContextActionRegistry</code> checks if the requested action implements
 * the <code>PopupActionProvider</code> interface and if it does, then it asks
 * the action for a local instance for the context and returns that instead.
 * Actions that are not visible in popups are not returned.
 *
 * @see PopupActionProvider
 */
public class ContextActionRegistry implements ActionRegistry, RegistryListener {

    private ActionRegistry registry;
    private Context context;
    private Map instances;
    private EventListenerList listenerList;

    //==========================================================================
    //= Constructors
    //==========================================================================

    /**
     * Creates a new <code>ContextActionRegistry</code> instance for the given
     * <code>ActionRegistry</code> and <code>Context</code>.
     *
     * @param aRegistry the <code>ActionRegistry</code> to wrap
     * @param aContext the context used to create local action instances
     *
     */
    public ContextActionRegistry(final ActionRegistry aRegistry,
                                 final Context aContext) {

        registry     = aRegistry;
        context      = aContext;
        instances    = new HashMap();
        listenerList = new EventListenerList();

        // A weak listener on the wrapped registry forwards its events through actionRegistered and
        // actionRemoved.
        aRegistry.addRegistryListener(new WeakRegistryListener(this, aRegistry));
    }

    //==========================================================================
    //= Public API implementation
    //==========================================================================

    /**
     * @see ActionRegistry
     */
    @Override
    public Action getAction(final String anID) {
        // A cached local instance is returned without checking the popup visibility values again.
        if (instances.containsKey(anID)) {
            return (Action)instances.get(anID);
        }

        Action action = registry.getAction(anID);
        if (action == null) {
        	return null;
        }
        // Only an explicit Boolean.FALSE hides the action, so a missing value means visible.
        if (Boolean.FALSE.equals(action.getValue("VisibleInPopup"))) {
        	return null;
        }
        // A disabled action is hidden only when "DisabledActionVisibleInPopup" is explicitly
        // false.
        if (Boolean.FALSE.equals(action.getValue("DisabledActionVisibleInPopup")) && !action.isEnabled()) {
        	return null;
        }
        // Without a context the shared action is returned and nothing is cached.
        if (context==null) {
            return action;
        }
        // Actions that are not PopupActionProviders are returned shared and uncached.
        if (action instanceof PopupActionProvider) {
            action = createLocalAction(anID, (PopupActionProvider)action);
        }
        return action;
    }

    @Override
    public void remove(String id) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    private Action createLocalAction(String anID, PopupActionProvider provider) {
        Action action;
        // When the provider returns null, nothing is cached and the action is hidden. The next
        // request asks the provider again.
        action = provider.createLocalInstance(context);
        if (action == null) {
            return null;
        }
        instances.put(anID, action);
        return action;
    }

    /**
     * @see ActionRegistry
     */
    @Override
    public boolean hasAction(final String anID) {
        // The popup visibility filters of getAction do not apply here.
        return (instances.containsKey(anID) ? true : registry.hasAction(anID));
    }

    /**
     * @see ActionRegistry
     */
    @Override
    public String getID(final Action anAction) {
        if (anAction==null) {
            return null;
        }

        String result = getLocalID(anAction);

        return (result!=null) ? result : registry.getID(anAction);
    }

    /**
     * Returns the ID of the given action is one is assigned to it
     * within this registry.
     * @param anAction an action
     */
    private String getLocalID(final Action anAction) {
        // This is a linear scan over the cached instances that compares with equals.
        for (Iterator it = instances.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            if (anAction.equals(entry.getValue())) {
                return (String)entry.getKey();
            }
        }

        return null;
    }

    /**
     * @see ActionRegistry
     */
    @Override
    public void addRegistryListener(final RegistryListener aListener) {
        listenerList.add(RegistryListener.class, aListener);
    }

    /**
     * @see ActionRegistry
     */
    @Override
    public void removeRegistryListener(final RegistryListener aListener) {
        listenerList.remove(RegistryListener.class, aListener);
    }

    private void fireActionRegistered(final String anActionID) {
        Object[]      l = listenerList.getListenerList();
        RegistryEvent e = null;
        for (int i = l.length-2; i >= 0; i -= 2) {
            if (l[i]==RegistryListener.class) {
                if (e == null) {
                    e = new RegistryEvent(this, anActionID);
                }
                ((RegistryListener)l[i+1]).actionRegistered(e);
            }
        }
    }

    /**
     * Unlike fireActionRegistered, this notifies listeners in the order they were added, because
     * getListeners returns them in that order.
     */
    private void fireActionRemoved(String anID) {
        // no event is created when there are no listeners
        if(listenerList.getListenerCount( RegistryListener.class ) == 0) {
            return;
        }
        RegistryEvent ev;
        ev = new RegistryEvent(this, anID);
        RegistryListener[] list = listenerList.getListeners(RegistryListener.class);
        for(int i = 0; i < list.length; i++) {
            list[i].actionRemoved( ev );
        }

    }

    /**
     * @see ActionRegistry
     */
    @Override
    public String getActionCategoryID(final String anID) {
        return registry.getActionCategoryID(anID);
    }

    /**
     * @see ActionRegistry
     */
    @Override
    public String[] getActionIDs() {
        return registry.getActionIDs();
    }

    @Override
    public Category getCategory(String anID) {
        return registry.getCategory( anID );
    }

    @Override
    public String[] getCategoryIDs() {
        return registry.getCategoryIDs();
    }

    //==========================================================================
    //= Action registration is not supported
    //==========================================================================

    /**
     * The operation is not supported!
     *
     * @throws      UnsupportedOperationException
     */
    @Override
    public void addConfigurer(PropertiesConfigurer aConfigurer) {
        throw new UnsupportedOperationException();
    }

    /**
     * The operation is not supported!
     *
     * @throws      UnsupportedOperationException
     */
    @Override
    public void register(final String anID, final Action anInstance) {
        throw new UnsupportedOperationException();
    }

    /**
     * The operation is not supported!
     *
     * @throws      UnsupportedOperationException
     */
    @Override
    public void register(final String anID, final String categoryID, final Action anInstance) {
        throw new UnsupportedOperationException();
    }

    /**
     * The operation is not supported!
     *
     * @throws      UnsupportedOperationException
     */
    @Override
    public void registerCategory(final Category aCategory) {
        throw new UnsupportedOperationException();
    }

    //==========================================================================
    //= Action properties
    //==========================================================================

    /**
     * @see ActionRegistry
     */
    @Override
    public ActionProperties getActionFace(final String anID,
                                          final String aType) {
        return registry.getActionFace(anID, aType);
    }

    /**
     * Method used to forward events received from the wrapped action registry.
     * Informs listeners that a new action was registered with the wrapped
     * action registry.
     * <p>
     * @see beldetia.marvin.uif.action.support.WeakRegistryListener WeakRegistryListener
     */
    @Override
    public void actionRegistered(final RegistryEvent anEvent) {
        fireActionRegistered(anEvent.getActionID());
    }

    /**
     * Method used to forward events received from the wrapped action registry.
     * Informs listeners that an action has been removed from the wrapped action
     * registry.
     * <p>
     * @see beldetia.marvin.uif.action.support.WeakRegistryListener WeakRegistryListener
     */
    @Override
    public void actionRemoved(final RegistryEvent anEvent) {
        fireActionRemoved(anEvent.getActionID());
    }
}
