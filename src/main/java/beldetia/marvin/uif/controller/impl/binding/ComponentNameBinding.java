/*
 * Extends the generic component binding by copying the display name into the component's name and
 * the description into its tooltip, both at construction and on every change to the display
 * properties. The base constructor first stores the help ID and applies the context; only then is
 * the listener registered and the first copy made. release removes the listener before the base
 * class clears the properties reference that removal needs.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Keeps the component's name and tooltip in sync with the display properties.
 */
class ComponentNameBinding
    extends ComponentBinding {

    private PropertyChangeListener propertyListener;    
    
    public ComponentNameBinding(
            JComponent component,            
            DisplayProperties properties,
            ConfigurationContext context) {
        super(component, properties, context);
        propertyListener = new PropertyChangeHandler(this, properties);
        properties.addPropertyChangeListener(propertyListener);
        updateNameAndTooltip();
    }
    
    private void updateNameAndTooltip() {
        getComponent().setName(getProperties().getDisplayName());
        getComponent().setToolTipText(getProperties().getDescription());
    }
    
    @Override
    public void release() {
        // Must run before super.release, which nulls what getProperties returns.
        getProperties().removePropertyChangeListener(propertyListener);
        propertyListener = null;
        super.release();
    }
    
    private static class PropertyChangeHandler 
        extends WeakPropertyChangeListener {

        private static final long serialVersionUID = -1139182820613009839L;

        public PropertyChangeHandler(ComponentNameBinding owner,
                final DisplayProperties source) {
            super(owner, source);
        }

        @Override
        protected void propertyChanged(Object owner, Object source,
                PropertyChangeEvent evt) {
            ((ComponentNameBinding)owner).updateNameAndTooltip();
        }
        
    }

}
