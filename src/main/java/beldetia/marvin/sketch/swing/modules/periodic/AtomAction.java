/*
 * Forwards a click on an element button to the periodic system model as the element's atomic
 * number; the action holds no other state, so the model decides what the click does.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The action of an element button of the periodic system panel.
 */
public class AtomAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final PeriodicSystemPM model;
    private final int atomNumber;

    public AtomAction(PeriodicSystemPM model, int atomNumber) {
        this.model = model;
        this.atomNumber = atomNumber;
    }

    public int getAtomNumber() {
        return atomNumber;
    }

    public void actionPerformed(ActionEvent e) {
        model.atomActionPerformed(atomNumber);
    }
}
