/*
 * Finds an enum constant by name, ignoring case and underscores, through a per-class map built on
 * first use and kept in a static cache. For example "FOO_BAR" and "fooBar" both normalize to
 * "FOOBAR".
 */
package beldetia.marvin.uif.action.manager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utility method to handle enum types.
 *
 * NOT THREADSAFE.
 */
@SuppressWarnings("unchecked")
class EnumHelper {

    private static Map cache = newMap();

    private static Map getEnumMap(final Class type) {
        if (cache.containsKey(type)) {
            return (Map) cache.get(type);
        }
        Map map = buildEnumMap(type);
        cache.put(type, map);
        return map;
    }

    private static Map buildEnumMap(final Class type) {
        Map map = newMap();
        Enum[] constants = (Enum[]) type.getEnumConstants();
        for (Enum e : constants) {
            // If two constants normalize to the same key, the later one overwrites the earlier.
            map.put(e.name().toUpperCase(Locale.US).replaceAll("_", ""), e);
        }
        return map;
    }

    private static Map newMap() {
        return new HashMap();
    }

    static Enum findEnumConstant(final Class type, final String name) {
        // An unknown name yields null, which cast passes through.
        return (Enum) type.cast(getEnumMap(type).get(name.toUpperCase(Locale.US).replaceAll("_", "")));
    }

}
