package beldetia.marvin.common.swing;

/**
 * The actions common to the molecule panels; its name names their resource
 * bundle (the help action's labels).
 */
public class CommonActions {

    private CommonActions() {
    }
}
