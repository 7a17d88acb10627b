/*
 * Brings an object or a crossing bond in front of the others in the sketch, from the menu or from
 * a popup. A selected MObject wins over a selected bond. Objects go to the canvas's
 * moveObjectToFront, and bonds go to the editor's arrangeCrossingBond with ARRANGE_FRONT.
 */
package beldetia.marvin.sketch.swing.actions.object;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MObject;
import beldetia.struc.MolBond;

import javax.swing.Action;

public class MoveObjectToFrontAction extends AbstractSelectionAction implements PopupActionProvider {

    public MoveObjectToFrontAction() {
    }

    public MoveObjectToFrontAction(SketchPanel panel) {
        super(panel);
        stateChanged();
    }

    @Override
    protected void actionPerformed(Object selection) {
        if (selection instanceof MObject) {
            getCanvas().moveObjectToFront((MObject) selection);
        } else if (selection instanceof MolBond) {
            MolBond bond = (MolBond) selection;
            // The editor is asked first whether the bond can be arranged. If it cannot, the click
            // does nothing.
            if (getEditor().canArrangeCrossingBond(bond, MolEditor.ARRANGE_FRONT)) {
                getEditor().arrangeCrossingBond(bond, MolEditor.ARRANGE_FRONT);
            }
        }
    }

    @Override
    protected Object getSelection() {
        if (getSelectedMObject() != null) {
            return getSelectedMObject();
        } else {
            return getSelectedBond();
        }
    }

    @Override
    protected boolean isEnabledFor(Object selection) {
        // && binds tighter than ||, so this reads as "any MObject, or a bond while the molecule
        // dimension is 2".
        return selection instanceof MObject ||
               selection instanceof MolBond &&
               getEditor().getMolDim() == 2;
    }

    @Override
    public Action createLocalInstance(Context context) {
        Object object = lookupContainedMObject(context);

        if (object == null) {
            // Falls back to the bond under the popup when it holds no MObject. Null from both
            // lookups means no action is created.
            object = lookupBond(context);
        }

        return object != null ? createLocalInstance(object) : null;
    }
}
