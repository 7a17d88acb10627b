package beldetia.marvin.uif.action.manager;

import javax.swing.Action;

/**
 * This interface defines a special "Action" implementation that can be
 * used to initialize actions lazily.
 */
public interface ActionStub extends Action {
    
    /**
     * Generates "from scratch" a new instance of the action. Note that
     * this method returned object must NOT be reused.
     *
     * @return for each call, returns a NEW instance of the object; null
     *         only if {@link #canReturnNull() canReturnNull} returns true.
     */
    public Action newInstance();

    /**
     * Describes whether {@link #newInstance() newInstance} may return null.
     * Stubs returning true are instantiated when the action IDs of the
     * registry are listed, so that actions without an instance can be
     * removed from the registry.
     *
     * @return true if this ActionStub instance may not produce an instance,
     *     otherwise false.
     *
     * @see #newInstance
     * @see ActionManager
     */
    public boolean canReturnNull();

}
