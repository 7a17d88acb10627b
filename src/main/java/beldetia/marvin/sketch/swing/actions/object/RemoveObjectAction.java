/*
 * Deletes one MObject from the canvas, from the menu or from a popup. isEnabledFor accepts only
 * MObject instances, so a selected bond leaves this action disabled.
 */
package beldetia.marvin.sketch.swing.actions.object;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MObject;

import javax.swing.Action;

public class RemoveObjectAction extends AbstractSelectionAction implements PopupActionProvider {

    public RemoveObjectAction() {
    }

    public RemoveObjectAction(SketchPanel panel) {
        super(panel);
        stateChanged();
    }

    @Override
    protected void actionPerformed(Object selection) {
        // Expects an MObject, and any other selection would fail this cast.
        getCanvas().removeObject((MObject) selection);
    }

    @Override
    protected Object getSelection() {
        return getSelectedMObject();
    }

    @Override
    protected boolean isEnabledFor(Object selection) {
        return selection instanceof MObject;
    }

    @Override
    public Action createLocalInstance(Context context) {
        MObject object = (MObject) context.lookup(MObject.class);

        // An internally selectable object is replaced by its container from the editor, so the
        // popup removes the enclosing object. A null container gives no action.
        if ((object != null) && object.isInternalSelectable()) {
            object = getEditor().getContainerMObject(object);
        }

        return object != null ? createLocalInstance(object) : null;
    }
}
