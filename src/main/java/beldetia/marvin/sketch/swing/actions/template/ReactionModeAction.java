/*
 * Activates one of several reaction arrow tools. setValue stores a reaction type name, and
 * createSketchMode asks the editor to load a sketch mode whose name joins a fixed prefix to that
 * name. The no-argument constructor starts with RegularReaction.
 */
package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.uif.action.manager.EnumeratedAction;

/**
 * Action that activates the specific reaction sketch tool.
 */

public final class ReactionModeAction extends AbstractSketchModeAction implements EnumeratedAction {

    private static final String smPrefix = "ArrowSM$";

    private String reactionType;

    public ReactionModeAction() {
        setValue("RegularReaction");
    }

    public String[] getValues() {
        // Each name is appended to smPrefix, so every entry must match a loadable mode name.
        return new String[]{"RegularReaction","TwoHeadedReaction", "DoubleReaction", "TwoHeadedDoubleReaction"};
    }

    public void setValue(String reactionType) {
        this.reactionType = reactionType;
    }

    @Override
    protected boolean isModeSelected() {
        // No mode counts as selected until this action's mode has been initialized.
        return isModeInitialized() && super.isModeSelected();
    }


    protected SketchMode createSketchMode() {
        // For example, TwoHeadedReaction gives the name ArrowSM$TwoHeadedReaction.
        return getEditor().loadSM(smPrefix+reactionType, getPanel());
    }

    @Override
    public void setValue(Object value) {
        setValue((String) value);
    }
}
