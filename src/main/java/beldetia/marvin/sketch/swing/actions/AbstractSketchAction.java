package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.AtomPO;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchChangeListener;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;
import beldetia.struc.MolAtom;
import beldetia.struc.SelectionMolecule;

/**
 * Base of the sketcher's actions: an action bound to a sketch panel.
 */
public abstract class AbstractSketchAction extends AbstractExtendedAction implements SketchPanelAware {

    private static final long serialVersionUID = 1L;

    private SketchPanel panel;

    public AbstractSketchAction() {
    }

    public AbstractSketchAction(SketchPanel panel) {
        this.panel = panel;
    }

    public SketchPanel getPanel() {
        return panel;
    }

    public void setSketchPanel(SketchPanel panel) {
        this.panel = panel;
    }

    public MolEditor getEditor() {
        return getPanel().getEditor();
    }

    /**
     * Moves a listener from the action's panel to the given one (either may
     * be null), for an action that follows its panel's changes.
     */
    protected void moveSketchChangeListener(SketchPanel panel, SketchChangeListener listener) {
        if (getPanel() != null) {
            getPanel().removeSketchChangeListener(listener);
        }
        if (panel != null) {
            panel.addSketchChangeListener(listener);
        }
    }

    /**
     * Returns whether the atom is an element atom: not a list, query,
     * R-group, S-group, pseudo or other special atom.
     */
    public static boolean isNormalAtom(MolAtom atom) {
        return atom != null && atom.getAtno() > 0 && atom.getAtno() < MolAtom.LIST;
    }

    public static boolean isRGroup(MolAtom atom) {
        return atom.getAtno() == MolAtom.RGROUP;
    }

    public static boolean isLP(MolAtom atom) {
        return atom.getAtno() == MolAtom.LP;
    }

    /**
     * Returns the atom the action acts on: the only selected atom, or
     * without a selection the pointed atom; null if there is none.
     *
     * @param withSgroupAtoms whether an S-group's atom may be returned
     */
    protected MolAtom getSelectedAtom(boolean withSgroupAtoms) {
        MolEditor editor = getEditor();
        MolAtom atom = null;
        if (editor.hasSelection()) {
            SelectionMolecule sel = editor.getSelectionMolecule();
            atom = sel.getAtomCount() == 1 ? sel.getAtom(0) : null;
        } else if (editor.getPointedObject() instanceof AtomPO) {
            atom = ((AtomPO) editor.getPointedObject()).getAtom();
        }
        return sgroupAtomFilter(atom, withSgroupAtoms);
    }

    protected MolAtom getSelectedAtom() {
        return getSelectedAtom(false);
    }

    /**
     * Returns the atom of a popup menu's context, or null.
     *
     * @param withSgroupAtoms whether an S-group's atom may be returned
     */
    protected MolAtom lookupAtom(Context context, boolean withSgroupAtoms) {
        return sgroupAtomFilter((MolAtom) context.lookup(MolAtom.class), withSgroupAtoms);
    }

    protected MolAtom lookupAtom(Context context) {
        return lookupAtom(context, false);
    }

    private static MolAtom sgroupAtomFilter(MolAtom atom, boolean withSgroupAtoms) {
        return atom != null && !withSgroupAtoms && atom.getAtno() == MolAtom.SGROUP ? null : atom;
    }
}
