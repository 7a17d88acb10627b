package beldetia.marvin.uif.resource;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

/**
 * Repository for named <code>Icon</code> objects.
 */
public final class IconRepository {

    private static final IconRepository INSTANCE = new IconRepository();

    static {
        // INSTANCE is declared above this block and static initializers run in source order, so
        // the instance already exists when the default factory is set.
        IconRepository.setDefaultFactory(new ClassLoaderIconFactory());
    }

    private Map factories;
    private Map iconCache;
    private Factory defaultFactory;

    /**
     * Factory interface for the icon repository.
     */
    public interface Factory {

        /**
         * Returns the <code>Icon</code> with the given name or <code>null</code>
         * if no such icon exists.
         *
         * @param name the name of the icon.
         * @return the icon with the given name or <code>null</code>
         */
        public Icon getIcon(String name);
    }


    private IconRepository() {
        factories = new HashMap();
        iconCache = new HashMap();
    }

    /**
     * Adds a factory for a scheme
     *
     * @param scheme    Scheme of the registered URI.
     * @param factory   The factory for the given URI's
     */
    public static void addRepository(String scheme, Factory factory) {

        if (scheme == null || scheme.length() == 0) {
            throw new NullPointerException("Scheme must not be null");
        }

        if (factory == null) {
            throw new NullPointerException("Repository must not be null");
        }

        // A later registration for the same scheme replaces the earlier one. A null scheme is
        // never stored.
        INSTANCE.factories.put(scheme, factory);
    }

    /**
     * Sets the factory to use, when there is no factory with the given scheme.
     *
     * @param factory   The default icon factory
     */
    public static synchronized void setDefaultFactory(Factory factory) {
        INSTANCE.defaultFactory = factory;
    }

    /**
     * Returns the icon nameed by the given resource uri. This method uses the uri's scheme
     * to select the icon factory.
     *
     * @param uri
     */
    public static synchronized Icon getIcon(String uri) {
        // Blank names give null and are not cached.
        if (uri == null || uri.trim().length() == 0) {
            return null;
        }

        // containsKey is used rather than a null check on get, so a cached null for an icon the
        // factory could not find is returned without asking the factory again.
        if (INSTANCE.iconCache.containsKey(uri)) {
            return (Icon) INSTANCE.iconCache.get(uri);
        }

        URI resourceUri = null;

        try {
            resourceUri = new URI(uri);
        } catch (URISyntaxException e) {
            Logger.getLogger(IconRepository.class.getName()).log(Level.WARNING, "Invalid icon uri: " + uri);
            return null;
        }

        // A string with no scheme, such as "icons/save.png", has a null scheme. Nothing is ever
        // registered under null, so the default factory handles it.
        Factory factory = (Factory) INSTANCE.factories.get(resourceUri.getScheme());
        if (factory == null) {
            // use default factory
            factory = INSTANCE.defaultFactory;

        }
        // The factory receives the full string, scheme included, and its result is cached even
        // when it is null.
        Icon result = factory.getIcon(uri);
        INSTANCE.iconCache.put(uri, result);
        return result;

    }

}
