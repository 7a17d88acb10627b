package beldetia.marvin.uif.builder.handler;

import beldetia.marvin.uif.util.MappedResourceBundle;
import beldetia.marvin.uif.util.PublicCloneable;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Provides a context to process <code>{@link Handler}</code> interface methods. The
 * <code>UnmarshallingContext</code> determines the <code>ResourceBundle</code> and does the
 * search for an attribute either explicitly or implicitly.
 *
 */
public class UnmarshallingContext implements PublicCloneable {
    private ResourceBundle bundle;
    private boolean useExplicitAttributes;

    /**
     * Stays null until the first putProperty; getProperty treats that as every key missing.
     */
    private Map properties;

    public UnmarshallingContext() {
        this(null);
    }

    /**
     * Stores the bundle as given, unlike setBundle, which wraps it.
     */
    public UnmarshallingContext(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * @return the <code>ResourceBundle</code> of this context.
     */
    public ResourceBundle getBundle() {
        return bundle;
    }

    /**
     * Updates the <code>UnmarshallingContext</code> with supplied <code>ResourceBundle</code>,
     * wrapping it into a <code>MappedResourceBundle</code> if needed.
     *
     * @param bundle resource bundle to work with.
     */
    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
        // A null bundle is not a MappedResourceBundle, so it is wrapped too and getBundle never
        // returns null afterwards.
        if(!(bundle instanceof MappedResourceBundle)) {
        	this.bundle = new MappedResourceBundle(this.bundle);
        }
    }

    /**
     * Gets the property with the specified <code>key</code>. This
     * method is used to pass variables between nested walker and
     * factories.
     *
     * @param key the key of the property
     * @return the user defined property identified with 
     * <code>key</code> properties are initialized using the
     * {@link #putProperty(String, Object)} method.
     * @see #putProperty(String, Object)
     */

    public Object getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    /**
     * Associates the specified value with the specified key.
     *
     * @param key the key of the property
     * @param value the value of the property
     */
    public void putProperty(String key, Object value) {
        if (properties == null) {
            properties = new HashMap(5);
        }
        properties.put(key, value);
    }

    public boolean getUseExplicitAttributes() {
        return useExplicitAttributes;
    }

    public void setUseExplicitAttributes(boolean value) {
        this.useExplicitAttributes = value;
    }

    /**
     * The bundle reference is shared with the clone. The properties map is copied, so putProperty
     * on a clone does not reach the original, although the values themselves are shared.
     */
    public Object clone() {
        UnmarshallingContext ret;
        try {
            ret = (UnmarshallingContext) super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
        if (properties != null){
	        ret.properties = new HashMap(properties);
        }
        return ret;
    }

}
