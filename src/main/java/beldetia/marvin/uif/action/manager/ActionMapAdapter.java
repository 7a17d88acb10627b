/*
 * Wraps a Swing ActionMap as a read-mostly action registry: lookups go straight to the map, while
 * register and remove change the map and notify registry listeners. An ActionAdapter per ID is
 * built lazily by getActionFace and disposed when its action is removed or the map is replaced.
 * One fixed category is reported for every action, and configurers and category registration are
 * ignored.
 */
package beldetia.marvin.uif.action.manager;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.Category;
import beldetia.marvin.uif.action.PropertiesConfigurer;
import beldetia.marvin.uif.action.RegistryEvent;
import beldetia.marvin.uif.action.RegistryListener;
import beldetia.marvin.uif.action.support.ActionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.event.EventListenerList;

/**
 * A simple action registry that can be used to wrap a given {@link ActionMap ActionMap} instance into an
 * action registry without modifying its contents.
 * At creation time, it needs a category, which will be used for all actions in the action map.
 */
public class ActionMapAdapter implements ActionRegistry {

    /**
     * Shared result for a missing or empty map and a missing category.
     */
    private final String[] EMPTY_IDS = new String[0];

    private ActionMap actionMap;
    /**
     * ActionAdapter per action ID, filled by getActionFace and emptied by disposeAdapter.
     */
    private Map       adapters;
    private final Category category;
    private EventListenerList listenerList;

    public ActionMapAdapter(final Category category)
    {
        this(null, category);
    }

    public ActionMapAdapter(final ActionMap actionMap, final Category category)
    {
        this.actionMap = actionMap;
        this.category = category;
        adapters = new HashMap();
        listenerList = new EventListenerList();
    }

    @Override
    public void addConfigurer(PropertiesConfigurer aConfigurer) {
}

    @Override
    public Action getAction(String anID) {
        // With no map set, every lookup, and so hasAction, reports no action.
        if (actionMap == null) {
            return null;
        }

        return actionMap.get(anID);
    }

    @Override
    public String getID(Action anAction) {
        // Linear identity scan over this map's own string keys, so a new array is built on every
        // call.
        String[] ids = getActionIDs();

        for (int i = 0; i < ids.length; i++) {
            if (getAction(ids[i]) == anAction) {
                return ids[i];
            }
        }

        return null;
    }

    @Override
    public boolean hasAction(String anID) {
        // ActionMap.get also consults a parent map, so this can be true for IDs that getActionIDs
        // does not list.
        return getAction(anID) != null;
    }

    @Override
    public void register(String anID, Action anAction) {
        if (actionMap == null) {
            throw new IllegalStateException();
        }

        actionMap.put(anID, anAction);

        fireRegistryEvent(anID, true);
    }

    @Override
    public void register(String anID, String categoryID, Action anAction) {
        // The category ID is dropped; every action reports the single category given at
        // construction.
        register(anID, anAction);
    }

    @Override
    public void remove(String id)
    {
        if (actionMap != null && hasAction(id)){
            actionMap.remove(id);
            // The cached adapter is disposed before listeners hear of the removal; the check above
            // keeps absent IDs from firing events.
            disposeAdapter(id);
            fireRegistryEvent(id, false);
        }

    }

    private void disposeAdapters()
    {
        String[] actionIDs = getActionIDs();
        for(String id:actionIDs) {
            disposeAdapter(id);
        }

    }

    private void disposeAdapter(String id)
    {
        ActionAdapter adapter = (ActionAdapter)adapters.remove(id);
        if (adapter != null) {
            adapter.dispose();
        }
    }

    /**
     * @see ActionRegistry
     */
    @Override
    public Category getCategory(String id) {
        return category != null && id.equals(category.getID()) ? category : null;
    }

    /**
     * @see ActionRegistry
     */
    @Override
    public void registerCategory(Category c){
        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getActionCategoryID(String actionID) {
        // Returns the fixed category for any ID, including ones not in the map.
        return category == null ? null : category.getID();
    }

    @Override
     public ActionProperties getActionFace(String anID, String aType) {
        // The face type is ignored: one cached adapter serves every type of an action.
        if (! hasAction(anID)) {
            return null;
        }

        // If an ActionAdapter exists for this action, return that.
        ActionAdapter adapter = (ActionAdapter)adapters.get(anID);
        if (adapter == null) {
            adapter = new ActionAdapter(getAction(anID));
            adapters.put(anID, adapter);
        }

        return adapter;
    }

    /**
     * @see ActionRegistry
     */
    @Override
    public String[] getCategoryIDs() {
        return category == null ? EMPTY_IDS : new String[] {category.getID()};
    }

    @Override
    public String[] getActionIDs() {
        // Returns before calling keys(), so an empty or missing map yields the shared empty array.
        if (actionMap == null || actionMap.size() == 0) {
            return EMPTY_IDS;
        }

        // keys() lists only this map's own bindings, not a parent map's; non-string keys are
        // skipped.
        Object[] keys = actionMap.keys();
        List result = new ArrayList(keys.length);
        for(Object key:keys) {
            if (key instanceof String) {
                result.add(key);
            }
        }
        return (String[])result.toArray(new String[result.size()]);
    }

    protected void fireRegistryEvent(final String aActionID,
                                     final boolean anAdd) {

        RegistryEvent event = null;
        Object[]      l     = listenerList.getListenerList();
        // The listener list holds pairs of class and listener, walked from the end; the event is
        // created only once a matching listener is found.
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

    public void setActionMap(ActionMap aMap)
    {
        // Order matters: removals are fired and adapters disposed while the old map is still set,
        // since both read its IDs; then the new map's IDs are announced as added.
        fireAllRegistryEvents(false);
        disposeAdapters();
        actionMap = aMap;
        fireAllRegistryEvents(true);
    }

    private void fireAllRegistryEvents(boolean anAdd)
    {
        String[] actionIDs = getActionIDs();
        for(String id:actionIDs) {
            fireRegistryEvent(id, anAdd);
        }

    }

    @Override
    public void addRegistryListener(final RegistryListener aListener) {
        listenerList.add(RegistryListener.class, aListener);
    }

    @Override
    public void removeRegistryListener(final RegistryListener aListener) {
        listenerList.remove(RegistryListener.class, aListener);
    }
}
