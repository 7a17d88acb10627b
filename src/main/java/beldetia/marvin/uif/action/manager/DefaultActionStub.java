package beldetia.marvin.uif.action.manager;

import beldetia.marvin.uif.util.swing.NullAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class DefaultActionStub extends AbstractAction implements ActionStub {

    private final String className;
    private final int enumIndex;
    private final String enumValue;

    /**
     * Creates an ActionStub that will instantiate a class when
     * newInstance() is called.
     * When the instantiation is done, the current values will
     * be copied to the new instance.
     *
     * @param aClassName the name of the class to instantiate
     *
     * @see #newInstance
     */
    public DefaultActionStub(final String aClassName) {
        // An index of -1 and a null value mean that no enumerated value is applied.
        this(aClassName, -1, null);
    }

    /**
     * Creates an ActionStub that will instantiate a class when
     * newInstance() is called.
     * When the instantiation is done, the current values will
     * be copied to the new instance.
     *
     * If the created instance implements <code>EnumeratedAction</code> interface, it will set its value by the index.
     * If the created instance implements <code>EnumeratedAction2</code> interface, it will set its value by the enum value.
     *
     * @param aClassName the name of the class to instantiate
     * @param enumIndex the enumerated index, or -1
     * @param enumValue the name of the enum value, or null
     *
     * @see #newInstance
     */
    public DefaultActionStub(final String aClassName,
                             final int enumIndex,
                             final String enumValue) {
        className = aClassName;
        this.enumIndex = enumIndex;
        this.enumValue = enumValue;
    }

    /**
     * Always returns "false".
     */
    @Override
    public boolean canReturnNull() {
        // newInstance falls back to a NullAction instead of returning null, so ActionManager never
        // instantiates these stubs just to list IDs.
        return false;
    }

    /**
     * Initalize a newly created action instance by copying the current properties to it.
     * If this <code>DefaultActionStub</code> was created with enumerated index value,
     * and the provided Action implements <code>EnumeratedAction</code> interface,
     * the action instance set its value based on the provided index.
     * If it was created with an enum value and the provided Action implements
     * <code>EnumeratedAction2</code>, the matching enum constant is set.
     *
     * @param newInstance an action instance newly created.
     */
    protected void init(Action newInstance) {
        // getKeys may return null when no values are set. Every value on the stub, including the
        // command key set at registration, overwrites the new instance's own value.
        Object[] keys = getKeys();
        if (keys != null) {
            for (Object key : keys) {
                newInstance.putValue(key.toString(), getValue(key.toString()));
            }
        }
        if (isEnumerated(newInstance)) {
            applyEnumValue((EnumeratedAction) newInstance);
        }
        if (isEnumerated2(newInstance)) {
            applyTypedEnumValue((EnumeratedAction2) newInstance);
        }
    }

    private boolean isEnumerated(Action action) {
        // -1 marks a stub created without an index.
        return action instanceof EnumeratedAction && enumIndex != -1;
    }

    private boolean isEnumerated2(Action action) {
        return action instanceof EnumeratedAction2 && enumValue != null;
    }

    private void applyEnumValue(EnumeratedAction action) {
        // The index must be within getValues(). For example, index 2 selects the third value.
        action.setValue(action.getValues()[enumIndex]);
    }

    private void applyTypedEnumValue(EnumeratedAction2 action) {
        // A name with no matching constant passes null to setValue.
        action.setValue(EnumHelper.findEnumConstant(action.getType(), enumValue));
    }

    /**
     * This method must never be called.
     */
    @Override
    public final void actionPerformed(final ActionEvent anEvent) {
        // A stub never performs anything, and only the instance from newInstance is meant to be
        // used.
        throw new UnsupportedOperationException();
    }

    /**
     * Instantiates an instance of the class whose name has been
     * given as parameter when this stub was instantiated.
     * <p>
     * If the class cannot be found or instantiated, the error is logged
     * and a NullAction is returned.
     */
    @Override
    public Action newInstance() {
        Action a;

        try {
            // The class needs an accessible no-argument constructor. A class that is not an Action
            // fails with a ClassCastException, which is not caught here.
            a = (Action) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            logError("Invalid action class for");
            a = new NullAction();
        } catch (InstantiationException e) {
            logError("Cannot instantiate action class for");
            e.printStackTrace();
            a = new NullAction();
        } catch (IllegalAccessException e) {
            logError("Cannot instantiate action class for");
            e.printStackTrace();
            a = new NullAction();
        }

    	// The fallback NullAction is initialized with the stub's values as well.
    	init(a);

        return a;
    }

    private void logError(String message) {
        // The output has the form "Invalid action class for [save]:SaveAction", with the command
        // key in brackets.
        System.err.println(message + " [" + getValue(Action.ACTION_COMMAND_KEY) + "]:" + className);
    }
}
