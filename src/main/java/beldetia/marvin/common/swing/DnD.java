package beldetia.marvin.common.swing;

import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.MarvinModule;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * Drag and drop for a component of a molecule panel; the events go to a
 * module loaded by name (such as the sketcher's SketchDnD): the drag
 * source's "dragGestureRecognized" and "dragDropEnd", the drop target's
 * "dragOver" and "drop", each with its event. The module is first sent
 * "init" with this object. Without a display there is no drag and drop.
 */
public class DnD implements DragSourceListener, DragGestureListener, DropTargetListener {

    private Component component;
    private Component hourglass;
    private MolPanel molPanel;
    private DragSource dragSource;
    private CallbackIface module;
    private int debug;

    /**
     * @param module    the name of the module that handles the events
     * @param component the component dragged from and dropped on
     * @param hourglass the component that shows the busy cursor
     * @param molPanel  the panel of the component
     * @param actions   the drag actions allowed
     * @param arg       not used by the modules (null)
     * @param debug     the debug level: above 0 the module's log is printed
     */
    public DnD(String module, Component component, Component hourglass, MolPanel molPanel,
            int actions, Object arg, int debug) {
        this.component = component;
        this.hourglass = hourglass;
        this.molPanel = molPanel;
        this.debug = debug;
        this.module = (CallbackIface) MarvinModule.load(module, this);
        if (this.module != null && !GraphicsEnvironment.isHeadless()) {
            dragSource = DragSource.getDefaultDragSource();
            dragSource.createDefaultDragGestureRecognizer(component, actions, this);
            new DropTarget(component, actions, this, true);
        }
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
        if (debug > 0) {
            System.err.println("DnD: " + message);
        }
    }

    public void dragGestureRecognized(DragGestureEvent e) {
        module.callback("dragGestureRecognized", e);
    }

    public void dragEnter(DragSourceDragEvent e) {
    }

    public void dragOver(DragSourceDragEvent e) {
    }

    public void dropActionChanged(DragSourceDragEvent e) {
    }

    public void dragExit(DragSourceEvent e) {
    }

    public void dragDropEnd(DragSourceDropEvent e) {
        module.callback("dragDropEnd", e);
    }

    public void dragEnter(DropTargetDragEvent e) {
    }

    public void dragOver(DropTargetDragEvent e) {
        module.callback("dragOver", e);
    }

    public void dropActionChanged(DropTargetDragEvent e) {
    }

    public void dragExit(DropTargetEvent e) {
    }

    public void drop(DropTargetDropEvent e) {
        module.callback("drop", e);
    }
}
