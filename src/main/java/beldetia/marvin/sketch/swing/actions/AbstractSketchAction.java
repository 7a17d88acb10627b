package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;
import beldetia.struc.MolAtom;

/**
 * Base of the sketcher's actions: an action bound to a sketch panel.
 */
public abstract class AbstractSketchAction extends AbstractExtendedAction implements SketchPanelAware {

    private static final long serialVersionUID = 1L;

    private SketchPanel panel;

    public AbstractSketchAction() {
    }

    public AbstractSketchAction(SketchPanel panel) {
        this.panel = panel;
    }

    public SketchPanel getPanel() {
        return panel;
    }

    public void setSketchPanel(SketchPanel panel) {
        this.panel = panel;
    }

    public static boolean isNormalAtom(MolAtom atom) {
        throw new UnsupportedOperationException("issue 14");
    }

    public static boolean isRGroup(MolAtom atom) {
        throw new UnsupportedOperationException("issue 14");
    }

    public static boolean isLP(MolAtom atom) {
        throw new UnsupportedOperationException("issue 14");
    }
}
