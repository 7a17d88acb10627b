package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.PropertiesConfigurer;
import beldetia.marvin.uif.action.support.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Default PropertiesConfigurer implementation.
 */
class PropertiesConfigurerImpl implements PropertiesConfigurer {
    private Map<Object, ActionProperties> properties;

    /**
     * Constructor.
     */
    public PropertiesConfigurerImpl() {
        properties = new HashMap<Object, ActionProperties>(4);
    }

    /**
     * Adds a {@link ActionProperties} to be applied to an {@link javax.swing.Action}
     * @param id the {@link javax.swing.Action}'s ID
     * @param lang the Locale.
     * @param props the ActionProperties
     */
    void addProperties(final String id, final String lang, final ActionProperties props) {
        // A second call with the same id and lang replaces the earlier properties.
        properties.put(createKey(id, lang), props);
    }

    private static String convert(final String s) {
        return (s != null) ? s : "null";
    }

    /**
     * A null id or lang enters the key as the text "null", so (null, "en") gives "null-en";
     * configure builds its lookup key the same way.
     */
    private static Object createKey(final String id, final String lang) {
        return convert(id) + "-" + convert(lang);
    }

    /**
     * {@inheritDoc}
     * @param id {@inheritDoc}
     * @param lang {@inheritDoc}
     * @param dst {@inheritDoc}
     */
    public void configure(final String id, final String lang, final ActionProperties dst) {
        ActionProperties p = properties.get(createKey(id, lang));
        // With no entry for this id and lang, dst is left untouched.
        if (p != null) {
            PropertiesUtil.copy(p, dst);
        }
    }
}
