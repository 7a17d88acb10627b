/*
 * Radio menu action that applies one isotope value to an atom through the canvas; the value may
 * carry the 0x1000 flag. The action is selected when the atom's mass number equals the value with
 * the flag stripped, and the atom's special-symbol preference matches the flag.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.struc.MolAtom;

import java.awt.event.ActionEvent;

class IsotopeAction extends AbstractStateAction
{
	private SketchPanel panel;
  private int isotope;
	private MolAtom atom;
	
	public IsotopeAction(SketchPanel panel, MolAtom atom, String label, int isotope) {
		super(label);
		this.panel = panel;
    this.isotope = isotope;
    setRadio(true);
		this.atom = atom;
		updateState();
	}
	
  private void updateState() {
    setEnabled(AbstractSketchAction.isNormalAtom (atom));
    
    // atom is dereferenced here without a null check, so the constructor and setAtom must receive
    // a non-null atom.
    int aIsotope = atom.getMassno();
    // bit 0x1000 of the isotope value requests the special isotope symbol
    boolean symbolPref = ((isotope & 0x1000) != 0);
    boolean specialSymbolPref = atom.isSpecIsotopeSymbolPreferred();
    
    // Worked example: isotope 0x1002 has the flag set and mass 0x1002 & ~0x1000 = 2. It matches an
    // atom with mass number 2 that prefers the special symbol.
    setSelected(isEnabled () && aIsotope == (isotope & ~0x1000) 
        && symbolPref == specialSymbolPref);
  }
      
	void setAtom(MolAtom atom) {
		this.atom = atom;
		updateState();
	}
	
	public void actionPerformed(ActionEvent evt) {
    // The value is passed unchanged, with the flag bit still included.
    panel.getCanvas().setIsotope (atom, isotope);
	}
}
