/*
 * Base for radio actions that each stand for one integer chirality-support mode of the panel.
 * Subclasses fix the mode. propertyChanged selects the action whose mode equals the panel's, and
 * actionPerformed writes that mode back.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public abstract class AbstractChiralitySupportAction extends AbstractPropertyAction {

    /**
     * The mode this action stands for, compared with getChiralitySupport() by plain int equality.
     */
    private int chiralityMode;

    public AbstractChiralitySupportAction(SketchPanel panel, int chiralityMode) {
        super(panel, "chiralitySupport");
        setChiralityMode(chiralityMode);
        // Syncs the selected flag with the panel. The panel-less constructor cannot do this.
        propertyChanged();
    }

    public AbstractChiralitySupportAction(int chiralityMode) {
        super("chiralitySupport");
        setChiralityMode(chiralityMode);
    }

    private void setChiralityMode(int chiralityMode) {
        this.chiralityMode = chiralityMode;
        AbstractExtendedAction.setRadio(this, true);
    }

    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, getPanel().getChiralitySupport() == chiralityMode);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Sets the mode even when it is already current.
        getPanel().setChiralitySupport(chiralityMode);
    }
}
