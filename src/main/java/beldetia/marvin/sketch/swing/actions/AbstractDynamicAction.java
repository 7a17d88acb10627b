package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.DynamicMenuProvider;
import beldetia.struc.MolAtom;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Base of the actions whose menu items are made for the current selection
 * (the charge, isotope, map and other lists of the atom popup).
 */
public abstract class AbstractDynamicAction extends AbstractSketchAction implements DynamicMenuProvider {

    private static final long serialVersionUID = 1L;

    private Action[] items;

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

    public void actionPerformed(ActionEvent e) {
    }

    /**
     * Returns the menu items for the current selection; none without one.
     */
    public Action[] getMenuItems() {
        Object selection = getSelection();
        if (selection == null) {
            return new Action[0];
        }
        items = items == null ? createActions(selection) : updateActions(items, selection);
        return items;
    }

    /**
     * Returns a menu item provider for one selection (the object a popup
     * menu was asked for).
     */
    public Action createLocalInstance(final Object selection) {
        return new LocalProvider(this, selection);
    }

    protected boolean isSGroupAtom(MolAtom atom) {
        return atom.getAtno() == MolAtom.SGROUP;
    }

    /**
     * The menu items of one selection, made for a popup menu.
     */
    private static class LocalProvider extends AbstractAction implements DynamicMenuProvider {

        private static final long serialVersionUID = 1L;

        private final AbstractDynamicAction action;
        private final Object selection;

        LocalProvider(AbstractDynamicAction action, Object selection) {
            this.action = action;
            this.selection = selection;
        }

        public Action[] getMenuItems() {
            return action.createActions(selection);
        }

        public void actionPerformed(ActionEvent e) {
        }
    }
}
