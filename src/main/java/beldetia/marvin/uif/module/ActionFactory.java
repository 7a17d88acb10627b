package beldetia.marvin.uif.module;

import javax.swing.Action;

/**
 * Creates a set of actions; each is registered under its
 * <code>ACTION_COMMAND_KEY</code>.
 */
public interface ActionFactory {

    Action[] createActions();
}
