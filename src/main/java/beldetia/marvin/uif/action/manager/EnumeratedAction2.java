package beldetia.marvin.uif.action.manager;

import javax.swing.Action;

/**
 * Typed version of {@link EnumeratedAction EnumeratedAction} whose values are enum constants.
 *
 * <p>
 * This interface should be preferred to use instead of <tt>EnumeratedAction</tt>, as using this interface provides
 * compile-time support for value contants.
 * </p>
 *
 *
 * @see EnumeratedAction
 */
@SuppressWarnings("unchecked")
public interface EnumeratedAction2 extends Action {

    /**
     * Must return an enum class. setValue may receive null when no constant matches the stub's
     * value.
     */
    Class getType();

    void setValue(Enum enumValue);
}
