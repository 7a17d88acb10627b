/*
 * Keeps JSeparator children from showing at either end or next to each other by wrapping a
 * container's layout manager. The wrapper fixes separator visibility just before each size query
 * or layout pass, then delegates. A LayoutManager2 delegate gets a Wrapper2, which becomes dirty
 * only on invalidateLayout. Any other delegate gets a Wrapper, which listens to the container and
 * its children and becomes dirty on add, remove, show and hide. UIResource delegates get wrappers
 * that keep the UIResource marker Swing uses to tell look-and-feel layouts from application ones.
 */
package beldetia.marvin.uif.util.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.plaf.UIResource;

/**
 * Handles the JSeparator components.
 * <pre>
 * Rules:
 * * should not be first or last
 * * should not follow another visible separator
 * * should not be followed by another visible separator
 * </pre>
 */

public class SeparatorHandlerLayout implements PropertyChangeListener {

    /** Disables instantiating. */
    private SeparatorHandlerLayout() {
    }

    /**
     * Creates a wrapper for the specified layout
     * which handles the JSeparator components.
     * @param container  the container
     * @param layout  the layout to be wrapped
     */
    public static LayoutManager createWrapper(Container container, LayoutManager layout) {
        // Unlike install, sets nothing on the container and adds no UI listener; the caller must
        // set the returned layout. A null layout gives null.
        return wrapLayout(container, layout);
    }

    /**
     * Installs a layout on a component which handles the JSeparator components.
     * @param comp  the component
     */
    public static void install(JComponent comp) {
        // Only a warning: updateLayout then keeps the existing wrapper, but another UI listener is
        // still added.
        if (comp.getLayout() instanceof Wrapper) {
            System.err.println("Component layout is a Wrapper instance!");
        }
        SeparatorHandlerLayout wrapper = new SeparatorHandlerLayout();
        updateLayout(comp);
        // A UI change may install a fresh, unwrapped layout, so the wrapping is redone after each
        // one.
        comp.addPropertyChangeListener("UI", wrapper);        // NOI18N
    }

    //if the UI changes, installs a new wrapper layout
    public void propertyChange(PropertyChangeEvent e) {
        if (!(e.getSource() instanceof Container)) {
            return;
        }
        updateLayout((Container) e.getSource());
    }

    //updates a layout
    private static void updateLayout(Container container) {
        if (container.getLayout() == null) {
            return;
        }

        // Stops a wrapper from being wrapped again when the UI property fires but the layout was
        // kept.
        if (container.getLayout() instanceof Wrapper) {
            // Already wrapped
            return;
        }

        container.setLayout(wrapLayout(container, container.getLayout()));
    }

    //creates a wrapper for the specified layout
    private static LayoutManager wrapLayout(Container container, LayoutManager delegate) {
        if (delegate == null) {
            return null;
        }

        // Wrapper2 is given no container, so it registers no listeners; Wrapper needs the
        // container to follow child changes.
        if (delegate instanceof LayoutManager2) {
            return (delegate instanceof UIResource) ? new UIWrapper2((LayoutManager2) delegate) : new Wrapper2((LayoutManager2) delegate);
        }

        return (delegate instanceof UIResource) ? new UIWrapper(container, delegate) : new Wrapper(container, delegate);
    }

    /* Wrappers */

    // Implements LayoutManager2 and UIResource.
    private static final class UIWrapper2 extends Wrapper2 implements UIResource {

        public UIWrapper2(LayoutManager2 delegate) {
            super(delegate);
        }
    }

    // Implements UIResource and other delegated methods.
    private static final class UIWrapper extends Wrapper implements UIResource {

        public UIWrapper(Container container, LayoutManager delegate) {
            super(container, delegate);
        }
    }

    // Implements delegated LayoutManager2 methods.
    private static class Wrapper2 extends AbstractWrapper implements LayoutManager2 {

        public Wrapper2(LayoutManager2 delegate) {
            super(delegate);
        }

        private LayoutManager2 getLayoutManager2() {
            return (LayoutManager2) getDelegate();
        }

        public void addLayoutComponent(Component comp, Object constraints) {
            getLayoutManager2().addLayoutComponent(comp, constraints);
        }

        public Dimension maximumLayoutSize(Container target) {
            return getLayoutManager2().maximumLayoutSize(target);
        }

        public float getLayoutAlignmentX(Container target) {
            return getLayoutManager2().getLayoutAlignmentX(target);
        }

        public float getLayoutAlignmentY(Container target) {
            return getLayoutManager2().getLayoutAlignmentY(target);
        }

        public void invalidateLayout(Container target) {
            // Marked before delegating, so the next size query or layout pass recomputes separator
            // visibility.
            markDirty();
            getLayoutManager2().invalidateLayout(target);
        }
    }

    // Implements other remaining delegated methods.
    private static class Wrapper extends AbstractWrapper implements ComponentListener, ContainerListener {

