/*
 * Builds a popup submenu of radio items, one per bond of an R atom, to choose where the pointed
 * bond stands in that atom's ligand order. createLocalInstance takes the bond from the popup
 * context and returns a menu only when rAtom finds an R atom with more than one bond.
 * createActions numbers the items from 1 and marks the current order. Each item calls
 * setLigandOrder with the bond, atom and order it captured.
 */
package beldetia.marvin.sketch.swing.actions.bond;

import beldetia.marvin.sketch.swing.actions.AbstractDynamicAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * The ligand order of the pointed bond at an R atom of several bonds: the
 * items 1 to n; choosing one gives the bond that order and shifts the
 * others (MolEditor.setLigandOrder).
 */
public class LigandOrderAction extends AbstractDynamicAction implements PopupActionProvider {

    private static final long serialVersionUID = 1L;

    /**
     * There is no selection-based form; the items come only from the bond passed in through the
     * popup context.
     */
    protected Object getSelection() {
        return null;
    }

    protected Action[] createActions(Object selection) {
        final MolBond bond = (MolBond) selection;
        final MolAtom r = rAtom(bond);
        // An R atom with three bonds gives the items "1", "2" and "3".
        Action[] items = new Action[r.getBondCount()];
        for (int i = 0; i < items.length; i++) {
            final int order = i + 1;
            AbstractStateAction item = new AbstractStateAction(Integer.toString(order)) {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    getEditor().setLigandOrder(bond, r, order);
                }
            };
            item.setRadio(true);
            // The item whose number matches the neighbour's current ligand order starts out
            // selected.
            item.setSelected(r.getLigandOrder(bond.getOtherAtom(r)) == order);
            items[i] = item;
        }
        return items;
    }

    protected Action[] updateActions(Action[] actions, Object selection) {
        // Items are rebuilt rather than updated, so the checked item always follows the current
        // order.
        return createActions(selection);
    }

    public Action createLocalInstance(Context context) {
        MolBond bond = (MolBond) context.lookup(MolBond.class);
        return bond != null && rAtom(bond) != null ? createLocalInstance(bond) : null;
    }

    private static MolAtom rAtom(MolBond b) {
        // Checks atom1 first and otherwise atom2. Null means neither end is an R atom with two or
        // more bonds, and createLocalInstance then returns no menu.
        MolAtom a = b.getAtom1().getAtno() == MolAtom.RGROUP ? b.getAtom1() : b.getAtom2();
        return a.getAtno() == MolAtom.RGROUP && a.getBondCount() > 1 ? a : null;
    }
}
