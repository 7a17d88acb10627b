package beldetia.marvin.uif.util.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * A layout manager which invisible components are completely ignored,
 * and one component allowed to "fill up" the rest of the space without the others moving.
 * The specified container should be an instance of the {@link JToolBar} class because
 * of the property listening.
 */
class ToolBarLayout implements LayoutManager2, PropertyChangeListener {
    
    ////////////////////
    // Instance data //
    ///////////////////
    
    // Toolbar in which the layout is contained.
    private JToolBar toolBar;
    
    // The wrapped layout manager which does the actual ToolBar layout.
    private ToolBarBoxLayout boxLayout;
    
    // The fill component.
    private JComponent fillComponent;
    
    
    //////////////////
    // Constructor //
    /////////////////
    
    /**
     * Creates a ToolBarLayout manager that lays its components along 
     * the given axis.
     * @param toolBar  the toolBar where this memory belongs to
     * @param fillComponent  the component to be resized
     * @param axis  the axis to lay out components along - this can
     * be either {@code BoxLayout.X_AXIS} or {@code BoxLayout.Y_AXIS}
     */
    public ToolBarLayout(JToolBar toolBar, JComponent fillComponent, int axis) {
        // A fill component that is not a child yet is added to the toolbar. This happens before
        // this layout exists, so the toolbar's current layout receives the add.
        if (fillComponent != null && toolBar.getComponentIndex(fillComponent) == -1) {
            toolBar.add(fillComponent);
        }
        
        this.toolBar = toolBar;
        this.fillComponent = fillComponent;
        // createBoxLayout reads toolBar and fillComponent, so it must follow their assignment.
        this.boxLayout = createBoxLayout(axis);
        // Receives every property change; only "orientation" is acted on.
        toolBar.addPropertyChangeListener(this);
    }
    
    
    //////////
    // API //
    /////////
    
    /**
     * Adds the specified component to the layout, using the specified constraint object.
     * For ToolBarLayout, this call simply delegates to the contained ToolBarBoxLayout.
     */
    public void addLayoutComponent(Component component, Object constraint) {
        boxLayout.addLayoutComponent(component, constraint);
    }
    
    /**
     * If the layout manager uses a per-component string, adds the component {@code component} to the layout, 
     * associating it with the string specified by {@code name}. For ToolBarLayout, this call simply delegates to the contained ToolBarBoxLayout.
     */
    public void addLayoutComponent(String name, Component component) {
        boxLayout.addLayoutComponent(name, component);
    }
    
    /**
     * For ToolBarLayout, this call simply delegates to {@link ToolBarBoxLayout#getLayoutAlignmentX(Container)}.
     */
    public float getLayoutAlignmentX(Container target) {
        return boxLayout.getLayoutAlignmentX(target);
    }
    
    /**
     * For ToolBarLayout, this call simply delegates to {@link ToolBarBoxLayout#getLayoutAlignmentY(Container)}.
     */
    public float getLayoutAlignmentY(Container target) {
        return boxLayout.getLayoutAlignmentY(target);
    }
    
    /**
     * Invalidates the layout, indicating that if the layout manager has cached information
     * it should be discarded. For ToolBarLayout, this call simply delegates to {@link ToolBarBoxLayout#invalidateLayout(Container)}.
     */
    public void invalidateLayout(Container target) {
        boxLayout.invalidateLayout(target);
    }
    
    /**
     * Lays out the specified container. For ToolBarLayout, this call simply delegates to {@link ToolBarBoxLayout#layoutContainer(Container)}.
     */
    public void layoutContainer(Container target) {
        boxLayout.layoutContainer(target);
    }
    
    /**
     * Calculates the maximum size dimensions for the specified container, given the components
     * it contains. For ToolBarLayout, this call simply delegates to {@link ToolBarBoxLayout#maximumLayoutSize(Container)}.
     */
    public Dimension maximumLayoutSize(Container target) {
        return boxLayout.maximumLayoutSize(target);
    }
    
    /**
     * Calculates the minimum size dimensions for the specified container, given the components
     * it contains. For ToolBarLayout, this call simply delegates to {@link ToolBarBoxLayout#minimumLayoutSize(Container)}.
     */
    public Dimension minimumLayoutSize(Container target) {
        return boxLayout.minimumLayoutSize(target);
    }
    
    /**
     * Calculates the preferred size dimensions for the specified container, given the components
     * it contains. For ToolBarLayout, this call simply delegates to {@link ToolBarBoxLayout#preferredLayoutSize(Container)}.
     */
    public Dimension preferredLayoutSize(Container target) {
        return boxLayout.preferredLayoutSize(target);
    }
    
    /**
     * Removes the specified component from the layout.
     */
    public void removeLayoutComponent(Component component) {
        boxLayout.removeLayoutComponent(component);
    }
    
    /**
     * Creates a new {@code ToolBarBoxLayout} if the <i>orientation</i>
     * property is changed.
     * @param event  the property change event
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("orientation")) {  // NOI18N
            // The new box layout starts with an empty cache and inclusion off. A previous
            // setIncludeComponent(true) is not carried over.
            boxLayout = createBoxLayout(((Integer) event.getNewValue()).intValue());
        }
    }
    
    /**
     * Returns the fill component, wich will be resized.
     * @return the fill component
     */
    public JComponent getFillComponent() {
        return fillComponent;
    }
    
    /**
     * Sets the fill component, which will have no preferred size.
     * @param fillComponent the new fillComponent
     */
    public void setFillComponent(JComponent fillComponent) {
        // Kept here as well, so a box layout recreated on orientation change gets the same
        // component. Unlike the constructor, this does not add it to the toolbar.
        this.fillComponent = fillComponent;
        boxLayout.setFillComponent(fillComponent);
    }
    
    /**
     * Returns if the center component is included in the layout.
     */
    public boolean isIncludeComponent() {
        return boxLayout.isIncludeComponent();
    }
    
    /**
     * Sets whether the center component should be included in the layout.
     * @param include
     */
    public void setIncludeComponent(boolean include) {
        boxLayout.setIncludeComponent(include);
    }
    
    
    //////////////////////
    // Helper methods //
    ////////////////////
    
    /**
     * Creates a new {@code ToolBarBoxLayout}.
     * @param orientation  the orientation of the box layout
     * @return the box layout
     */
    private ToolBarBoxLayout createBoxLayout(int orientation) {
        
        ToolBarBoxLayout boxLayout;
        // Any orientation other than VERTICAL gives a horizontal layout.
        if (orientation == JToolBar.VERTICAL) {
            boxLayout = new ToolBarBoxLayout(toolBar, BoxLayout.Y_AXIS);
        } else {
            boxLayout = new ToolBarBoxLayout(toolBar, BoxLayout.X_AXIS);
        }
        boxLayout.setFillComponent(fillComponent);
        
        return boxLayout;
    }
}
