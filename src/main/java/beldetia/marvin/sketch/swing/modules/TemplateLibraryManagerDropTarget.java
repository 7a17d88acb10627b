/*
 * Lets molecules be dropped onto the template library dialog and adds each decoded molecule to the
 * handler's own templates. The constructor installs itself as the dialog's drop target. While
 * dragging, copy or move is offered only when a handler exists and the pointer is over the visible
 * dialog. The drop succeeds only for a copy or move that yields a molecule.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.struc.Molecule;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

public class TemplateLibraryManagerDropTarget extends DropTargetAdapter {

    private TemplateLibraryManagerDialogImpl dialog;
    private TemplateHandler templateHandler;

    public TemplateLibraryManagerDropTarget(TemplateLibraryManagerDialogImpl dialog, TemplateHandler templateHandler) {
        this.dialog = dialog;
        this.templateHandler = templateHandler;
        
        // Registers this adapter as the drop listener for the whole dialog.
        dialog.setDropTarget(new DropTarget(dialog, this));
    }
    
    @Override
    public void drop(DropTargetDropEvent ev) {
        // A drop is refused when no handler exists or when the action is neither copy nor move,
        // such as a link.
        if (templateHandler == null || (ev.getDropAction() & (DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE)) == 0) {
            ev.rejectDrop();
            return;
        }
        ev.acceptDrop(ev.getDropAction());
        // Accepted first, then decoded; a null result completes the drop as failed and adds no
        // template.
        Molecule m = (Molecule)ClipboardHandler.getObjectFromTransferable(ev.getTransferable());
        if (m != null) {
            templateHandler.addToMyTemplates(m);
            ev.dropComplete(true);
        }
        else {
            ev.dropComplete(false);
        }
    }
    
    @Override
    public void dragOver(DropTargetDragEvent ev) {
        updateDragAction(ev);
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent ev) {
        updateDragAction(ev);
    }
    
    private void updateDragAction(DropTargetDragEvent ev) {
        // Both dragOver and dropActionChanged use this test, so changing the action mid-drag is
        // judged the same way.
        if (isOverDialog(ev.getLocation()))
            ev.acceptDrag(DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE);
        else
            ev.rejectDrag();
    }
    
    private boolean isOverDialog(Point p) {
        // The point is the drag location reported by the event, tested against the dialog's
        // bounds.
        return templateHandler != null && dialog.isVisible() && dialog.contains(p);
    }
}
