/*
 * Radio menu action that assigns one atom map number to an atom, where 0 means no map, or prompts
 * for a number when built with CUSTOM. setAtom refreshes state: the action is enabled for an atom
 * that is mappable or already mapped, and selected when the atom's map equals this action's
 * number.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.struc.MolAtom;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

class MapAction extends AbstractStateAction
{
	/**
	 * Integer.MIN_VALUE marks the custom entry, so it cannot collide with 0 or any positive map
	 * number.
	 */
	static final int CUSTOM = Integer.MIN_VALUE;
	
	private static final ResourceBundle labelBundle = ResourceBundle.getBundle (
			MapAction.class.getName ());
	
  private SketchPanel panel;
  private int mapNumber;
	private MolAtom atom;
  
  public MapAction(SketchPanel panel, int mapNumber) {
    this.panel = panel;
		this.mapNumber = mapNumber;
		setRadio(true);
		updateLabel();
    updateState();
  }
	
	/**
	 * Updates the action name based on the map number.
	 */
	private void updateLabel() {
		if (mapNumber == CUSTOM) {
			putValue(NAME,"M...");			
		} else if (mapNumber == 0) {			
			putValue(NAME, labelBundle.getString ("noneLabel"));
		} else {
			putValue(NAME,"M" + mapNumber);
		}
	}
  
  private void updateState() {
    // An atom that already carries a map stays enabled even when isMappable is false, so its map
    // can still be changed or cleared.
    setEnabled(atom != null && (atom.isMappable() || atom.getAtomMap() > 0));
    setSelected(isEnabled() && atom.getAtomMap() == mapNumber);
  }
  
  void setAtom(MolAtom atom) {
    this.atom = atom;
    updateState();
  }
  
  public void actionPerformed(ActionEvent evt) {
		int newMap = mapNumber;
		if (mapNumber == CUSTOM) {
      Integer x = MenuUtil.showPrefixedIntegerInput(
					panel,
					labelBundle.getString ("custom.message"), 
          labelBundle.getString ("title"),
          "M");
      // Both "M5" and "5" give 5. A cancelled dialog or invalid input leaves the map untouched.
      if (x == null) return;
      else newMap = x.intValue();
    }
    panel.getCanvas().setAtomMap(atom, newMap);
  }
}
