package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.Context;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Base of the actions that act on the selected or pointed atom, bond or
 * object; enabled when there is a selection they can act on.
 */
public abstract class AbstractSelectionAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    public AbstractSelectionAction() {
    }

    public AbstractSelectionAction(SketchPanel panel) {
        super(panel);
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

    public MolEditor getEditor() {
        return getPanel().getEditor();
    }

    public SketchCanvas getCanvas() {
        return getPanel().getCanvas();
    }

    protected void stateChanged() {
        throw new UnsupportedOperationException("issue 14");
    }

    public Action createLocalInstance(Object selection) {
        throw new UnsupportedOperationException("issue 14");
    }

    public Action createLocalInstanceIfEnabled(MolAtom atom) {
        throw new UnsupportedOperationException("issue 14");
    }

    protected Object getSelectedAtom(boolean withSgroupAtoms) {
        throw new UnsupportedOperationException("issue 14");
    }

    protected Object getSelectedBond() {
        throw new UnsupportedOperationException("issue 14");
    }

    protected Object getSelectedMObject() {
        throw new UnsupportedOperationException("issue 14");
    }

    protected boolean isRgroupAttachmentPoint(MolAtom atom) {
        throw new UnsupportedOperationException("issue 14");
    }

    protected MolAtom lookupAtom(Context context, boolean withSgroupAtoms) {
        throw new UnsupportedOperationException("issue 14");
    }

    protected MolBond lookupBond(Context context) {
        throw new UnsupportedOperationException("issue 14");
    }

    protected Object lookupContainedMObject(Context context) {
        throw new UnsupportedOperationException("issue 14");
    }
}
