package beldetia.marvin.uif.action.support;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;

/**
 * Abstract implementation of the {@link Action} interface
 * that supports the selection state easily.
 */
public abstract class AbstractStateAction extends AbstractExtendedAction {

    /**
     * Creates a new non selected non radio action.
     */
    public AbstractStateAction() {
        this(false, false);
    }

    /** Constructs an AbstractStateAction with the given selected and radio properties
     * 
     * @param selected true sets the action selected, false unsets the action
     * @param radio true sets the action as a radio action, false unsets it
     * this action
     */
    public AbstractStateAction(boolean selected, boolean radio) {
        this(null, selected, radio);
    }

    /** Constructs a named AbstractStateAction.
     * 
     * @param name The action name
     */
    public AbstractStateAction(String name) {
        this(name, false, false);
    }

    /** Constructs an AbstractStateAction with the given name and selected and
     * radio properties
     * 
     * @param name the name of the created action
     * @param selected true sets the action selected, false unsets the action
     * @param radio true sets the action as a radio action, false unsets it
     * this action
     */
    public AbstractStateAction(String name,
            boolean selected, boolean radio) {
        this(name, null, selected, radio);
    }

    /**
     * Creates a new named icon action.
     * @param name the name of the action
     * @param icon its icon
     */
    public AbstractStateAction(String name, Icon icon) {
        this(name, icon, false, false);
    }
    
    /** Constructs an AbstractStateAction with the given name, icon selected and
     * radio properties
     * 
     * @param name the name of the created action
     * @param icon the icon of the action
     * @param selected true sets the action selected, false unsets the action
     * @param radio true sets the action as a radio action, false unsets it
     * this action
     */
    public AbstractStateAction(String name, Icon icon,
            boolean selected, boolean radio) {
        // setRadio and setSelected run before the SelectionHandler is added, so the constructor's
        // initial values never call stateChanged.
        super(name, icon);
        // The "Radio" value is always stored, so every instance counts as a toggle action.
        this.setRadio(radio);
        this.setSelected(selected);
        this.addPropertyChangeListener(new SelectionHandler());
    }

    /** Queries the radio property of the action. If true, the action behaves
     * like radio button, otherwise like a check button.
     * 
     * @return true if the action behaves radio button-like, false if behaves
     * check button-like
     */
    public boolean isRadio() {
        return isRadio(this);
    }
    
    /** Sets the radio property of the action.
     * @param radio the radio property value
     */
    public void setRadio(boolean radio) {
        setRadio(this, radio);
    }

    /** Called after the internal selection state of the action has changed extended
     * classes can implement their behaviour triggered on the state change.
     */
    protected void stateChanged() {}

    /** Sets whether the action is selected or not.
     * @param selected the new selection value
     */
    public void setSelected(boolean selected) {
        boolean oldSel = isSelected();
        // When selected is false on a fresh action, nothing is stored and "Selected" stays absent
        // until it is first set to true.
        if (oldSel != selected) {
            // This setter always writes the "Selected" key, whichever key getSelectionKey would
            // pick for reads.
            this.putValue("Selected",
                    (selected ? Boolean.TRUE : Boolean.FALSE));
        }
    }

    /** Returns whether the action is selected or not.
     * @return true if the action is selected
     */
    public boolean isSelected() {
        return isSelected(this);
    }
    
    /** Responds to the selection property change of the action.
     */
    private class SelectionHandler implements PropertyChangeListener {
        /**
         * Constructs a {@link SelectionHandler}
         */
        public SelectionHandler() {
        }
        
        /**
         * {@inheritDoc}
         */
        public void propertyChange(PropertyChangeEvent e) {
            // Only changes to the "Selected" key trigger stateChanged. The listener runs after the
            // new value is stored, so isSelected already reflects it.
            if ("Selected".equals(e.getPropertyName())) {
                AbstractStateAction.this.stateChanged();
            }
        }
    }
}
