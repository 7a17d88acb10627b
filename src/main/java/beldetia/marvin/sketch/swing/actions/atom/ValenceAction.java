/*
 * Radio menu item for one valence value of the current atom. Integer.MAX_VALUE marks a
 * "Valence..." item that prompts for a number. -1 shows the bundle's noneLabel, and any other
 * value is shown as its digits. The item is enabled only for a normal atom and selected when the
 * atom's valence property equals the value. The atom starts null until setAtom supplies it and
 * refreshes the state.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.struc.MolAtom;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Action;

/**
 * Radio command item to set the <strong>valence</strong> of an atom.
 */
public class ValenceAction extends AbstractStateAction {
    private static final ResourceBundle bundle = ResourceBundle.getBundle(ValenceAction.class.getName());
    
    private SketchPanel panel;
    private MolAtom atom;
    private int valence;

    public ValenceAction(SketchPanel panel, int valence) {
        this.panel = panel;
        this.valence = valence;
        setRadio(true);
        updateName();
        updateState();
    }
    
    private void updateName() {
        if (valence==Integer.MAX_VALUE) {
            putValue(Action.NAME, "Valence...");
        } else if (valence==-1) {
            putValue(Action.NAME, bundle.getString("noneLabel"));
        } else {
            putValue(Action.NAME, ""+valence);
        }
    }
    
    private void updateState() {
        setEnabled(AbstractSketchAction.isNormalAtom(atom));
        // The null check keeps getValenceProp from running when no atom is set.
        setSelected(isEnabled() && atom != null && atom.getValenceProp() == valence);
    }
    
    void setAtom(MolAtom atom) {
        this.atom = atom;
        updateState();
    }


    public void actionPerformed(ActionEvent e) {
        int val = valence;
        if (valence==Integer.MAX_VALUE) {
            // Only the prompt item reaches this. A null result means the dialog was cancelled, and
            // the method returns without touching the atom.
            Integer valInt = MenuUtil.showIntegerInput(panel, 
                bundle.getString("message"), 
                bundle.getString("title")
            );
            if (valInt==null) {
                return;
            } else {
                val = valInt.intValue();
            }
        }
        // The canvas is called only on a real change. For example, choosing 3 on an atom whose
        // valence property is already 3 does nothing.
        if (atom.getValenceProp() != val) {
            panel.getCanvas().setValence(atom, val);
        }
    }    
}
