/*
 * Base for radio actions that each stand for one named color scheme. The name is checked against
 * DispOptConsts.COLOR_SCHEMES when the action is built. Selection is decided by comparing names
 * with the panel, while a click passes the stored index to doSetColorScheme.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public abstract class AbstractColorSchemeAction extends AbstractPropertyAction {

    private static final String COLOR_SCHEME_PROPERTY = "colorScheme";

    private String colorScheme;
    /**
     * Position of colorScheme in DispOptConsts.COLOR_SCHEMES, computed once in setColorScheme.
     */
    private int colorSchemeIndex;

    public AbstractColorSchemeAction(SketchPanel panel, String colorScheme) {
        super(panel, COLOR_SCHEME_PROPERTY);
        setColorScheme(colorScheme);
        propertyChanged();
    }

    public AbstractColorSchemeAction(String colorScheme) {
        super(COLOR_SCHEME_PROPERTY);
        setColorScheme(colorScheme);
    }

    private void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
        this.colorSchemeIndex = indexOfColorScheme(colorScheme);
        AbstractExtendedAction.setRadio(this, true);
    }

    /**
     * Linear search with case-sensitive equals. An unknown name, null included, throws
     * IllegalArgumentException, so a bad subclass argument fails at construction.
     */
    private static int indexOfColorScheme(String colorScheme) {
        for (int i = 0; i < DispOptConsts.COLOR_SCHEMES.length; ++i) {
            if (DispOptConsts.COLOR_SCHEMES[i].equals(colorScheme)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown color scheme: " + colorScheme);
    }

    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, isCurrentColorScheme());
    }

    private boolean isCurrentColorScheme() {
        // colorScheme cannot be null after construction, so a null from the panel simply gives
        // false.
        return colorScheme.equals(getPanel().getColorScheme());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Skips the call when the panel already uses this scheme, so clicking the checked item
        // does nothing.
        if (!isCurrentColorScheme()) {
            getPanel().doSetColorScheme(colorSchemeIndex);
        }
    }
}
