/*
 * Radio action for one display-quality level. It is selected when getDispQuality() equals its
 * level, and a click sets that level on the panel.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public abstract class AbstractQualityAction extends AbstractPropertyAction {

    /**
     * The level this action stands for, compared by int equality.
     */
    private int quality;

    public AbstractQualityAction(int quality) {
        super("dispQuality");
        setQuality(quality);
    }

    public AbstractQualityAction(SketchPanel panel, int quality) {
        super(panel, "dispQuality");
        setQuality(quality);
        // Syncs the selected flag with the panel. The panel-less constructor skips this, because
        // propertyChanged reads from getPanel().
        propertyChanged();
    }

    private void setQuality(int quality) {
        AbstractExtendedAction.setRadio(this, true);
        this.quality = quality;
    }

    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, getPanel().getDispQuality() == quality);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getPanel().setDispQuality(quality);
    }
}
