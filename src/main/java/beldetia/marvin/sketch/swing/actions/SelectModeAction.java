/*
 * Picks which selection mode the inherited tool action builds. The kind is read only when the base
 * class first creates the mode, so setValue has to come before the first actionPerformed to take
 * effect.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.LassoSelectSM;
import beldetia.marvin.sketch.RectangleSelectSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.StructureSelectSM;
import beldetia.marvin.uif.action.manager.EnumeratedAction;

/**
 * Chooses a selection tool: "rectangle", "lasso" or "structure" (whole
 * fragments).
 */
public class SelectModeAction extends AbstractSketchModeAction implements EnumeratedAction<String> {

    private static final long serialVersionUID = 1L;

    /**
     * Any value other than "lasso" or "structure", including an unknown one, falls through to the
     * rectangle mode.
     */
    private String kind = "rectangle";

    public String[] getValues() {
        return new String[] {"rectangle", "lasso", "structure"};
    }

    public void setValue(String value) {
        kind = value;
    }

    protected SketchMode createSketchMode() {
        if ("lasso".equals(kind)) {
            return new LassoSelectSM(getEditor());
        }
        if ("structure".equals(kind)) {
            return new StructureSelectSM(getEditor());
        }
        return new RectangleSelectSM(getEditor());
    }
}