        /**
         * Children added later get this listener in componentAdded, so show and hide are tracked
         * for every child.
         */
        public Wrapper(Container container, LayoutManager delegate) {
            super(delegate);
            container.addContainerListener(this);
            Component[] components = container.getComponents();
            for (Component component : components) {
                component.addComponentListener(this);
            }
        }

        public void componentAdded(ContainerEvent e) {
            if (isContainerActive(e.getContainer())) {
                e.getChild().addComponentListener(this);
                markDirty();
            }
        }

        private boolean isComponentActive(Component component) {
            // A child whose parent now uses another layout drops this listener and reports
            // inactive. A child with no parent counts as active.
            if ((component.getParent() != null) && (component.getParent().getLayout() != this)) {
                component.removeComponentListener(this);
                return false;
            }

            return true;
        }

        private boolean isContainerActive(Container container) {
            if (container == null) {
                return false;
            }

            // The container has switched layouts, so this wrapper detaches and stops reacting.
            if (container.getLayout() != this) {
                container.removeContainerListener(this);
                return false;
            }

            return true;
        }

        public void componentRemoved(ContainerEvent e) {
            // Detaches from the removed child even when the container has changed layouts, so no
            // listener stays on it.
            e.getChild().removeComponentListener(this);
            markDirty();
        }

        public void componentResized(ComponentEvent e) {
            // ignore
        }

        public void componentMoved(ComponentEvent e) {
            // ignore
        }

        public void componentShown(ComponentEvent e) {
            if (isComponentActive(e.getComponent())) {
                markDirty();
            }
        }

        public void componentHidden(ComponentEvent e) {
            if (isComponentActive(e.getComponent())) {
                markDirty();
            }
        }
    }

    // Implements the methods that are common to the Layout and LayoutManager2 interfaces.
    private abstract static class AbstractWrapper implements LayoutManager {

        private final LayoutManager delegate;

        /**
         * Starts true, so the first size query or layout pass computes separator visibility.
         */
        private boolean dirty = true;

        private boolean updating;

        public AbstractWrapper(LayoutManager delegate) {
            this.delegate = delegate;
        }

        public void addLayoutComponent(String name, Component comp) {
            delegate.addLayoutComponent(name, comp);
        }

        public void removeLayoutComponent(Component comp) {
            delegate.removeLayoutComponent(comp);
        }

        public Dimension preferredLayoutSize(Container parent) {
            updateVisibility(parent);

            return delegate.preferredLayoutSize(parent);
        }

        public Dimension minimumLayoutSize(Container parent) {
            updateVisibility(parent);

            return delegate.minimumLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            updateVisibility(parent);

            delegate.layoutContainer(parent);
        }

        protected final void markDirty() {
            // Calls made while updateVisibility runs are dropped, since that pass clears dirty
            // when it ends.
            if (!updating) {
                dirty = true;
            }
        }

        private void updateVisibility(Container container) {
            if (!dirty) {
                return;
            }

            updating = true;

            try {
                // Visibility is planned in an array and applied only after the scan, so the scan
                // reads each child's state from before this pass.
                boolean[] visible = new boolean[container.getComponentCount()];
                int candidateGlueIndex = -1;
                // candidateGlueIndex is a separator waiting for later visible content, or -1.
                // precedingGlue turns true at the first visible non-separator and stays true.
                boolean precedingGlue = false;

                for (int i = 0; i < container.getComponentCount(); i++) {
                    Component component = container.getComponent(i);
                    visible[i] = component.isVisible();

                    if (component instanceof JSeparator) {
                        // The first separator after visible content becomes the candidate; any
                        // separator before content, or after a pending candidate, is hidden.
                        // Example: for [Sep, A, Sep, Sep, B, Sep] with A and B visible, index 0 is
                        // hidden, 2 becomes the candidate, 3 is hidden, B confirms 2 as shown, and
                        // 5 becomes a candidate that is hidden at the end.
                        if (precedingGlue && (candidateGlueIndex == -1)) {
                            candidateGlueIndex = i;
                        } else {
                            visible[i] = false;
                        }
                    } else {
                        // Hidden non-separators neither confirm a candidate nor count as content.
                        if (component.isVisible()) {
                            if (candidateGlueIndex != -1) {
                                // precedingGlue is always true here, because a candidate is only
                                // set after content, so the candidate is shown even if it was
                                // hidden before.
                                visible[candidateGlueIndex] = precedingGlue;
                                candidateGlueIndex = -1;
                            }
                            precedingGlue = true;
                        }
                    }
                }

                // No visible content follows this separator, so it would be last.
                if (candidateGlueIndex != -1) {
                    visible[candidateGlueIndex] = false;
                }

                for (int i = 0; i < visible.length; i++) {
                    if (visible[i] != container.getComponent(i).isVisible()) {
                        container.getComponent(i).setVisible(visible[i]);
                    }
                }
            } finally {
                // Runs even if the pass throws, so updating is reset and the pass is not repeated
                // until something marks the wrapper dirty again.
                updating = false;
                dirty = false;
            }
        }

        protected LayoutManager getDelegate() {
            return delegate;
        }
    }
}
