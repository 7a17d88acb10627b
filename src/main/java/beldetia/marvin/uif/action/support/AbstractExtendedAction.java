package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ExtendedAction;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;

/** Abstract base class for {@link ExtendedAction}
 * implementations. The class provides all the covinient methods and assures
 * the proper method semantic.
 */
public abstract class AbstractExtendedAction extends AbstractAction implements ExtendedAction {
    /** Set the displayed mnemonic index of <code>AbstractButton</code>
     *  If the action has no such value than do nothing.
     *  Translate <code>Action.getValue("SwingDisplayedMnemonicIndexKey")</code>
     *  to <code>Integer</Code> and pass it to
     *  <code>AbstractButton.setDisplayedMnemonicIndex(int)</code>
     */
    public static void setDisplayedMnemonicIndex(AbstractButton button, Action action) {
        // A missing value leaves the button unchanged. A value that is not an Integer throws
        // ClassCastException.
        Integer value = (Integer) action.getValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY);
        if (value == null) {
            return;
        }
        button.setDisplayedMnemonicIndex(value.intValue());
    }

    /** Returns true if the value stored under the selection key of the action
     * (see {@link #getSelectionKey(Action)}) is <code>Boolean.TRUE</code>,
     * otherwise returns false.
     */
    public static boolean isSelected(Action action) {
        // Only Boolean.TRUE counts. A null value or one of any other type means not selected.
        return Boolean.TRUE.equals(action.getValue(getSelectionKey(action)));
    }

    /** Returns true if the selectedKey property is not null.
     */
    public static boolean hasSelectedKey(Action action) {
        return action.getValue(getSelectionKey(action)) != null;
    }

    /** Sets the selection property under the key returned by
     * {@link #getSelectionKey(Action)}.
     */
    public static void setSelected(Action action, boolean selected) {
        action.putValue(getSelectionKey(action), selected);
    }

    /** Returns the key that is used to get the selection value of the action.
     * <br>If the action has a value for Action.SELECTED_KEY the method returns
     * Action.SELECTED_KEY, otherwise it returns "Selected".
     */
    public static String getSelectionKey(Action action) {
        // Any non-null SELECTED_KEY value, even FALSE, switches reads and writes to that key.
        // Without one, the "Selected" key is used.
        return isSwingStyleToggleAction(action) ? Action.SELECTED_KEY : "Selected";
    }

    /** Returns true if the action has a value for Action.SELECTED_KEY.
     */
    public static boolean isSwingStyleToggleAction(Action action) {
        return action.getValue(Action.SELECTED_KEY) != null;
    }

    /** Returns true if the action marked as toggle Action, false otherways.
     */
    public static boolean isToggleAction(Action action) {
        // Any "Radio" value, including FALSE, makes the action a toggle action.
        return action.getValue("Radio") != null || hasSelectedKey(action);
    }

    /** Queries the radio property of the action.
     * @param action the action to query
     * @return true if the action has radio property true
     */
    public static boolean isRadio(Action action) {
        return Boolean.TRUE.equals(action.getValue("Radio"));
    }

    /** Sets the radio property of the action
     * @param action the action to set
     * @param radio true sets the action to be a radio action, false unsets it
     */
    public static void setRadio(Action action, boolean radio) {
        // false is stored as Boolean.FALSE rather than removed, so isToggleAction stays true after
        // setRadio(false).
        action.putValue("Radio", radio);
    }

    /** Constructs an action without name and icon.
     */
    public AbstractExtendedAction() {
    }

    /** Constructs a named action with the given name
     * @param name the name of the action
     */
    public AbstractExtendedAction(String name) {
        super(name);
    }

    /** Constructs a named action with the given name and icon
     * @param name the name of the action
     * @param icon the icon of the action
     */
    public AbstractExtendedAction(String name, Icon icon) {
        super(name, icon);
    }
    
}
