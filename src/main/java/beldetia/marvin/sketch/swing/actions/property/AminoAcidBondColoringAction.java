package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

/**
 * Enables or disables amino acid bond coloring. 
 * Implemented as a toggle (non-radio) action.
 */

public class AminoAcidBondColoringAction extends AbstractPropertyAction {

    /**
     * Constructs the action bound to the specified sketcher instance.
     * 
     * @param panel the sketcher which this action is bound to
     */
    public AminoAcidBondColoringAction(SketchPanel panel) {
        super(panel, "aminoAcidBondColoring");
        initRadio();
        propertyChanged();
    }
    
    /**
     * Constructs the action.
     */
    public AminoAcidBondColoringAction() {
        // No propertyChanged call here, unlike the panel constructor, because it reads the panel
        // directly.
        super("aminoAcidBondColoring");
        initRadio();
    }
    
    /**
     * Non-radio, so this acts as an independent on/off toggle rather than one choice in a group.
     */
    private void initRadio() {
        AbstractExtendedAction.setRadio(this, false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Flips whatever the panel currently holds, then resyncs the selected flag so the UI shows
        // the new state.
        getPanel().setAminoAcidBondColoring(!getPanel().isAminoAcidBondColoringEnabled());
        propertyChanged();
    }

    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, getPanel().isAminoAcidBondColoringEnabled());
    }
}
