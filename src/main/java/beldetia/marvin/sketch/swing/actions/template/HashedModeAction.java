package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.sketch.HashedModeSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;

import java.awt.event.ActionEvent;

/**
 *
 * Activates the hashed sketch mode.
 *
 */
public class HashedModeAction extends AbstractSketchModeAction {

    /**
     * Fixed value, so serialized instances stay compatible when the class is recompiled.
     */
    private static final long serialVersionUID = 6735851912789069476L;


    /**
     * Creates a new HashedModeAction.
     */
	public HashedModeAction() {
	}

    /**
     * Creates a new HashedModeAction bound to the given panel.
     * @param panel the panel containing the molecule
     */
    public HashedModeAction(SketchPanel panel) {
    	super(panel);
    }

    @Override
    protected SketchMode createSketchMode() {
        return new HashedModeSM(getEditor());
    }

    @Override
    protected boolean isModeSelected() {
        // Uses instanceof, so subclasses of HashedModeSM also count as selected. The bond and
        // chain actions require the exact class.
        return getEditor().getSketchMode() instanceof HashedModeSM;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
    	super.actionPerformed(ev);
    }
}
