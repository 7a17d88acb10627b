/*
 * Radio action for the panel's aromatization method setting, tied to the aromatizeMethod property.
 * Each instance holds one of the values 1, 2 or 3, chosen through setValue. propertyChanged marks
 * it selected when the user settings hold the same method. Invoking it writes the method to the
 * panel.
 */
package beldetia.marvin.sketch.swing.actions.bond;

import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

/**
 * Aromatization method command.
 */
public final class AromatizeMethodAction 
        extends AbstractPropertyAction
        implements EnumeratedAction {

    /**
     * The property name is passed to AbstractPropertyAction in the constructor.
     */
    private static final String methodKey = "aromatizeMethod";

    private int method;

    public AromatizeMethodAction() {
        super(methodKey);
        AbstractExtendedAction.setRadio(this, true);
    }
    
    public void setValue(Integer value) {
        this.method = value; 
    }
    
    public Integer[] getValues() {
        return new Integer[] {1, 
                              2, 
                              3 };
    }    

    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this,
                getPanel().getUserSettings().getAromatizeMethod() == method);
    }

    public void actionPerformed(ActionEvent e) {
        getPanel().setAromatizeMethod(method);
    }
    
    /**
     * The Object overload casts to Integer, so any other type throws ClassCastException.
     */
    public void setValue(Object value) {
        setValue((Integer)value);
    }
}
