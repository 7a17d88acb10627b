package beldetia.marvin.uif.util.swing;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SizeRequirements;

/**
 * A layout manager that allows multiple components to be assigned to 
 * its X or Y axis in a similar a {@code BoxLayout}, with the difference 
 * that invisible components are completely ignored, and one component
 * allowed to "fill up" the rest of the space without the others moving.
 */
class ToolBarBoxLayout implements LayoutManager2 {
    
    // Where the components go.
    private int axis;
    
    private JToolBar toolBar;
    
    private JComponent fillComponent;
    
    private boolean includeComponent;
    
    // Persistent state used to cache the axis requirements.
    private transient SizeRequirements[]   xRequirements;
    private transient SizeRequirements[]   yRequirements;
    private transient SizeRequirements     xTotal;
    private transient SizeRequirements     yTotal;
    
    
    /**
     * Creates a ToolBarBoxLayout manager that lays its components 
     * along the given axis.
     *
     * @param toolBar  the toolBar where this memory belongs to
     * @param axis  the axis to lay out components along - this can
     *   be either {@code BoxLayout.X_AXIS} or
     *   {@code BoxLayout.Y_AXIS}
     */
    public ToolBarBoxLayout(JToolBar toolBar, int axis) {
        // Any other axis is rejected, as BoxLayout does.
        if (axis != BoxLayout.X_AXIS && axis != BoxLayout.Y_AXIS) {
            throw new AWTError("Invalid axis");
        }
        
        this.toolBar = toolBar;
        this.axis = axis;
        includeComponent = false;
    }
    
    public void addLayoutComponent(Component comp, Object constraints) {
        // Any add or remove drops the cached requirements. The argument passed is not used by
        // invalidateLayout.
        invalidateLayout(comp.getParent());
    }
    
    public void addLayoutComponent(String name, Component comp) {
        invalidateLayout(comp.getParent());
    }
    
    /**
     * Returns the orientation-dependent alignment of the object [0.0, 1.0].
     *
     * @param target  the container
     * @return the alignment of the target
     */
    public float getLayoutAlignmentX(Container target) {
        updateRequirements();
        return xTotal.alignment;
    }
    
    /**
     * Returns the orientation-dependent alignment of the object [0.0, 1.0].
     *
     * @param target  the container
     * @return the alignment of the target
     */
    public float getLayoutAlignmentY(Container target) {
        updateRequirements();
        return yTotal.alignment;
    }
    
    /**
     * Invalidates the cached information for laying out the components of
     * the given container.
     *
     * @param target  the container of the components
     */
    public void invalidateLayout(Container target) {
        // The cache is rebuilt lazily by the next call to updateRequirements.
        xRequirements = null;
        yRequirements = null;
        xTotal = null;
        yTotal = null;
    }
    
