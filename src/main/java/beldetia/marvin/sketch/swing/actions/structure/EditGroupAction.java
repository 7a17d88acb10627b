/*
 * Finds the S-group that an edit command should open, and opens it through GroupAction's shared
 * dialog. Both the toolbar form and the popup form accept S-group atoms and resolve them to their
 * group with findSgroupOf. Only groups whose type is not 10 enable the action.
 */
package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.SgroupPO;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;

import javax.swing.Action;

/**
 * Edits a group in the group dialog: the pointed group, or the innermost
 * group of the pointed or selected atom (data groups have their own dialog).
 */
public class EditGroupAction extends AbstractSelectionAction implements PopupActionProvider {

    private static final long serialVersionUID = 1L;

    protected Object getSelection() {
        SgroupPO po = getEditor().getSgroupPO();
        // A pointed group wins over the atom; getSelectedAtom(true) keeps S-group atoms so that
        // their group can be found.
        return po != null ? po.getSgroup() : groupOf(getSelectedAtom(true));
    }

    private Sgroup groupOf(MolAtom atom) {
        return atom == null ? null : getEditor().getMol().findSgroupOf(atom);
    }

    protected boolean isEnabledFor(Object selection) {
        // Groups of type 10 are excluded, and any non-Sgroup value, null included, disables the
        // action.
        return selection instanceof Sgroup && ((Sgroup) selection).getType() != 10;
    }

    protected void actionPerformed(Object selection) {
        if (isEnabledFor(selection)) {
            GroupAction.openDialog(getPanel(), (Sgroup) selection);
        }
    }

    public Action createLocalInstance(Context context) {
        Object sg = context.lookup(Sgroup.class);
        Object selection = sg != null ? sg : groupOf(lookupAtom(context, true));
        // When no editable group applies, the popup item is left out entirely rather than shown
        // disabled.
        return isEnabledFor(selection) ? createLocalInstance(selection) : null;
    }
}
