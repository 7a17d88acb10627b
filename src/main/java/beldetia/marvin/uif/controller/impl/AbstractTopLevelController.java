/*
 * Base for controllers that own a container component: it keeps the menu-icon and mnemonic flags,
 * pushes them into a BindingManager as a ConfigurationContext, and refreshes the container when
 * they change. Subclasses call initContainer once their container exists, so a UI property change
 * on it triggers updateUI; dispose releases all bindings and removes that listener. The button and
 * menu factories are not set by the constructor; ControllerBuilder assigns them right after
 * construction.
 */
package beldetia.marvin.uif.controller.impl;

import beldetia.marvin.uif.action.GUIDefaults;
import beldetia.marvin.uif.component.ButtonFactory;
import beldetia.marvin.uif.component.MenuFactory;
import beldetia.marvin.uif.controller.TopLevelController;
import beldetia.marvin.uif.controller.impl.binding.BindingManager;
import beldetia.marvin.uif.controller.impl.binding.ConfigurationContext;
import beldetia.marvin.uif.controller.support.AbstractGroupController;
import beldetia.marvin.uif.controller.support.ItemControllerFactory;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Abstract base for top level controllers. Top level controllers have an
 * UI component themself.
 *
 */
abstract class AbstractTopLevelController
extends AbstractGroupController
implements TopLevelController {
    // Applied menu and button settings
    private boolean showMenuIcons;
    private boolean showMnemonic;
    private ButtonFactory buttonFactory;
    private MenuFactory menuFactory;
    private BindingManager bindingManager;
    /**
     * Set only by initContainer; dispose removes it only when hasComponent is true.
     */
    private PropertyChangeListener uiListener;

    public AbstractTopLevelController(ItemGroup group, 
            ItemControllerFactory controllerFactory, 
            BindingManager bindingManager) {
        super(group, controllerFactory);
        this.bindingManager = bindingManager;
        // Flags start from GUIDefaults, but the context reaches the binding manager only through
        // updateBindings, which the constructor does not call.
        initDefaults();
    }

    private void initDefaults() {
        showMenuIcons = GUIDefaults.getDefaultMenuIconVisible();
        showMnemonic = GUIDefaults.getDefaultMnemonicVisible();
    }

    protected void initContainer(final JComponent container) {
        uiListener = new UIHandler(this, container);
        container.addPropertyChangeListener(uiListener);
    }

//=============================================================================
// Configuration for rendering
//=============================================================================
    /**
     * Returns with the current configuration context.
     */
    protected ConfigurationContext getContext() {
        // A new context is built on each call from the current flags, so overriding
        // getShowMenuIcons or getShowMnemonic changes what the bindings receive.
        return new ConfigurationContext(getShowMenuIcons(), getShowMnemonic());
    }

    /** 
     * Updates the bindings of the binding manager to the actual configuration 
     * context.
     */
    protected final void updateBindings() {
        // The manager gets the new context before the container is revalidated and repainted, so
        // the refresh happens after the bindings change.
        bindingManager.setContext(getContext());
        if (hasComponent()) {
        	getContainer().revalidate();
        	getContainer().repaint();
        }
    }
    
    // TopLevelController interface impl.
    public boolean getShowMenuIcons() {
        return showMenuIcons;
    }

    public boolean getShowMnemonic() {
        return showMnemonic;
    }

    public void setShowMenuIcons(boolean show) {
        // An unchanged value returns early, so repeated calls neither rebind nor repaint.
        if (show != getShowMenuIcons()) {
            showMenuIcons = show;
            updateBindings();
        }
    }

    public void setShowMnemonic(boolean show) {
        if (show != getShowMnemonic()) {
            showMnemonic = show;
            updateBindings();
        }
    }

    /**
     * Package-private; ControllerBuilder.configureController sets these, and they are null until
     * it or another caller in this package does.
     */
    ButtonFactory getButtonFactory() {
        return buttonFactory;
    }

    void setButtonFactory(ButtonFactory factory) {
        this.buttonFactory = factory;
    }

    MenuFactory getMenuFactory() {
        return menuFactory;
    }

    void setMenuFactory(MenuFactory factory) {
        this.menuFactory = factory;
    }

    protected void uiChanged() {
        updateUI();
    }

//=============================================================================
// Reset
//=============================================================================
    public void dispose() {
        // Bindings are released first, then the UI listener is detached from the container, and
        // only after both does the base class dispose.
        bindingManager.releaseAll();
        if (hasComponent()) {
            getContainer().removePropertyChangeListener(uiListener);
        }
        super.dispose();
    }

    /** 
     * These two methods have no effect on menubars and popups 
     */
    public void setEnabled(boolean enabled) {
    }

    public boolean isEnabled() {
        return true; // Always
    }

//=============================================================================
// Listeners
//=============================================================================
    private static class UIHandler extends WeakPropertyChangeListener {
        public UIHandler(AbstractTopLevelController controller, 
                         Object container) {
            super(controller, container);
        }

        protected void propertyChanged(
                final Object target, 
                final Object source, 
                final PropertyChangeEvent evt) {
            // A null property name means several properties may have changed at once, so it is
            // handled like a UI change; the target is cast back to the controller.
            if (evt.getPropertyName() == null ||
                "UI".equals(evt.getPropertyName())) {
                ((AbstractTopLevelController)target).uiChanged();
            }
        }
    }
}