    /**
     * Lays out the container.
     *
     * @param target  the container to lay out
     */
    public void layoutContainer(Container target) {
        // Sizes and positions come from toolBar, not from target. Array indexes match component
        // indexes and the cached requirements.
        int count = toolBar.getComponentCount();
        int[] xOffsets = new int[count];
        int[] xSpans = new int[count];
        int[] yOffsets = new int[count];
        int[] ySpans = new int[count];
        
        Dimension alloc = toolBar.getSize();
        Insets in = toolBar.getInsets();
        // Inner area, for example a width of 200 with insets of 2 and 2 leaves 196.
        alloc.width -= in.left + in.right;
        alloc.height -= in.top + in.bottom;
        
        // Resolve axis targets.
        final int targetAxis = axis;
        // Positions are always computed left to right, whatever the component orientation.
        final boolean targetLeftToRight = true;
        
        // Keeps the cached requirements and totals consistent while they are read.
        synchronized(this) {
            updateRequirements();

            // Tile the components along the target axis.
            if (targetAxis == BoxLayout.X_AXIS) {
                SizeRequirements.calculateTiledPositions(
                        alloc.width, xTotal, xRequirements, xOffsets, xSpans, targetLeftToRight);
                SizeRequirements.calculateAlignedPositions(
                        alloc.height, yTotal, yRequirements, yOffsets, ySpans);
            } else {
                SizeRequirements.calculateAlignedPositions(
                        alloc.width, xTotal, xRequirements, xOffsets, xSpans, targetLeftToRight);
                SizeRequirements.calculateTiledPositions(
                        alloc.height, yTotal, yRequirements, yOffsets, ySpans);
            }
        }
        
        // Uses the toolbar's own coordinates (origin 0,0), matching the child bounds set below.
        Rectangle toolBarBounds = new Rectangle(toolBar.getSize());
        boolean anyHidden = false;
        for (int i = 0; i < count; i++) {
            Component c = toolBar.getComponent(i);
            // The fill component is skipped here and placed after the overflow check.
            if (c != getFillComponent()) {
                // Adding in long and capping at Integer.MAX_VALUE keeps a large offset from
                // wrapping to a negative value.
                c.setBounds((int) Math.min( (long) in.left + xOffsets[i], Integer.MAX_VALUE),
                        (int) Math.min( (long) in.top + yOffsets[i], Integer.MAX_VALUE),
                        xSpans[i],
                        ySpans[i]);

                // An overflowing child is shrunk to 0 x 0, not hidden. It stays visible, so its
                // requirements and the next layout are unchanged.
                if (c.isVisible() && !toolBarBounds.contains(c.getBounds())) {
                    // hide components that do not fit into the toolbar
                    c.setSize(0, 0);
                    anyHidden = true;
                }
            }
        }

        if (getFillComponent() != null) {
            Dimension size = getFillComponent().getPreferredSize();
            
            // The fill component gets space only when something overflowed or inclusion is on;
            // otherwise it is zero-sized.
            boolean overflow = anyHidden || isIncludeComponent();
            if (!overflow) {
                getFillComponent().setSize(0, 0);
            } else {
                if (targetAxis == BoxLayout.X_AXIS) {
                    // Placed at the far end but never before the left inset. For example, left 2,
                    // width 300 and preferred 40 give x = 262; a preferred width of 400 gives x =
                    // 2.
                    getFillComponent().setBounds(
                            Math.max(in.left, in.left + alloc.width - size.width),
                            in.top,
                            size.width,
                            alloc.height);
                } else {
                    getFillComponent().setBounds(in.left,
                            Math.max(in.top, in.top + alloc.height - size.height),
                            alloc.width,
                            size.height);
                }

                Rectangle fillBounds = getFillComponent().getBounds();
                Rectangle cBounds = new Rectangle();
                // Visible children under the fill component are zeroed so they are not drawn
                // beneath it. cBounds is reused for each child.
                for (int i = 0; i < count; i++) {
                    Component c = toolBar.getComponent(i);
                    if (c != getFillComponent() && fillBounds.intersects(c.getBounds(cBounds)) && c.isVisible()) {
                        c.setSize(0, 0);
                    }
                }
            }
        }

    }
    
    /**
     * Returns the maximum size of the container.
     *
     * @param target  the container
     * @return the maximum size
     */
    public Dimension maximumLayoutSize(Container target) {
        Dimension size;
        
        synchronized(this) {
            updateRequirements();
            size = new Dimension(xTotal.maximum, yTotal.maximum);
        }
        
        Insets insets = target.getInsets();
        // Long arithmetic caps the total at Integer.MAX_VALUE instead of overflowing when the
        // maximum is already near it.
        size.width = (int) Math.min( (long) size.width + insets.left + insets.right, Integer.MAX_VALUE);
        size.height = (int) Math.min( (long) size.height + insets.top + insets.bottom, Integer.MAX_VALUE);
        
        return size;
    }
    
