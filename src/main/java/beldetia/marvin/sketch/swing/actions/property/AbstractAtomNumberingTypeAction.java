/*
 * Radio-style action that binds one fixed atom numbering type to a sketch panel: invoking it
 * writes that type to the panel, and propertyChanged marks the action selected only while the
 * panel's current type equals the stored one. Both constructors go through setNumberingType, which
 * stores the type, flags the action as a radio item and then syncs its selection state.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

/**
 * The base class for actions setting atom numbering type. 
 */
public class AbstractAtomNumberingTypeAction extends AbstractPropertyAction {
    
    private int numberingType;
    
    /**
     * Constructs the action.
     */
    public AbstractAtomNumberingTypeAction(SketchPanel panel, int numberingType) {
        super(panel, "atomNumberingType");
        setNumberingType(numberingType);

    }
    
    /**
     * Constructs the action.
     */
    public AbstractAtomNumberingTypeAction(int numberingType) {
        super("atomNumberingType");
        setNumberingType(numberingType);
    }

    private void setNumberingType(int numberingType) {
        this.numberingType = numberingType;
        AbstractExtendedAction.setRadio(this, true);
        // Must run after the field is assigned, because propertyChanged compares the panel's type
        // against numberingType.
        propertyChanged();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getPanel().setAtomNumberingType(numberingType);
    }

    @Override
    protected void propertyChanged() {
        // With no panel bound, the selection sync is skipped.
        if (getPanel() != null) {
            AbstractExtendedAction.setSelected(this, getPanel().getAtomNumberingType() == numberingType);
        }
    }
}
