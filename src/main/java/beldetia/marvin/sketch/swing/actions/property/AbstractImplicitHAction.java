/*
 * Radio action for one implicit-hydrogen value of the panel. Selection uses an effective value:
 * while carbon visibility is "off", the panel values "all" and "heteroterm" are shown as "hetero".
 * The action is disabled when the panel reports implicit H as unavailable. It is also disabled
 * while carbons are hidden if a subclass returns true from needVisibleCarbon.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public abstract class AbstractImplicitHAction extends AbstractPropertyAction {

    private static final String RENDERING_PROPERTY = "rendering";
    private static final String IMPLICIT_H_PROPERTY = "implicitH";
    private static final String CARBON_VISIBILITY_PROPERTY = "carbonVisibility";
    /**
     * The rendering, implicit-H and carbon-visibility names go to the superclass together, because
     * the enabled and selected state reads more than the implicitH value.
     */
    private static final String[] PROPERTY_NAMES = new String[]{
        RENDERING_PROPERTY,
        IMPLICIT_H_PROPERTY,
        CARBON_VISIBILITY_PROPERTY
    };

    private String implicitHValue;

    public AbstractImplicitHAction(String implicitHValue) {
        super(PROPERTY_NAMES);
        setImplicitHValue(implicitHValue);
    }

    public AbstractImplicitHAction(SketchPanel panel, String implicitHValue) {
        super(panel, PROPERTY_NAMES);
        setImplicitHValue(implicitHValue);
        propertyChanged();
    }

    private void setImplicitHValue(String implicitHValue) {
        this.implicitHValue = implicitHValue;
        AbstractExtendedAction.setRadio(this, true);
    }

    /**
     * A subclass returns true here to be disabled while carbon visibility is "off".
     */
    protected boolean needVisibleCarbon() {
        return false;
    }

    private boolean isImplicitHSelected() {
        return implicitHValue.equals(getEffectiveImplicitH());
    }

    private String getEffectiveImplicitH() {
        String selectionImplicitH = getPanel().getImplicitH();
        // Example: panel "all" with carbon visibility "off" gives "hetero", so the "hetero" action
        // is checked and the "all" action is not. Any other case returns the panel value
        // unchanged.
        if (isCarbonVisibilityOff() && ("all".equals(selectionImplicitH) || "heteroterm".equals(selectionImplicitH))) {
            return "hetero";
        } else {
            return selectionImplicitH;
        }
    }

    @Override
    protected void propertyChanged() {
        setEnabled(getPanel().isImplicitHEnabled() && !(needVisibleCarbon() && isCarbonVisibilityOff()));
        // A disabled action is never shown as selected, even when its value matches.
        AbstractExtendedAction.setSelected(this, isEnabled() && isImplicitHSelected());
    }

    private boolean isCarbonVisibilityOff() {
        return "off".equals(getPanel().getCarbonVisibility());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Writes the raw value. The "hetero" mapping affects only which item is shown as selected.
        getPanel().setImplicitH(implicitHValue);
    }
}
