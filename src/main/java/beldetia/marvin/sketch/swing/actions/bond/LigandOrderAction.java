package beldetia.marvin.sketch.swing.actions.bond;

import beldetia.marvin.sketch.BondPO;
import beldetia.marvin.sketch.PointedObject;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractDynamicAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * The ligand order of an R atom with several bonds: items 1 to n set the
 * order of the ligand that the bond joins to it (MolEditor.setLigandOrder).
 */
public class LigandOrderAction extends AbstractDynamicAction implements PopupActionProvider {

    private static final long serialVersionUID = 1L;

    @Override
    protected Object getSelection() {
        PointedObject po = getEditor().getPointedObject();
        return po instanceof BondPO ? ((BondPO) po).getBond() : null;
    }

    @Override
    protected Action[] createActions(Object selection) {
        MolBond bond = (MolBond) selection;
        MolAtom r = rAtom(bond);
        Action[] items = new Action[r == null ? 0 : r.getBondCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new OrderItem(getPanel(), bond, r, i + 1);
        }
        return items;
    }

    @Override
    protected Action[] updateActions(Action[] actions, Object selection) {
        return createActions(selection);
    }

    public Action createLocalInstance(Context context) {
        MolBond bond = (MolBond) context.lookup(MolBond.class);
        return bond != null && rAtom(bond) != null ? createLocalInstance(bond) : null;
    }

    /** Gets the end of the bond that is an R atom with several bonds, or null. */
    private static MolAtom rAtom(MolBond bond) {
        for (MolAtom a : new MolAtom[] {bond.getAtom1(), bond.getAtom2()}) {
            if (a.getAtno() == MolAtom.RGROUP && a.getBondCount() > 1) {
                return a;
            }
        }
        return null;
    }

    /** Radio item of one order. */
    private static class OrderItem extends AbstractStateAction {

        private static final long serialVersionUID = 1L;

        private final SketchPanel panel;
        private final MolBond bond;
        private final MolAtom r;
        private final int order;

        OrderItem(SketchPanel panel, MolBond bond, MolAtom r, int order) {
            super(Integer.toString(order), r.getLigandOrder(bond.getOtherAtom(r)) == order, true);
            this.panel = panel;
            this.bond = bond;
            this.r = r;
            this.order = order;
        }

        public void actionPerformed(ActionEvent e) {
            panel.getEditor().setLigandOrder(bond, r, order);
        }
    }
}
