package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.DynamicMenuProvider;
import beldetia.struc.MolAtom;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Base of the actions whose menu items are made for the current selection
 * (the charge, isotope, map and other lists of the atom popup).
 */
public abstract class AbstractDynamicAction extends AbstractSketchAction implements DynamicMenuProvider {

    private static final long serialVersionUID = 1L;

    public AbstractDynamicAction() {
    }

    public AbstractDynamicAction(SketchPanel panel) {
        super(panel);
    }

    protected abstract Object getSelection();

    /**
     * Makes the menu items for a selection.
     */
    protected abstract Action[] createActions(Object selection);

    /**
     * Updates the menu items made before for a selection.
     */
    protected abstract Action[] updateActions(Action[] actions, Object selection);

    public MolEditor getEditor() {
        return getPanel().getEditor();
    }

    public void actionPerformed(ActionEvent e) {
    }

    public Action[] getMenuItems() {
        throw new UnsupportedOperationException("issue 14");
    }

    public Action createLocalInstance(Object selection) {
        throw new UnsupportedOperationException("issue 14");
    }

    protected Object getSelectedAtom() {
        throw new UnsupportedOperationException("issue 14");
    }

    protected MolAtom getSelectedAtom(boolean withSgroupAtoms) {
        throw new UnsupportedOperationException("issue 14");
    }

    protected boolean isSGroupAtom(MolAtom atom) {
        throw new UnsupportedOperationException("issue 14");
    }

    protected MolAtom lookupAtom(Context context) {
        throw new UnsupportedOperationException("issue 14");
    }

    protected MolAtom lookupAtom(Context context, boolean withSgroupAtoms) {
        throw new UnsupportedOperationException("issue 14");
    }
}
