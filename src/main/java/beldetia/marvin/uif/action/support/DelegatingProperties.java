/*
 * Wraps a fallback ActionProperties and layers local overrides on top of it. Each getter returns
 * the local value when one is set, and the fallback's current value otherwise; each setter records
 * or clears an override and fires a change event. A listener on the fallback forwards its change
 * events only for properties not overridden here, because an overridden value does not change. For
 * example, with a fallback name of Open, setName("Open File") hides later fallback renames until
 * setName(null) removes the override.
 */
package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.util.bean.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Action properties whose locally set values override the ones of a fallback;
 * the values not set locally are read from the fallback, and its changes
 * are passed on to the listeners.
 */
@SuppressWarnings("serial")
public final class DelegatingProperties extends Model implements ActionProperties {

    private final ActionProperties fallback;
    /**
     * Keyed by the property-name constants; it holds only non-null values, because set removes the
     * key when given null.
     */
    private final Map values = new HashMap();

    public DelegatingProperties(ActionProperties fallback) {
        this.fallback = fallback;
        fallback.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // A null property name stands for a change of unspecified properties and is always
                // forwarded.
                if (e.getPropertyName() == null || !values.containsKey(e.getPropertyName())) {
                    firePropertyChange(e.getPropertyName(), e.getOldValue(), e.getNewValue());
                }
            }
        });
    }

    private Object get(String property, Object inherited) {
        // Every getter calls the fallback's getter even when an override exists, because that
        // value is passed in as the inherited argument.
        return values.containsKey(property) ? values.get(property) : inherited;
    }

    private void set(String property, Object oldValue, Object value) {
        // Null clears the override, so the getter reads the fallback again.
        if (value == null) {
            values.remove(property);
        } else {
            values.put(property, value);
        }
        // The old value passed in by each setter is the effective value before the change, which
        // may have come from the fallback.
        firePropertyChange(property, oldValue, value);
    }

    public KeyStroke getAccelerator() {
        return (KeyStroke) get(PROPERTY_ACCELERATOR, fallback.getAccelerator());
    }

    public void setAccelerator(KeyStroke accelerator) {
        set(PROPERTY_ACCELERATOR, getAccelerator(), accelerator);
    }

    public Integer getDisplayedMnemonicIndex() {
        return (Integer) get(PROPERTY_DISPLAYED_MNEMONIC_INDEX, fallback.getDisplayedMnemonicIndex());
    }

    public void setDisplayedMnemonicIndex(Integer index) {
        set(PROPERTY_DISPLAYED_MNEMONIC_INDEX, getDisplayedMnemonicIndex(), index);
    }

    public Icon getLargeIcon() {
        return (Icon) get(PROPERTY_LARGE_ICON, fallback.getLargeIcon());
    }

    public void setLargeIcon(Icon icon) {
        set(PROPERTY_LARGE_ICON, getLargeIcon(), icon);
    }

    public String getLongDescription() {
        return (String) get(PROPERTY_LONG_DESCRIPTION, fallback.getLongDescription());
    }

    public void setLongDescription(String description) {
        set(PROPERTY_LONG_DESCRIPTION, getLongDescription(), description);
    }

    public Integer getMnemonicKey() {
        return (Integer) get(PROPERTY_MNEMONIC_KEY, fallback.getMnemonicKey());
    }

    public void setMnemonicKey(Integer key) {
        set(PROPERTY_MNEMONIC_KEY, getMnemonicKey(), key);
    }

    public String getName() {
        return (String) get(PROPERTY_NAME, fallback.getName());
    }

    public void setName(String name) {
        set(PROPERTY_NAME, getName(), name);
    }

    public String getNamePattern() {
        return (String) get(PROPERTY_NAME_PATTERN, fallback.getNamePattern());
    }

    public void setNamePattern(String pattern) {
        set(PROPERTY_NAME_PATTERN, getNamePattern(), pattern);
    }

    public String getShortDescription() {
        return (String) get(PROPERTY_SHORT_DESCRIPTION, fallback.getShortDescription());
    }

    public void setShortDescription(String description) {
        set(PROPERTY_SHORT_DESCRIPTION, getShortDescription(), description);
    }

    public Icon getSmallIcon() {
        return (Icon) get(PROPERTY_SMALL_ICON, fallback.getSmallIcon());
    }

    public void setSmallIcon(Icon icon) {
        set(PROPERTY_SMALL_ICON, getSmallIcon(), icon);
    }

    public String getHelpID() {
        return (String) get(PROPERTY_HELP_ID, fallback.getHelpID());
    }

    public void setHelpID(String helpID) {
        set(PROPERTY_HELP_ID, getHelpID(), helpID);
    }
}
