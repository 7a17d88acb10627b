/*
 * Radio action that sets the panel's peptide display type to "3-letter". It shares one group with
 * OneLetterPeptideDisplayAction, and each one is selected only when its own string matches.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class ThreeLetterPeptideDisplayAction extends AbstractPropertyAction {

    public ThreeLetterPeptideDisplayAction() {
        super("peptideDisplayType");
        AbstractExtendedAction.setRadio(this, true);
    }

    /**
     * Passes txt to the base class as a one-element array instead of the "peptideDisplayType"
     * name.
     */
    public ThreeLetterPeptideDisplayAction(String txt) {
        super(new String[]{txt});
        AbstractExtendedAction.setRadio(this, true);
    }

    public ThreeLetterPeptideDisplayAction(SketchPanel panel, String txt) {
        super(panel, new String[]{txt});
        AbstractExtendedAction.setRadio(this, true);
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Always assigns "3-letter", so calling it again leaves the type unchanged.
        getPanel().setPeptideDisplayType("3-letter");
    }


    @Override
    protected void propertyChanged() {
        // Selected only when the panel value equals "3-letter"; "1-letter" or any other value
        // deselects it.
        AbstractExtendedAction.setSelected(this, getPanel().getPeptideDisplayType().equals("3-letter"));
    }
}
