package beldetia.marvin.sketch.modules;

/**
 * The electron flow arrow tool that moves one electron (a fish-hook arrow).
 */
public class EFlow1SM extends EFlowSM {

    private static final long serialVersionUID = 1L;

    protected int getElectrons() {
        return 1;
    }
}
