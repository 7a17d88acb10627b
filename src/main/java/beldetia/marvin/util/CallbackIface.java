package beldetia.marvin.util;

/**
 * The protocol of modules loaded by name: a module is first sent
 * <code>callback("init", owner)</code>, then the messages it serves.
 */
public interface CallbackIface {

    /**
     * Carries out a named service.
     *
     * @param name the name of the service
     * @param arg  the argument of the service, or null
     * @return the result of the service; null on failure or for no result
     */
    Object callback(String name, Object arg);
}
