/*
 * Exposes a Swing Action's value slots as bean properties. Each getter reads and each setter
 * writes the action value under one fixed key. The adapter listens to the action and re-fires its
 * changes as bean events under the names in PROPERTY_NAMES. The constructor attaches that listener
 * and dispose detaches it.
 */
package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.util.bean.Model;
import beldetia.marvin.uif.util.listener.ActionPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/** Uses the presence of specific keys in the <code>Action</code> value storage to implement
 * the bean properties.
 */
public final class ActionAdapter extends Model implements ActionProperties {
    /**
     * Maps action value keys to the bean property names used when re-firing action changes. A key
     * missing from this map, such as a selection key, produces no bean event at all. The map is
     * wrapped as unmodifiable once the static block has filled it.
     */
    private static final Map PROPERTY_NAMES;

    static {
        Map m = new HashMap();
        m.put(Action.NAME, "name");
        m.put("NamePattern", "namePattern");
        m.put(Action.ACCELERATOR_KEY, "accelerator");
        m.put(Action.DISPLAYED_MNEMONIC_INDEX_KEY, "displayedMnemonicIndex");
        m.put(Action.LARGE_ICON_KEY, "largeIcon");
        m.put(Action.LONG_DESCRIPTION, "longDescription");
        m.put(Action.MNEMONIC_KEY, "mnemonicKey");
        m.put(Action.SHORT_DESCRIPTION, "shortDescription");
        m.put(Action.SMALL_ICON, "smallIcon");
        m.put("HelpID", "helpID");
        PROPERTY_NAMES = Collections.unmodifiableMap(m);
    }

    private Action action;

    /**
     * Kept so that dispose can remove the very listener instance that attachAction added.
     */
    private PropertyChangeListener changeListener;

    private static class ChangeDelagator extends ActionPropertyChangeListener {
        public ChangeDelagator(ActionAdapter adapter, Action action) {
            super(adapter, action);
        }

        /**
         * The object handed in is cast back to ActionAdapter, so this delegator is only built with
         * an adapter as its first constructor argument.
         */
        @Override
        protected void actionPropertyChanged(Object obj, Action action, PropertyChangeEvent e) {
            ((ActionAdapter)obj).onActionPropertyChanged(e);
        }
    }

    /** Constructs an adapter around the <code>action</code>.
     * @param action the action to adapt
     */
    public ActionAdapter(Action action) {
        // Rejects null at once, before attachAction would dereference it.
        if (action == null) {
            throw new NullPointerException();
        }
        attachAction(action);
    }

    /** Disconnect the adapter from the action.
     */
    public void dispose() {
        // After this call the getters and setters still work on the action, but its changes no
        // longer reach this adapter's listeners.
        action.removePropertyChangeListener(changeListener);
    }

    /**
     * The action field is assigned before the delegator is built, because the delegator is given
     * this.action.
     */
    private void attachAction(Action adaptee) {
        action = adaptee;
        changeListener = new ChangeDelagator(this, this.action);
        action.addPropertyChangeListener(changeListener);
    }
   
    /**
     * {@inheritDoc}
     */
    public KeyStroke getAccelerator() {
        return (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
    }

    /**
     * {@inheritDoc}
     */
    public void setAccelerator(KeyStroke keyStroke) {
        // Setters fire no bean event themselves. Listeners hear of a change only if the action
        // reports it to its own property change listeners, and then only through
        // onActionPropertyChanged.
        action.putValue(Action.ACCELERATOR_KEY, keyStroke);
    }

    /**
     * {@inheritDoc}
     */
    public Integer getDisplayedMnemonicIndex() {
        // Values are cast to the expected type, so a value of another type stored under this key
        // throws ClassCastException.
        return (Integer) action.getValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY);
    }

    /**
     * {@inheritDoc}
     */
    public void setDisplayedMnemonicIndex(Integer mnemonicIndex) {
        action.putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, mnemonicIndex);
    }

    /**
     * {@inheritDoc}
     */
    public Icon getLargeIcon() {
        return (Icon) action.getValue(Action.LARGE_ICON_KEY);
    }

    /**
     * {@inheritDoc}
     */
    public void setLargeIcon(Icon largeIcon) {
        action.putValue(Action.LARGE_ICON_KEY, largeIcon);
    }

    /**
     * {@inheritDoc}
     */
    public String getLongDescription() {
        return (String) action.getValue(Action.LONG_DESCRIPTION);
    }

    /**
     * {@inheritDoc}
     */
    public void setLongDescription(String longDescription) {
        action.putValue(Action.LONG_DESCRIPTION, longDescription);
    }

    /**
     * {@inheritDoc}
     */
    public Integer getMnemonicKey() {
        return (Integer) action.getValue(Action.MNEMONIC_KEY);
    }

    /**
     * {@inheritDoc}
     */
    public void setMnemonicKey(Integer mnemonicKey) {
        action.putValue(Action.MNEMONIC_KEY, mnemonicKey);
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return (String) action.getValue(Action.NAME);
    }

    /**
     * {@inheritDoc}
     */
    public void setName(String name) {
        action.putValue(Action.NAME, name);
    }

    /**
     * {@inheritDoc}
     */
    public String getShortDescription() {
        return (String) action.getValue(Action.SHORT_DESCRIPTION);
    }

    /**
     * {@inheritDoc}
     */
    public void setShortDescription(String shortDescription) {
        action.putValue(Action.SHORT_DESCRIPTION, shortDescription);
    }

    /**
     * {@inheritDoc}
     */
    public Icon getSmallIcon() {
        return (Icon) action.getValue(Action.SMALL_ICON);
    }

    /**
     * {@inheritDoc}
     */
    public void setSmallIcon(Icon smallIcon) {
        action.putValue(Action.SMALL_ICON, smallIcon);
    }

    /**
     * {@inheritDoc}
     */
    public String getNamePattern() {
        // The plain string keys here and in the HelpID accessors must match the entries in
        // PROPERTY_NAMES, or their changes are not re-fired.
        return (String) action.getValue("NamePattern");
    }

    /**
     * {@inheritDoc}
     */
    public void setNamePattern(String pattern) {
        action.putValue("NamePattern", pattern);
    }
    
    /**
     * A null property name means several values may have changed, so it is passed on as a bean
     * event with no name. For example, putValue(Action.NAME, "Open") reports "Name", which is
     * re-fired as "name" with the same old and new values.
     */
    private void onActionPropertyChanged(PropertyChangeEvent e) {
        if (e.getPropertyName() == null) {
            firePropertyChange(null, null, null);
        } else {
            if (PROPERTY_NAMES.containsKey(e.getPropertyName())) {
                firePropertyChange((String)PROPERTY_NAMES.get(e.getPropertyName()),
                                   e.getOldValue(), e.getNewValue());
            }
        }
    }

    /** {@inheritDoc}
     */
    public String getHelpID() {
        return (String)action.getValue("HelpID");
    }

    /** {@inheritDoc}
     */
    public void setHelpID(String helpID) {
        action.putValue("HelpID", helpID);
    }
}
