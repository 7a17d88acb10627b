package beldetia.marvin.uif.action.manager;

/**
 * Enumerated Actions are used to represent some action's inherent states that are defined by enumerated values.
 * In this case, the action created by the <code>ActionStub</code> object will be initialized at an enumerated index.
 */
public interface EnumeratedAction<T> {

    /**
     * DefaultActionStub selects the element at its stored index in this array.
     */
    public T[] getValues();

    public void setValue(T value);
}
