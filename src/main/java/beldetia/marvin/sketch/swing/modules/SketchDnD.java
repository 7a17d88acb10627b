/*
 * Handles drag-and-drop for the sketch canvas through string keys passed to callback: "init"
 * stores the DnD helper, "dragGestureRecognized" starts dragging the editor selection, "dragOver"
 * follows the pointer, "drop" places a molecule at the drop point, and "dragDropEnd" finishes the
 * source side. "init" must arrive first, because every other branch reads dnd. The three state
 * fields carry information between these events. On a drag that starts and ends on this canvas,
 * drop runs before dragDropEnd, which is how dragDropEnd can tell a local transfer from a move to
 * another target.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.DnD;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class SketchDnD implements CallbackIface
{
    /**
     * Helper set by "init"; it supplies the canvas, panel, drag source, hourglass component and
     * log.
     */
    private DnD dnd;
    /**
     * Set to dnd only when a drag starts here and cleared at drag end; dragOver and drop compare
     * it with dnd to tell a local drag from an external one.
     */
    private DnD localDragDnd = null;
    /**
     * Set by drop on this canvas and read by dragDropEnd; when it equals dnd, both ends of the
     * transfer were this canvas.
     */
    private DnD dropSourceDnd = null;
    /**
     * Selection captured at the gesture; a local drop reuses this object instead of decoding the
     * transferable.
     */
    private Molecule draggedMolecule = null;

    @Override
    public Object callback(String key, Object param) {
        if (key.equals("init")) {
            dnd = (DnD)param;
        }
        else if (key.equals("dragGestureRecognized")) {
            DragGestureEvent e = (DragGestureEvent)param;
            SketchCanvas targetCanvas = getCanvas();
            MolEditor ce = targetCanvas.getEditor();

            // The selection is packed into a transferable while the hourglass shows, and only when
            // a panel is present.
            draggedMolecule = ce.getMolSelection();

            if (getPanel() != null)
                getPanel().beginHourglass();
            Transferable transferable = ClipboardHandler.getTransferableFor(draggedMolecule, 
                    null, "___dnd");
            if (getPanel() != null)
                getPanel().endHourglass();

            // The atom count decides whether a move drag may start when copy mode is off.
            int selectionSize = draggedMolecule.getAtomCount();
            dropSourceDnd = null;

            // Reset first, so that when neither branch below starts a drag, dragOver and drop
            // treat later drags as external.
            localDragDnd = null;
            // A non-null answer means copy mode, which wins over the selection-size test. With
            // copy mode off, a one-atom selection still starts a move drag even when
            // "canbeDnDdrag" returns null. An empty selection never starts a drag here.
            if (targetCanvas.callback("canbeDnDcopy", null) != null) {
                localDragDnd = this.dnd;
                dnd.getDragSource().startDrag(e, DragSource.DefaultCopyDrop, 
                        transferable, dnd);
                // The pointer is moved to the drag origin before the editor command, in both
                // branches.
                Point pp = e.getDragOrigin();
                targetCanvas.setScreenPointerPos(pp.x, pp.y);
                ce.command(4, 0);
            }
            else if ((selectionSize > 0 && targetCanvas.callback("canbeDnDdrag", null) != null) 
                    || selectionSize == 1) {
                dnd.log("GESTURE RECOGNIZED, " + selectionSize + " atoms selected");
                localDragDnd = dnd;
                dnd.getDragSource().startDrag(e, DragSource.DefaultMoveDrop,
                        transferable, dnd);
                Point pp = e.getDragOrigin();
                targetCanvas.setScreenPointerPos(pp.x, pp.y);
                ce.command(4, 0);
            }
        }
        else if (key.equals("dragOver")) {
            DropTargetDragEvent e = (DropTargetDragEvent)param;
            SketchCanvas targetCanvas = getCanvas();

            // Only a drag that began here moves the editor pointer and repaints; external drags
            // skip to the shared steps below.
            if (dnd == localDragDnd) {
                Point p = e.getLocation();
                targetCanvas.setScreenPointerPos(p.x, p.y);
                targetCanvas.getEditor().command(2, 0);
                targetCanvas.repaint();
            }
            // Every drag is accepted as copy or move, and doDragging runs for every dragOver
            // event.
            e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
            Point p = e.getLocation();
            targetCanvas.doDragging(p.x, p.y);
            dnd.log("[Target] dragOver " + p);
        }
        else if (key.equals("dragDropEnd")) {
            DragSourceDropEvent e = (DragSourceDropEvent)param;
            SketchCanvas targetCanvas = getCanvas();
            SketchPanel targetPanel = getPanel();
            MolEditor ce = targetCanvas.getEditor();

            // Tests run in this order: local transfer, then move, then copy. A local move
            // therefore never takes the branch that deletes the original selection.
            if (e.getDropSuccess()) {
                if (dropSourceDnd == dnd) {
                    dnd.log("SUCCESS (local transfer)");
                    ce.edit(10, true);
                }
                else if (e.getDropAction() == DnDConstants.ACTION_MOVE) {
                    dnd.log("SUCCESS (deleting original selection)");
                    ce.edit(20);
                }
                else {
                    dnd.log("SUCCESS (copy)");
                    ce.edit(10, false);
                }
                // Runs after each of the three success cases, but not after a rejection.
                ce.edit(11);
            }
            else {
                dnd.log("REJECTED");
                ce.edit(10, false);
            }
            // Panel controls, scrollbars and canvas are refreshed whether the drop succeeded or
            // was rejected.
            targetPanel.updateControls();
            targetPanel.setScrollbars();
            targetCanvas.repaint();

            // Both flags are cleared so the next gesture starts without leftover local-drag state.
            dropSourceDnd = null;
            localDragDnd = null;
        }
        else if (key.equals("drop")) {
            DropTargetDropEvent event = (DropTargetDropEvent)param;
            SketchCanvas targetCanvas = getCanvas();
            SketchPanel targetPanel = getPanel();
            // Marks this canvas as the drop target, for the dragDropEnd branch that follows on a
            // local drag.
            dropSourceDnd = dnd;

            DropTargetContext context = event.getDropTargetContext();

            // Whatever action the source proposed is accepted before the data is read.
            event.acceptDrop(event.getDropAction());

            Transferable transferable = event.getTransferable();
            Molecule[] mols = null;
            Molecule m = null;

            if (dnd == localDragDnd) {
                m = draggedMolecule;
            }
            else {
                // For an external drag, a null result here leads to the error dialog below.
                m = (Molecule)ClipboardHandler.getObjectFromTransferable(transferable);
            }
            if (m != null) {
                MolEditor ce = targetCanvas.getEditor();
                Point ip = event.getLocation();
                if (dnd == localDragDnd) {
                    targetCanvas.setScreenPointerPos(ip.x, ip.y);
                }
                else {
                    // Only external molecules are valence-checked and handed to molLoaded; the
                    // second argument is 0 when the panel's current molecule is empty and the
                    // other constant otherwise.
                    m.valenceCheck();
                    targetCanvas.setScreenPointerPos(ip.x, ip.y);
                    mols = new Molecule[1];
                    mols[0] = m;
                    targetPanel.molLoaded(mols, targetPanel.getMol().isEmpty() ? 
                                                 0 : 131073);
                }

                // in copy mode, handle the current piece; a single-atom piece gets an extra command
                if (targetCanvas.callback("canbeDnDcopy", null) != null) {
                    Molecule piece = ce.getPiece();
                    ce.command(5, 0);
                    if (piece != null && piece.isAtom()) {
                        ce.command(7, 0);
                    }
                }
                // Both local and external drops run these two editor commands before the controls
                // refresh.
                ce.command(4, 0);
                ce.command(3, 0);
                targetPanel.updateControls();
                targetPanel.repaint();
                
                // Probed after the molecule is placed. A transferable without a file list throws,
                // the exception is swallowed, o stays null and the loop is skipped.
                Object o = null;
                try {
                    o = transferable.getTransferData(DataFlavor.javaFileListFlavor);
                }
                catch (java.io.IOException ee) {
                }
                catch (UnsupportedFlavorException ee) {
                }
                if (o != null) {
                    List lst = (List)o;
                    Iterator i = lst.iterator();
                    while (i.hasNext()) {
                        // Each dropped file is added to the recent files and passed to
                        // setLoadCwdToUserSettings.
                        File file = (File)i.next();
                        targetPanel.addRecentFileToUserSettings(file);
                        targetPanel.setLoadCwdToUserSettings(file);
                    }
                }
                
                // Success is reported only after the file settings are recorded.
                context.dropComplete(true);
            }
            else {
                // When no molecule could be obtained, an error dialog is shown over the hourglass
                // component, then the drop is completed as failed and rejected.
                JOptionPane.showMessageDialog((Component)dnd.getHourglass(), "Cannot import molecule from this object.",
                        "Cannot drop", JOptionPane.ERROR_MESSAGE);
                context.dropComplete(false);
                event.rejectDrop();
            }
        }

        return null;
    }

    /**
     * Both helpers cast objects held by dnd, so they need "init" to have run.
     */
    private SketchCanvas getCanvas() {
        return (SketchCanvas)dnd.getComponent();
    }

    private SketchPanel getPanel() {
        return (SketchPanel)dnd.getMolPanel();
    }
}
