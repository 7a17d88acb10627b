package beldetia.marvin.uif.controller.support;

/**
 * Controls the widgets of one item of a menu, popup or toolbar.
 */
public interface ItemController {

    /**
     * @return true if the widgets are computed anew on every fill
     */
    boolean isDynamic();

    /** Releases the widgets' bindings. */
    void dispose();
}
