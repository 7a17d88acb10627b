package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.BondPO;
import beldetia.marvin.sketch.MObjectPO;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchChangeEvent;
import beldetia.marvin.sketch.swing.SketchChangeListener;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.Context;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.graphics.MChemicalStruct;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Base of the actions that act on the selected or pointed atom, bond or
 * object; enabled when there is a selection they can act on. In a popup
 * menu, a local instance acts on the object the menu was asked for.
 */
public abstract class AbstractSelectionAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    private final SketchChangeListener listener = new SketchChangeListener() {
        public void stateChanged(SketchChangeEvent e) {
            AbstractSelectionAction.this.stateChanged();
        }
    };

    public AbstractSelectionAction() {
    }

    public AbstractSelectionAction(SketchPanel panel) {
        super(panel);
        panel.addSketchChangeListener(listener);
    }

    /**
     * Returns what the action acts on now, or null.
     */
    protected abstract Object getSelection();

    protected abstract boolean isEnabledFor(Object selection);

    protected abstract void actionPerformed(Object selection);

    public void actionPerformed(ActionEvent e) {
        actionPerformed(getSelection());
    }

    /**
     * Moves the action to a panel: its state follows that panel's changes.
     */
    public void setSketchPanel(SketchPanel panel) {
        moveSketchChangeListener(panel, listener);
        super.setSketchPanel(panel);
        if (panel != null) {
            stateChanged();
        }
    }

    public SketchCanvas getCanvas() {
        return getPanel().getCanvas();
    }

    /**
     * Takes the enabled state from the current selection.
     */
    protected void stateChanged() {
        setEnabled(isEnabledFor(getSelection()));
    }

    /**
     * Returns an action that acts on the given selection (such as the
     * object a popup menu was asked for).
     */
    public Action createLocalInstance(Object selection) {
        return new LocalAction(this, selection);
    }

    /**
     * Returns an action that acts on the atom, or null if this action is
     * not enabled for it.
     */
    public Action createLocalInstanceIfEnabled(MolAtom atom) {
        return isEnabledFor(atom) ? createLocalInstance(atom) : null;
    }

    /**
     * Returns the only selected bond, or without a selection the pointed
     * bond; null if there is none.
     */
    protected MolBond getSelectedBond() {
        MolEditor editor = getEditor();
        if (editor.hasSelection()) {
            SelectionMolecule sel = editor.getSelectionMolecule();
            return sel.getBondCount() == 1 ? sel.getBond(0) : null;
        }
        return editor.getPointedObject() instanceof BondPO
            ? ((BondPO) editor.getPointedObject()).getBond() : null;
    }

    /**
     * Returns the only selected graphics object, or without a selection the
     * pointed one; null if there is none.
     */
    protected MObject getSelectedMObject() {
        MolEditor editor = getEditor();
        if (editor.hasSelection()) {
            MSelectionDocument doc = editor.getSelectionDocument();
            MObject found = null;
            for (int i = 0; i < doc.getObjectCount(); i++) {
                MObject o = doc.getObject(i);
                if (!(o instanceof MChemicalStruct)) {
                    if (found != null) {
                        return null;
                    }
                    found = o;
                }
            }
            return editor.getSelectionMolecule().getAtomCount() == 0 ? found : null;
        }
        return editor.getPointedObject() instanceof MObjectPO
            ? (MObject) editor.getPointedObject().getContainedObject() : null;
    }

    protected boolean isRgroupAttachmentPoint(MolAtom atom) {
        return atom.getAtno() == MolAtom.RGROUP_ATTACHMENT_POINT;
    }

    protected MolBond lookupBond(Context context) {
        return (MolBond) context.lookup(MolBond.class);
    }

    protected Object lookupContainedMObject(Context context) {
        return context.lookup(MObject.class);
    }

    /**
     * An action for one selection, made for a popup menu.
     */
    private static class LocalAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        private final AbstractSelectionAction action;
        private final Object selection;

        LocalAction(AbstractSelectionAction action, Object selection) {
            this.action = action;
            this.selection = selection;
            setEnabled(action.isEnabledFor(selection));
        }

        public void actionPerformed(ActionEvent e) {
            action.actionPerformed(selection);
        }
    }
}
