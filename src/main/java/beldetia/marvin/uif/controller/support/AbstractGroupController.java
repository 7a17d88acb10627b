/*
 * Template for controllers that show an ItemGroup in a Swing container. Subclasses create the
 * container and one controller per item and add it; this class builds the container lazily on the
 * first getContainer. At that point it starts listening to the group and the factory, and it
 * listens to each item, rebuilding all content on any relevant change. Because the group and
 * factory listeners exist only once the container does, dispose removes them only when
 * hasComponent is true.
 */
package beldetia.marvin.uif.controller.support;

import beldetia.marvin.uif.model.GroupEvent;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.ItemGroupListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * Template of the controllers of item groups. The container is created on
 * first use; it then holds one item controller per visible item and is
 * refilled when the group or the visibility of an item changes, or the
 * factory's controller of one of its actions changes.
 */
public abstract class AbstractGroupController {

    private final ItemGroup group;
    private final ItemControllerFactory factory;
    private JComponent container;
    /**
     * Controllers of the items currently shown, in group order; each is disposed before every
     * rebuild.
     */
    private final List controllers = new ArrayList();
    /**
     * Every item gets the property listener, visible or not, so making a hidden item visible
     * triggers a rebuild.
     */
    private final List watchedItems = new ArrayList();
    /**
     * One handler serves as group, factory and item listener, so each removal uses the same
     * instance that was added.
     */
    private final Handler handler = new Handler();

    public AbstractGroupController(ItemGroup group, ItemControllerFactory factory) {
        this.group = group;
        this.factory = factory;
    }

    protected ItemGroup getGroup() {
        return group;
    }

    protected ItemControllerFactory getFactory() {
        return factory;
    }

    public boolean hasComponent() {
        return container != null;
    }

    protected JComponent getContainer() {
        // container is assigned before contentChanged runs, because contentChangedImpl calls
        // getContainer again and must get this instance instead of building another.
        if (container == null) {
            container = createContainer();
            initContainer(container);
            group.addItemGroupListener(handler);
            factory.addFactoryListener(handler);
            contentChanged();
        }
        return container;
    }

    protected void initContainer(JComponent container) {
    }

    protected abstract JComponent createContainer();

    /**
     * @return the controller of the item, or null if it shows nothing
     */
    protected abstract ItemController createController(Item item);

    protected abstract void fillContainer(ItemController controller);

    /**
     * Subclasses may override this to wrap or postpone the rebuild; contentChangedImpl does the
     * actual work.
     */
    protected void contentChanged() {
        contentChangedImpl();
    }

    /**
     * Disposes the item controllers, empties the container and fills it
     * anew.
     */
    protected void contentChangedImpl() {
        // Disposing first also removes the listener from the previous items, so items no longer in
        // the group stop being watched and no item gets a second listener.
        disposeControllers();
        JComponent c = getContainer();
        c.removeAll();
        for (int i = 0; i < group.getItemCount(); i++) {
            Item item = group.getItem(i);
            item.addPropertyChangeListener(handler);
            watchedItems.add(item);
            // Hidden items get no controller, and createController may also return null; in both
            // cases nothing is added, but the item is still watched.
            ItemController controller = item.isVisible() ? createController(item) : null;
            if (controller != null) {
                controllers.add(controller);
                fillContainer(controller);
            }
        }
        // revalidate and repaint are needed because children were replaced in a container that may
        // already be on screen.
        c.revalidate();
        c.repaint();
    }

    protected boolean hasVisibleDynamicItem() {
        for (Iterator i = controllers.iterator(); i.hasNext();) {
            if (((ItemController) i.next()).isDynamic()) {
                return true;
            }
        }
        return false;
    }

    protected MenuItemController createMenuController(Item item) {
        return factory.createMenuController(item);
    }

    /** Rebuilds the content, so that the widgets take the current look. */
    public void updateUI() {
        if (hasComponent()) {
            contentChanged();
        }
    }

    public void dispose() {
        // Only a built container registered the group and factory listeners, so only then are they
        // removed.
        if (hasComponent()) {
            group.removeItemGroupListener(handler);
            factory.removeFactoryListener(handler);
        }
        disposeControllers();
    }

    private void disposeControllers() {
        for (Iterator i = watchedItems.iterator(); i.hasNext();) {
            ((Item) i.next()).removePropertyChangeListener(handler);
        }
        watchedItems.clear();
        for (Iterator i = controllers.iterator(); i.hasNext();) {
            ((ItemController) i.next()).dispose();
        }
        controllers.clear();
    }

    private class Handler implements ItemGroupListener, FactoryListener, PropertyChangeListener {

        public void itemAdded(GroupEvent e) {
            contentChanged();
        }

        public void itemRemoved(GroupEvent e) {
            contentChanged();
        }

        public void itemMoved(GroupEvent e) {
            contentChanged();
        }

        public void propertyChange(PropertyChangeEvent e) {
            if ("visible".equals(e.getPropertyName())) {
                contentChanged();
            }
        }

        public void controllerChanged(String actionID) {
            // The factory reports changes by action ID; only a group that contains that ID
            // rebuilds, since indexOf returns -1 for any other ID.
            if (group.indexOf(actionID) != -1) {
                contentChanged();
            }
        }
    }
}
