/*
 * Radio action that sets the panel's peptide display type to "1-letter". It shares one group with
 * ThreeLetterPeptideDisplayAction, and each one is selected only when its own string matches.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public class OneLetterPeptideDisplayAction extends AbstractPropertyAction {

    public OneLetterPeptideDisplayAction() {
        super("peptideDisplayType");
        AbstractExtendedAction.setRadio(this, true);
    }

    /**
     * Passes txt to the base class as a one-element array instead of the "peptideDisplayType"
     * name.
     */
    public OneLetterPeptideDisplayAction(String txt) {
        super(new String[]{txt});
        AbstractExtendedAction.setRadio(this, true);
    }

    public OneLetterPeptideDisplayAction(SketchPanel panel, String txt) {
        super(panel, new String[]{txt});
        AbstractExtendedAction.setRadio(this, true);
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Always assigns "1-letter", so calling it again leaves the type unchanged.
        getPanel().setPeptideDisplayType("1-letter");
    }


    @Override
    protected void propertyChanged() {
        // Selected only when the panel value equals "1-letter"; any other value, such as
        // "3-letter", deselects it.
        AbstractExtendedAction.setSelected(this, getPanel().getPeptideDisplayType().equals("1-letter"));
    }
}
