package beldetia.marvin.uif.module;

/**
 * Configures the actions and action factories a module creates, e.g. hands
 * them the component they work on.
 */
public interface Configurer {

    void configure(Object target);
}
