package beldetia.marvin.common.swing;

import java.awt.Component;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

/**
 * Drag and drop for a component of a molecule panel; the events go to a
 * module loaded by name (such as the sketcher's SketchDnD).
 */
public class DnD implements DragSourceListener {

    private Component component;
    private Component hourglass;
    private MolPanel molPanel;
    private DragSource dragSource;

    /**
     * @param module    the name of the module that handles the events
     * @param component the component dragged from and dropped on
     * @param hourglass the component that shows the busy cursor
     * @param molPanel  the panel of the component
     * @param actions   the drag actions allowed
     * @param arg       the module's extra argument, or null
     * @param debug     the debug level
     */
    public DnD(String module, Component component, Component hourglass, MolPanel molPanel,
            int actions, Object arg, int debug) {
        throw new UnsupportedOperationException("issue 20");
    }

    public Object getComponent() {
        return component;
    }

    public Object getHourglass() {
        return hourglass;
    }

    public Object getMolPanel() {
        return molPanel;
    }

    public DragSource getDragSource() {
        return dragSource;
    }

    public void log(String message) {
        throw new UnsupportedOperationException("issue 20");
    }

    public void dragEnter(DragSourceDragEvent e) {
        throw new UnsupportedOperationException("issue 20");
    }

    public void dragOver(DragSourceDragEvent e) {
        throw new UnsupportedOperationException("issue 20");
    }

    public void dropActionChanged(DragSourceDragEvent e) {
        throw new UnsupportedOperationException("issue 20");
    }

    public void dragExit(DragSourceEvent e) {
        throw new UnsupportedOperationException("issue 20");
    }

    public void dragDropEnd(DragSourceDropEvent e) {
        throw new UnsupportedOperationException("issue 20");
    }
}
