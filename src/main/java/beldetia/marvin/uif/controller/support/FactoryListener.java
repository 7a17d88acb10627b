package beldetia.marvin.uif.controller.support;

import java.util.EventListener;

/**
 * Told when the controller an item factory makes for an action changes.
 */
public interface FactoryListener extends EventListener {

    void controllerChanged(String actionID);
}
