/*
 * Radio menu action that sets one fixed formal charge on an atom through the canvas. The entry
 * built with Integer.MAX_VALUE instead asks the user for a custom charge. setAtom points the
 * action at its atom and recomputes state: the action is selected when the atom's charge equals
 * this action's value.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.struc.MolAtom;

import java.awt.event.ActionEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class ChargeAction extends AbstractStateAction
{
  private static final ResourceBundle labelBundle = ResourceBundle.getBundle (
      ChargeAction.class.getName ());
  
  private SketchPanel panel;
  private MolAtom atom;
  private int charge;
  
	ChargeAction(SketchPanel panel, int charge) {
    super(labelFor(charge));
    this.panel = panel;
    this.charge = charge;
	  setRadio(true);
	  refreshState();
	}
	
  private static String labelFor(int charge) {
    // Integer.MAX_VALUE marks the custom entry. Its label comes from the bundle, with a built-in
    // fallback when the key is missing.
    if (charge == Integer.MAX_VALUE) {
      try {
        return labelBundle.getString ("custom.label");
      } catch (MissingResourceException mre) {
        return "Custom...";
      }
    }
    // Positive values get an explicit plus sign: 2 gives "+2", -1 gives "-1", and 0 gives "0".
    String sign = charge > 0 ? "+" : "";
    return sign + Integer.toString(charge);
  }
  
	public void actionPerformed(ActionEvent evt) {
		int value = charge;
		if (charge == Integer.MAX_VALUE) {
      Integer x = MenuUtil.showIntegerInput(
          panel, 
          labelBundle.getString ("message"), 
          labelBundle.getString ("title"));
      // A cancelled dialog or non-numeric input comes back as null and leaves the charge
      // unchanged.
      if (x == null) return;
      else value = x.intValue();
		}
	  panel.getCanvas().setCharge (atom, value);
	}
  
  void setAtom(MolAtom atom) {
    this.atom = atom;
    refreshState();
  }
  
  private void refreshState() {
    setEnabled(AbstractSketchAction.isNormalAtom(atom));
    setSelected(isEnabled() && atom != null && atom.getCharge() == charge);
  }
}
