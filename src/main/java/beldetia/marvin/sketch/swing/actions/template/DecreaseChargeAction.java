package beldetia.marvin.sketch.swing.actions.template;

/**
 *
 * Action that activates the decrease charge sketch tool.
 */
public class DecreaseChargeAction extends AtomModeAction {

    public DecreaseChargeAction() {
        // Both arguments go unchanged to the AtomModeAction constructor. This class adds no state.
        super(0, -1);
    }

}
