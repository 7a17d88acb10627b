/*
 * Base for radio actions that each stand for one named rendering style. The name is turned into
 * its index in DispOptConsts.RENDERING_STYLES when the action is built. The panel's current
 * rendering name goes through the same lookup in propertyChanged, and the two indexes are
 * compared.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public abstract class AbstractRenderModeAction extends AbstractPropertyAction{

    private static final String RENDERING_PROPERTY = "rendering";

    /**
     * Index into DispOptConsts.RENDERING_STYLES, or -1 when the subclass's name is not in that
     * array.
     */
    private int renderMode;

    public AbstractRenderModeAction(SketchPanel panel, String renderMode) {
        super(panel, RENDERING_PROPERTY);
        setRenderMode(renderMode);
        propertyChanged();
    }

    public AbstractRenderModeAction(String renderMode) {
        super(RENDERING_PROPERTY);
        setRenderMode(renderMode);
    }

    private void setRenderMode(String renderMode) {
        this.renderMode = indexOfRenderingStyle(renderMode);
        AbstractExtendedAction.setRadio(this, true);
    }

    /**
     * Exact equals match. Unlike the color-scheme lookup, an unknown name returns -1 instead of
     * throwing.
     */
    private static int indexOfRenderingStyle(String renderingStyle) {
        for (int i = 0; i < DispOptConsts.RENDERING_STYLES.length; ++i) {
            if (DispOptConsts.RENDERING_STYLES[i].equals(renderingStyle)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void propertyChanged() {
        // The -1 check keeps an unknown style from matching an unknown panel rendering, where both
        // lookups would give -1.
        AbstractExtendedAction.setSelected(this, renderMode != -1 && indexOfRenderingStyle(getPanel().getRendering()) == renderMode);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Passes the index, not the name.
        getPanel().doSetRendering(renderMode);
    }
}
