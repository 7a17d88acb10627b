package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.RectangleSelectSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.DialogListener;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.sketch.swing.modules.GroupCreationDialogImpl;
import beldetia.struc.Sgroup;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

/**
 * Makes a group. With a selection, the group dialog opens for it; without
 * one, the group tool is chosen: a rectangle selection at whose end the
 * dialog opens (SelectUtil).
 */
public class GroupAction extends AbstractSketchModeAction {

    private static final long serialVersionUID = 1L;

    protected SketchMode createSketchMode() {
        RectangleSelectSM sm = new RectangleSelectSM(getEditor());
        sm.getSelectUtil().beginGroupSelection(1);
        return sm;
    }

    public void actionPerformed(ActionEvent e) {
        if (getEditor().hasSelection()) {
            openDialog(getPanel(), null);
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Opens the group dialog as SelectUtil does: for the selection, or to
     * edit the given group.
     */
    static void openDialog(final SketchPanel panel, Sgroup sgroup) {
        final MolEditor editor = panel.getEditor();
        GroupCreationDialogImpl d = new GroupCreationDialogImpl(panel, editor, panel.getDisabledGroupTypes());
        d.addDialogListener(new DialogListener() {
            public void dialogShowing(JDialog dialog) {
                panel.showWindow(dialog);
            }

            public void dialogClosing(JDialog dialog) {
                editor.unselect();
                panel.closeGroupCreationDialog(dialog);
            }
        });
        d.validateOnCreation(panel.getUserSettings().isvalidateSgroupsAtCreation());
        if (sgroup != null) {
            d.setSgroup(sgroup);
        } else {
            d.setMode("create");
            d.showDialog();
        }
    }
}
