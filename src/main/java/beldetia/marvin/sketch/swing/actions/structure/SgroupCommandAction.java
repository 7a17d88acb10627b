package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.Expandable;

import javax.swing.Action;

/**
 * Contracts, expands, ungroups or deletes S-groups (SgroupUtil's codes 17
 * to 20). In a popup it acts on the pointed group, or the group of the
 * pointed atom (a data group is only ungrouped, that is removed, and a
 * position variation group is left alone); otherwise on the groups of the
 * selection, or all of them (MolEditor.edit 22 to 24), where ungrouping also
 * takes the selected atoms out of their R-group definition.
 */
public class SgroupCommandAction extends AbstractSelectionAction
        implements PopupActionProvider, EnumeratedAction<Integer> {

    private static final long serialVersionUID = 1L;

    private static final int CONTRACT = 17;
    private static final int EXPAND = 18;
    private static final int UNGROUP = 19;
    private static final int DELETE = 20;

    private int command = CONTRACT;

    public Integer[] getValues() {
        return new Integer[] {CONTRACT, EXPAND, UNGROUP, DELETE};
    }

    public void setValue(Integer value) {
        command = value.intValue();
    }

    protected Object getSelection() {
        return getEditor();
    }

    protected boolean isEnabledFor(Object selection) {
        if (selection instanceof Sgroup) {
            int type = ((Sgroup) selection).getType();
            boolean expandable = selection instanceof Expandable;
            return type != 14 && (command == CONTRACT ? expandable && ((Expandable) selection).isExpanded()
                : command == EXPAND ? expandable && !((Expandable) selection).isExpanded()
                : command == UNGROUP || type != 10);
        }
        Molecule mol = getEditor().getMol();
        return selection != null && command != DELETE
            && (mol.getSgroupCount() > 0 || command == UNGROUP && mol instanceof RgMolecule);
    }

    protected void actionPerformed(Object selection) {
        if (!isEnabledFor(selection)) {
            return;
        }
        if (selection instanceof Sgroup) {
            getEditor().editSgroup(command, (Sgroup) selection);
        } else {
            getEditor().edit(command == CONTRACT ? 22 : command == EXPAND ? 23 : 24);
        }
    }

    public Action createLocalInstance(Context context) {
        Object sg = context.lookup(Sgroup.class);
        MolAtom atom = lookupAtom(context, true);
        if (sg == null && atom != null) {
            sg = getEditor().getMol().findSgroupOf(atom);
        }
        Object selection = sg != null ? sg : atom == null ? getEditor() : null;
        return isEnabledFor(selection) ? createLocalInstance(selection) : null;
    }
}
