/*
 * Extends the button binding with two-way syncing of the selected state between a toggle button
 * and its action, read and written through AbstractExtendedAction. Changes to the action's
 * selection key, and every face update, push the action's state to the button. Item events from
 * the button run syncAction, which, depending on the kind of toggle action, either copies the
 * button's state to the action or resets the button to the action's state.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;
import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.util.listener.WeakItemListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;

class ToggleButtonBinding
    extends ButtonBinding {

    private ItemListener itemListener;

    /**
     * 
     * @param button
     * @param action
     * @param actionProperties
     * @param displayProperties
     * @param configurer
     */
    public ToggleButtonBinding(
            AbstractButton button,
            Action action, 
            ActionProperties actionProperties,
            DisplayProperties displayProperties,
            Configurer configurer) {
        this(button, action, actionProperties, displayProperties, configurer, null);
    }

    /**
     * 
     * @param button
     * @param action
     * @param actionProperties
     * @param displayProperties
     * @param configurer
     * @param context
     */
    public ToggleButtonBinding(
            AbstractButton button,
            Action action, 
            ActionProperties actionProperties,
            DisplayProperties displayProperties,
            Configurer configurer,
            ConfigurationContext context) {
        super(button, action, actionProperties, displayProperties, configurer, context);
        // This private initialize is separate from ButtonBinding's, which has already run inside
        // super; the item listener is added only after the first selection sync.
        initialize();
    }
    
    private void initialize() {
        syncSelected();
        itemListener = new ItemChangeHandler(this, getButton());
        getButton().addItemListener(itemListener);
    }
    
    @Override
    public void release() {
        // Removes the listener while the button is still reachable, since super.release sets it to
        // null.
        if (itemListener != null && getButton() != null) {
            getButton().removeItemListener(itemListener);
            itemListener = null;
        }
        super.release();
    }

    @Override
    protected void onPropertyChanged(PropertyChangeEvent evt) {
        if (AbstractExtendedAction.getSelectionKey(getAction()).equals(
                    evt.getPropertyName())) {
            syncSelected();
        } else {
            super.onPropertyChanged(evt);
        }
    }

    @Override
    protected void updateButton() {
        // Also runs from ButtonBinding's constructor, so the selection is already synced before
        // this class's initialize runs.
        super.updateButton();
        syncSelected();
    }
    
    private void syncSelected() {
        boolean selected = AbstractExtendedAction.isSelected(getAction());
        // The button is set only when it differs, which avoids redundant setSelected calls.
        if (selected != getButton().isSelected()) {
            getButton().setSelected(selected);
        }
    }

    private void syncAction() {
        // For a toggle action that is not Swing style the action owns the state, so the button is
        // reset to it; otherwise the button's state is written to the action. Example: a button
        // turned on while the action reads false makes the action true in the second case, and
        // turns the button back off in the first.
        if (AbstractExtendedAction.isToggleAction(getAction()) 
                && !AbstractExtendedAction.isSwingStyleToggleAction(getAction())) {
            syncSelected();
        } else { 
            if (getButton().isSelected() != 
                AbstractExtendedAction.isSelected(getAction())) {
                AbstractExtendedAction.setSelected(getAction(),
                        getButton().isSelected());
            }
        }
    }
    
    private static class ItemChangeHandler 
        extends WeakItemListener {

        private static final long serialVersionUID = -6833491124336885257L;

        public ItemChangeHandler(ToggleButtonBinding owner, Object source) {
            super(owner, source);
        }

        @Override
        protected void itemStateChanged(Object owner, Object source,
                ItemEvent evt) {
            ((ToggleButtonBinding)owner).syncAction();
        }
        
    }
    
}
