/*
 * Keeps a button's selected state and an action's "Selected" value matching in both directions.
 * Construction copies the action's state into the button, then registers a property listener on
 * the action and an item listener on the button. Each listener writes to the other side only when
 * the two values differ, which stops an update from echoing back and forth.
 */
package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.support.AbstractExtendedAction;
import beldetia.marvin.uif.util.listener.ActionPropertyChangeListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Binds a {@link AbstractButton} with an {@link javax.swing.Action}, so that
 * the selected state of the button and the "Selected" property of the action
 * are kept in sync in both directions.
 */
public class ToggleButtonBinding {

    private PropertyChangeListener selectionListener;
    private ItemListener itemListener;

    /**
     * Static factory method for the toggle button - action binder.
     */
    public static ToggleButtonBinding bind(AbstractButton button, Action action) {
        return new ToggleButtonBinding(button, action);
    }

    private ToggleButtonBinding(AbstractButton button, Action action) {
        selectionListener = new SelectionListener(button, action);
        itemListener = new ItemChangeHandler(action);
        // The button is synced before either listener is attached, so this initial change is not
        // pushed back to the action.
        button.setSelected(AbstractExtendedAction.isSelected(action));
        action.addPropertyChangeListener(selectionListener);
        button.addItemListener(itemListener);
    }

    private static class ItemChangeHandler implements ItemListener {

        private Action action;

        public ItemChangeHandler(Action action) {
            this.action = action;
        }

        public void itemStateChanged(ItemEvent e) {
            // Selection is read from the event source, so events from anything other than a button
            // are ignored.
            if (!(e.getSource() instanceof AbstractButton)) {
                return;
            }
            boolean selected = ((AbstractButton) e.getSource()).isSelected();
            // This comparison ends the round trip: putValue fires a property change, and
            // SelectionListener then finds both values equal and does nothing.
            if (selected != AbstractExtendedAction.isSelected(action)) {
                action.putValue("Selected",
                        selected ? Boolean.TRUE : Boolean.FALSE);
            }
        }
    }

    private static class SelectionListener extends ActionPropertyChangeListener {

        private static final long serialVersionUID = 1L;

        public SelectionListener(AbstractButton button, Action action) {
            super(button, action);
        }

        protected void actionPropertyChanged(Object bindingTarget, Action action, PropertyChangeEvent e) {
            // Changes to any other action property are ignored here.
            if (!"Selected".equals(e.getPropertyName())) {
                return;
            }
            boolean selected = AbstractExtendedAction.isSelected(action);
            // The cast holds because the constructor passes the bound button to the superclass as
            // the binding target.
            AbstractButton button = (AbstractButton) bindingTarget;
            if (selected != button.isSelected()) {
                button.setSelected(selected);
            }
        }
    }
}
