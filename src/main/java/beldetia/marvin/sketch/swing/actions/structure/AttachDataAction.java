/*
 * Decides what attached data goes to and opens the attach data dialog for it. getSelection and
 * createLocalInstance each resolve a target: a data group, an atom or a bond. The private
 * SELECTION marker stands for the selection or the whole molecule. actionPerformed hands the
 * target to a new dialog set to the attach data edit, parented to the window that holds the panel.
 */
package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.SgroupPO;
import beldetia.marvin.sketch.modules.SgroupEdit;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.sketch.swing.modules.attachdatadialog.AttachDataDialogImpl;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.sgroup.DataSgroup;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Attaches data in the attach data dialog: to the pointed atom or bond, to
 * the selection, or to the whole molecule; on a data label, edits that data.
 */
public class AttachDataAction extends AbstractSelectionAction implements PopupActionProvider {

    private static final long serialVersionUID = 1L;

    /** What the data goes to when there is no single atom, bond or data group. */
    private static final Object SELECTION = new Object();

    /**
     * Checked in order: a pointed data group wins, any selection gives SELECTION, then the
     * selected or pointed atom (S-group atoms excluded), then the bond; if none of these applies,
     * SELECTION.
     */
    protected Object getSelection() {
        SgroupPO po = getEditor().getSgroupPO();
        if (po != null && po.getSgroup() instanceof DataSgroup) {
            return po.getSgroup();
        }
        if (getEditor().hasSelection()) {
            return SELECTION;
        }
        MolAtom atom = getSelectedAtom(false);
        MolBond bond = getSelectedBond();
        return atom != null ? atom : bond != null ? bond : SELECTION;
    }

    protected boolean isEnabledFor(Object selection) {
        // Neither getSelection nor createLocalInstance gives null, so in practice only an empty
        // molecule disables the action.
        return selection != null && !getEditor().getMol().isEmpty();
    }

    protected void actionPerformed(Object selection) {
        // Rechecked here, so a call made while the action is disabled does nothing.
        if (!isEnabledFor(selection)) {
            return;
        }
        Window w = SwingUtilities.getWindowAncestor(getPanel());
        // A Dialog ancestor owns the new dialog; any other window is cast to Frame.
        AttachDataDialogImpl d = w instanceof Dialog ? new AttachDataDialogImpl((Dialog) w, getPanel())
            : new AttachDataDialogImpl((Frame) w, getPanel());
        d.setEditorAction(SgroupEdit.ATTACH_DATA);
        if (selection instanceof DataSgroup) {
            d.setDataSgroup((DataSgroup) selection);
        } else if (selection != SELECTION) {
            d.setSelection(selection);
        }
        d.open();
    }

    /**
     * A popup without a data group, atom or bond still gets an item acting on SELECTION. The atom
     * is looked up directly rather than through lookupAtom, so an S-group atom is kept.
     */
    public Action createLocalInstance(Context context) {
        Object o = context.lookup(DataSgroup.class);
        if (o == null) {
            o = context.lookup(MolAtom.class);
        }
        if (o == null) {
            o = lookupBond(context);
        }
        return createLocalInstance(o != null ? o : SELECTION);
    }
}
