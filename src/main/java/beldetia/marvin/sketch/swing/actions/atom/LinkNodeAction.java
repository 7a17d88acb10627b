/*
 * Radio menu action that sets a link node's maximum repetition count through the canvas. It is
 * offered only for a non-null atom that has at least one bond and is not rejected by isLP. The
 * action is selected when the atom's getMaxRepetitions equals this action's count.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.struc.MolAtom;

import java.awt.event.ActionEvent;

class LinkNodeAction extends AbstractStateAction
{
  private SketchPanel panel;
  private int repetitions;
  private MolAtom atom;
  private boolean clearAtom;
  
  public LinkNodeAction(SketchPanel panel, String label, MolAtom atom, boolean clearAtom, int repetitions) {
    super(label);
    this.panel = panel;
    this.repetitions = repetitions;
    this.atom = atom;
    this.clearAtom = clearAtom;
    setRadio(true);
    updateState();
  }
  
  private void updateState() {
    setEnabled(isLinkable(atom));
    // isEnabled() is tested first, so getMaxRepetitions is only called on an atom that isLinkable
    // has already checked is non-null.
    setSelected(isEnabled () && atom.getMaxRepetitions() == repetitions);
  }
  
  static boolean isLinkable(MolAtom atom) {
    return atom != null && atom.getBondCount() != 0 && !AbstractSketchAction.isLP (atom);
  }

  public void actionPerformed(ActionEvent evt) {
    // With clearAtom set, the canvas receives null in place of the atom, together with the
    // repetition count.
    MolAtom targetAtom = clearAtom ? null : atom;
    panel.getCanvas().setLinkNodeMaxRepetition(targetAtom, repetitions);
  }
}
