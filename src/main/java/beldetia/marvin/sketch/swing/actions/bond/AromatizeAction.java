package beldetia.marvin.sketch.swing.actions.bond;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;

import java.awt.event.ActionEvent;

/**
 * Aromatize structure command.
 */
public class AromatizeAction extends AbstractSketchAction {

    public AromatizeAction() {
    }

    public AromatizeAction(SketchPanel panel) {
        super(panel);
    }

    /**
     * Performs an aromatization action on the current drawing area.
     * @param e
     *        Action event
     */
    public void actionPerformed(ActionEvent e) {
        // Acts on the whole panel; no selection is involved.
        getPanel().doAromatize(true);
    }
}
