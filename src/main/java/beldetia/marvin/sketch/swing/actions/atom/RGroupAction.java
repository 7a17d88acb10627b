/*
 * Menu action that turns an atom into an R-group through the canvas. The number may be fixed, 0
 * (labelled plain "R"), or entered by the user when the action is built with CUSTOM. It is enabled
 * for a non-null atom that is already an R-group or whose editor allows an R-group atom, excluding
 * atoms rejected by isLP and SgroupAtom instances. It is selected when the atom is an RGROUP atom
 * with the matching number.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SgroupAtom;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

class RGroupAction extends AbstractStateAction
{
  /**
   * Integer.MIN_VALUE marks the custom entry, so it cannot collide with 0 or any positive R-group
   * number.
   */
  static final int CUSTOM = Integer.MIN_VALUE;
  
  private static final ResourceBundle labelBundle = ResourceBundle.getBundle (
      RGroupAction.class.getName ());

  private SketchPanel panel;
  private MolAtom atom;
	private final int rgroup;
  
  public RGroupAction(SketchPanel panel, int rgroup) {
    this.panel = panel;
		this.rgroup = rgroup;
		updateLabel();
    updateState();
  }
	
	/**
	 * Updates the action name based on the R-group number.
	 */
	private void updateLabel() {
		if (rgroup == CUSTOM) {
			putValue(NAME,"R...");			
		} else if (rgroup == 0) {
			putValue (NAME, "R");
		} else {
			putValue(NAME,"R" + rgroup);
		}
	}
  
  private boolean isRGroupAllowed(MolAtom atom) {
    return atom != null
           && (AbstractSketchAction.isRGroup(atom) 
                 || panel.getEditor().isAllowed (new Molecule (null, new MolAtom (MolAtom.RGROUP))))
           && !AbstractSketchAction.isLP(atom)
           && !(atom instanceof SgroupAtom);
  }
  void setAtom(MolAtom atom) {
    this.atom = atom;
    updateState();
  }
  
  private void updateState() {
    setEnabled(isRGroupAllowed(atom));
    // Enabled atoms that are not R-groups are never selected. For example, the entry for rgroup 2
    // is selected only for an RGROUP atom whose getRgroup is 2.
    setSelected(isEnabled() && atom.getAtno() == MolAtom.RGROUP 
        && atom.getRgroup() == rgroup);
  }
  
  public void actionPerformed(ActionEvent evt) {
		int newRGroup = rgroup;
		if (rgroup == RGroupAction.CUSTOM) {
      Integer x = MenuUtil.showPrefixedIntegerInput(
					panel,
					labelBundle.getString ("custom.message"), 
          labelBundle.getString ("title"),
          "R");
      // Both "R7" and "7" give 7. A cancelled dialog or invalid input leaves the atom unchanged.
      if (x == null) return;
      else newRGroup = x.intValue();
    }
    panel.getCanvas().setRGroup(atom, newRGroup);
  }
}
