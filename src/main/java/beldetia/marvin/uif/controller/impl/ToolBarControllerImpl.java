/*
 * Drives a JToolBar for a ToolBarGroup. The button factory creates the bar, and its name and
 * visibility are bound from the group's display properties. Button mode, large icons and the
 * enabled flag feed the ConfigurationContext built by getContext, and each of their setters calls
 * updateBindings. A StyleChangeHandler registered on the group reacts to "style" and "visible"
 * property changes. Content refreshes requested while the group is invisible are held as pending
 * and replayed when visibility changes. Disabling the bar also locks its floatable setting, which
 * is saved in a client property and restored on re-enable.
 */
package beldetia.marvin.uif.controller.impl;

import beldetia.marvin.uif.controller.StyledController;
import beldetia.marvin.uif.controller.impl.binding.Binding;
import beldetia.marvin.uif.controller.impl.binding.BindingManager;
import beldetia.marvin.uif.controller.impl.binding.Bindings;
import beldetia.marvin.uif.controller.impl.binding.ConfigurationContext;
import beldetia.marvin.uif.controller.support.ItemController;
import beldetia.marvin.uif.controller.support.ItemControllerFactory;
import beldetia.marvin.uif.controller.support.ToolBarItemController;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JToolBar;

class ToolBarControllerImpl extends AbstractTopLevelController implements StyledController {

    /**
     * A private Object instance used as a client-property key, so no other code can produce an
     * equal key.
     */
    private static final Object FLOATABLE_KEY = new Object();
    /**
     * Created in newToolBar and released in dispose.
     */
    private Binding binding;
    private boolean useLargeIcons = true;
    private boolean enabled = true;
    /**
     * Records a content change that was skipped because the group was invisible; refreshIfPending
     * consumes it.
     */
    private boolean refreshPending;
    
    private PropertyChangeListener styleListener;
    public ToolBarControllerImpl(ToolBarGroup toolBar, BindingManager bm, ItemControllerFactory factory) {
        super(toolBar, factory, bm);
        // Kept in a field so dispose can remove the same listener from the group.
        styleListener = new StyleChangeHandler(this, toolBar);
        toolBar.addPropertyChangeListener(styleListener);
        updateBindings();
    }

    protected ToolBarItemController itemToController(Item item) {
        return getFactory().createToolBarController(item);
    }

    protected void fillToolBar(ToolBarItemController controller) {
        controller.fill(getToolBar());
    }

    protected JToolBar newToolBar() {
        JToolBar toolBar = getButtonFactory().createToolBar();
        // Binds only name and visibility from the group's display properties, using the context
        // current at creation.
        binding = Bindings.bindNameAndVisibility(toolBar, getToolBarGroup().getDisplayProperties(), getContext());
        // The new bar starts in the controller's current enabled state, so a controller disabled
        // before creation yields a locked bar.
        setBarEnabled(toolBar, isEnabled());
        return toolBar;
    }
    
    @Override
    protected ConfigurationContext getContext() {
        // The third and fourth flags derive from the button mode. For mode 0 they are true and
        // false; for mode 1 they are false and true. Any other value, such as 2, makes both true.
        return new ConfigurationContext(
                getShowMenuIcons(), getShowMnemonic(), 
                getButtonMode() != 1, 
                getButtonMode() != 0, 
                getUseLargeIcons(), isEnabled());
    }

    public JToolBar getToolBar() {
        return (JToolBar) getContainer();
    }

    private ToolBarGroup getToolBarGroup() {
        return (ToolBarGroup) getGroup();
    }
    
    public int getButtonMode() {
        return getToolBarGroup().getButtonStyle();
    }
    public void setButtonMode(int buttonStyle) {
        // The style is stored on the group, so getButtonMode and later contexts read it back from
        // there.
        getToolBarGroup().setButtonStyle(buttonStyle);
        updateBindings();
    }
    
    public boolean getUseLargeIcons() {
        return useLargeIcons;
    }
    
    public void setUseLargeIcons(boolean theUseLargeIcons) {
        this.useLargeIcons = theUseLargeIcons;
        updateBindings();
    }
    
    
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Bindings are updated even before the bar exists; the bar itself is touched only when it
        // has been created.
        updateBindings();
        if (hasComponent())
            setBarEnabled((JToolBar) getContainer(), enabled);
    }

    @Override
    protected void contentChanged() {
        // Without a component the change is dropped entirely and not marked pending.
        if (!hasComponent())
            return;
        if (!getGroup().isVisible()) {
            // The refresh is postponed until the group becomes visible; refreshIfPending replays
            // it.
            refreshPending = true;
            return;
        }
        refreshPending = false;
        super.contentChanged();
    }

    /**
     * If the group is still invisible, contentChanged marks the refresh pending again, so the
     * request is not lost.
     */
    protected void refreshIfPending() {
        if (!refreshPending)
            return;
        contentChanged();
    }
    
    /**
     * Example: a floatable bar that is disabled stores TRUE under FLOATABLE_KEY and becomes
     * non-floatable. Disabling it again keeps the stored TRUE because the key is already set.
     * Enabling restores floatable true and clears the key. Enabling with nothing stored leaves
     * floatable unchanged.
     */
    private void setBarEnabled(JToolBar toolBar, boolean enabled) {
        toolBar.setEnabled(enabled);
        if (enabled) {
            // unlock floatable property
            if (toolBar.getClientProperty(FLOATABLE_KEY) != null) {
                Boolean floatable = (Boolean) toolBar.getClientProperty(FLOATABLE_KEY);
                // The key is cleared before floatable is restored, so a later disable saves the
                // then-current value afresh.
                toolBar.putClientProperty(FLOATABLE_KEY, null);
                toolBar.setFloatable(floatable);
            }
        } else {
            if (toolBar.getClientProperty(FLOATABLE_KEY) == null) {
                // Only the first disable saves the value, so repeated disables cannot overwrite
                // the original with false.
                toolBar.putClientProperty(FLOATABLE_KEY, toolBar.isFloatable());        
            }
            toolBar.setFloatable(false);
        }
    }
    
    public void dispose() {
        // The binding exists only if a bar was created.
        if (binding != null)
            binding.release();
        if (getToolBarGroup() != null)
            getToolBarGroup().removePropertyChangeListener(styleListener);
        super.dispose();
    }

    public JComponent getComponent() {
        return getToolBar();
    }

    protected ItemController createController(Item item) {
        return itemToController(item);
    }

    protected JComponent createContainer() {
        return newToolBar();
    }
    
    protected void fillContainer(ItemController controller) {
        fillToolBar((ToolBarItemController)controller);
    }
    
    
    
    /**
     * Passes the controller as the target, and propertyChanged receives it back as that target.
     */
    private static class StyleChangeHandler extends WeakPropertyChangeListener {

        public StyleChangeHandler(ToolBarControllerImpl controller, ToolBarGroup toolBar) {
            super(controller, toolBar);
        }
        
        protected void propertyChanged(Object target, Object source, PropertyChangeEvent e) {
            // A null property name follows the JavaBeans convention for an unspecified change, so
            // both reactions run for it.
            if (e.getPropertyName() == null || e.getPropertyName().equals("style")) {
                ((ToolBarControllerImpl) target).updateBindings();
            }
            // A visibility change gives a postponed refresh the chance to run.
            if (e.getPropertyName() == null || e.getPropertyName().equals("visible")) {
                ((ToolBarControllerImpl) target).refreshIfPending();
            }
        }
        
    }

}
