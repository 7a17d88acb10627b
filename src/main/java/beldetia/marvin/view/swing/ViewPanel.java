package beldetia.marvin.view.swing;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.struc.Molecule;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * A panel that shows molecules in a grid of canvases, without editing.
 */
public class ViewPanel extends MolPanel {

    private static final long serialVersionUID = 1L;

    /**
     * One cell of the viewer.
     */
    public static class ViewCanvas extends JComponent {

        private static final long serialVersionUID = 1L;

        /**
         * Removes the atom mark set by a click.
         */
        public void removeAtomMark(boolean repaint) {
            throw new UnsupportedOperationException("issue 17");
        }
    }

    /**
     * @param applet       the host component, or null
     * @param cells        the number of canvases
     * @param userSettings the user's settings
     */
    public ViewPanel(Component applet, int cells, UserSettings userSettings) {
        super(applet, userSettings);
        throw new UnsupportedOperationException("issue 17");
    }

    public ViewCanvas getCanvas(int i) {
        throw new UnsupportedOperationException("issue 17");
    }

    public void setM(int i, Molecule[] mols) {
        throw new UnsupportedOperationException("issue 17");
    }

    public void setDetachable(boolean detachable) {
        throw new UnsupportedOperationException("issue 17");
    }

    @Override
    public void init() {
        throw new UnsupportedOperationException("issue 17");
    }

    @Override
    protected void molInit() {
        throw new UnsupportedOperationException("issue 17");
    }
}
