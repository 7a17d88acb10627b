/*
 * Radio menu item for one R-group attachment point order on one atom. It is enabled only while the
 * atom already has an order above zero, and selected when that order equals this item's order.
 * Clicking it asks the canvas to set the atom's order to this item's order. setAtom retargets the
 * item and refreshes its state.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.struc.MolAtom;

import java.awt.event.ActionEvent;

/**
 * R group attachment point order item.
 */
class RgroupAttachmentAction extends AbstractStateAction {
    private SketchPanel panel;
    private int order;
    private MolAtom atom;

    public RgroupAttachmentAction(SketchPanel panel, MolAtom atom, String label, int order) {
        super(label);
        this.panel = panel;
        this.order = order;
        setRadio(true);
        this.atom = atom;
        refreshState();
    }
    
    private void refreshState() {
        setEnabled(atom != null && atom.getRgroupAttachmentPointOrder() > 0);
        // isEnabled() is checked first, so the atom is known to be non-null before it is read.
        setSelected(isEnabled() && atom.getRgroupAttachmentPointOrder() == order);
    }
    
    void setAtom(MolAtom atom) {
        this.atom = atom;
        refreshState();
    }

    public void actionPerformed(ActionEvent e) {
        panel.getCanvas().setRgroupAttachmentPointOrder(atom, order);
    }    
}