    /**
     * Returns the minimum size of the container.
     *
     * @param target  the container
     * @return the minimum size
     */
    public Dimension minimumLayoutSize(Container target) {
        Dimension size;
        
        synchronized(this) {
            updateRequirements();
            size = new Dimension(xTotal.minimum, yTotal.minimum);
        }
        
        Insets insets = toolBar.getInsets();
        size.width = (int) Math.min( (long) size.width + insets.left + insets.right, Integer.MAX_VALUE);
        size.height = (int) Math.min( (long) size.height + insets.top + insets.bottom, Integer.MAX_VALUE);
        
        return size;
    }
    
    /**
     * Returns the preferred size of the container.
     *
     * @param target  the container
     * @return the preferred size
     */
    public Dimension preferredLayoutSize(Container target) {
        Dimension size;
        
        synchronized(this) {
            updateRequirements();
            size = new Dimension(xTotal.preferred, yTotal.preferred);
        }
        
        Insets insets = toolBar.getInsets();
        size.width = (int) Math.min( (long) size.width + insets.left + insets.right, Integer.MAX_VALUE);
        size.height = (int) Math.min( (long) size.height + insets.top + insets.bottom, Integer.MAX_VALUE);
        
        return size;
    }
    
    public void removeLayoutComponent(Component comp) {
        invalidateLayout(comp.getParent());
    }
    
    
    /**
     * Recreate the cached set of children and the heights and widths arrays.
     * This should be called whenever the cached set of visible children
     * becomes invalid.
     */
    private void updateRequirements() {
        // Make sure that the child request cache is initialized.
        if ((xRequirements == null) || (yRequirements == null)) {
            int count = toolBar.getComponentCount();
            
            xRequirements = new SizeRequirements[count];
            yRequirements = new SizeRequirements[count];

            for (int i = 0; i < count; ++i) {
                Component c = toolBar.getComponent(i);

                // Hidden children and an excluded fill component still get a zero-size slot, so
                // array indexes keep matching component indexes.
                if (!c.isVisible() || (c == getFillComponent() && !isIncludeComponent())) {
                    xRequirements[i] = new SizeRequirements(0, 0, 0, c.getAlignmentX());
                    yRequirements[i] = new SizeRequirements(0, 0, 0, c.getAlignmentY());
                } else {
                    Dimension min = c.getMinimumSize();
                    Dimension pref = c.getPreferredSize();
                    Dimension max = c.getMaximumSize();
                    xRequirements[i] =
                            new SizeRequirements(min.width, pref.width, max.width, c.getAlignmentX());
                    yRequirements[i] =
                            new SizeRequirements(min.height, pref.height, max.height, c.getAlignmentY());
                }
            }

            // Create the parent requirements.
            if (axis == BoxLayout.X_AXIS) {
                xTotal = SizeRequirements.getTiledSizeRequirements(xRequirements);
                yTotal = SizeRequirements.getAlignedSizeRequirements(yRequirements);
            } else {
                xTotal = SizeRequirements.getAlignedSizeRequirements(xRequirements);
                yTotal = SizeRequirements.getTiledSizeRequirements(yRequirements);
            }
        }
    }
    
    /**
     * Sets the fill component, which will have no preferred size.
     * @param fillComponent
     */
    public void setFillComponent(JComponent fillComponent) {
        // The cached requirements are not cleared. They reflect the new component only after the
        // next invalidateLayout.
        this.fillComponent = fillComponent;
    }
    
    /**
     * Returns the fill component, which will have no preferred size.
     */
    public JComponent getFillComponent() {
        return fillComponent;
    }

    /**
     * Returns if the center component is included in the layout.
     */
    public boolean isIncludeComponent() {
        return includeComponent;
    }

    /**
     * Sets whether the center component should be included in the layout.
     * @param includeComponent
     */
    public void setIncludeComponent(boolean includeComponent) {
        this.includeComponent = includeComponent;
        // Inclusion changes the fill component's requirement, so the cache is dropped at once.
        invalidateLayout(toolBar);
    }
}
