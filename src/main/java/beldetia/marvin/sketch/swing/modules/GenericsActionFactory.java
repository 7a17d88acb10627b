/*
 * Builds Swing toolbar actions and toggle buttons that put a generic group into the sketcher, such
 * as any atom, any halogen or aryl. The integer constants are indices into two parallel arrays,
 * one of alias labels and one of tooltip texts. createGenericsAction turns an index into a
 * one-atom pseudo molecule whose alias is the label. The button wraps that action and takes its
 * tooltip from the same index. On click, the action hands the molecule to the panel's editor as a
 * new sketch mode.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

public class GenericsActionFactory
{
    /**
     * Each constant is a position in genericsNames and genericsHelpTexts. Valid values run from 0
     * to 41, and each "…H" constant is the "or hydrogen" variant of the one before it.
     */
    public static final int A = 0;
    public static final int AH = 1;
    public static final int Q = 2;
    public static final int QH = 3;
    public static final int M = 4;
    public static final int MH = 5;
    public static final int X = 6;
    public static final int XH = 7;
    public static final int G = 8;
    public static final int GH = 9;
    public static final int G_ = 10;
    public static final int GH_ = 11;
    public static final int ACY = 12;
    public static final int ACH = 13;
    public static final int CYC = 14;
    public static final int CYH = 15;
    public static final int ABC = 16;
    public static final int ABH = 17;
    public static final int AHC = 18;
    public static final int AHH = 19;
    public static final int CBC = 20;
    public static final int CBH = 21;
    public static final int CHC = 22;
    public static final int CHH = 23;
    public static final int CXX = 24;
    public static final int CXH = 25;
    public static final int AYL = 26;
    public static final int AYH = 27;
    public static final int ALK = 28;
    public static final int ALH = 29;
    public static final int AEL = 30;
    public static final int AEH = 31;
    public static final int AOX = 32;
    public static final int AOH = 33;
    public static final int ARY = 34;
    public static final int ARH = 35;
    public static final int CAL = 36;
    public static final int CAH = 37;
    public static final int CEL = 38;
    public static final int CEH = 39;
    public static final int HAR = 40;
    public static final int HAH = 41;
    /**
     * Its 42 entries line up one-to-one with genericsHelpTexts. The label is not always the
     * constant's name: index G_ (10) gives "G*", and GH_ (11) gives "GH*".
     */
    public static String[] genericsNames = {"A", "AH", "Q", "QH", "M", "MH", "X", "XH", "G", "GH", "G*", "GH*", "ACY", "ACH", "CYC", "CYH", 
        "ABC", "ABH", "AHC", "AHH", "CBC", "CBH", "CHC", "CHH", "CXX", "CXH", "AYL", "AYH", 
        "ALK", "ALH", "AEL", "AEH", "AOX", "AOH", "ARY", "ARH", "CAL", "CAH", "CEL", "CEH", 
        "HAR", "HAH"};
    public static String[] genericsHelpTexts = {"Any atom except hydrogen", "Any atom", "Any atom except carbon and hydrogen", "Any atom except carbon", "Any metal", "Any metal or hydrogen", "Any halogen", "Any halogen or hydrogen", "Any group", "Any group or hydrogen", "Any group; ring closure between groups allowed", "Any group or hydrogen; ring closure between groups allowed", "Acyclic", "Acyclic or hydrogen", "Cyclic", "Cyclic or hydrogen", 
        "Carbacyclic", "Carbacyclic or hydrogen", "Heteroacyclic", "Heteroacyclic or hydrogen", "Carbocyclic", "Carbocyclic or hydrogen", "Heterocyclic", "Heterocyclic or hydrogen", "Any cyclic group with no carbon", "Any cyclic group with no carbon or hydrogen", "Alkynyl", "Alkynyl or hydrogen", 
        "Alkyl", "Alkyl or hydrogen", "Akenyl", "Akenyl or hydrogen", "Alkoxy", "Alkoxy or hydrogen", "Aryl", "Aryl or hydrogen", "Cycloalkyl", "Cycloalkyl or hydrogen", "Cycloalkenyl", "Cycloalkenyl or hydrogen", 
        "Heteroaryl", "Heteroaryl or hydrogen"};
    /**
     * Supplies the editor used to build the template molecule, and is the panel the action
     * switches into its new mode.
     */
    private SketchPanel sketchPanel = null;
    public GenericsActionFactory(SketchPanel sketchPanel) {
        this.sketchPanel = sketchPanel;
    }

    /**
     * Builds a new pseudo atom and molecule on every call. For example, index X (6) gives an atom
     * aliased "X" and an action named "X". An index outside 0 to 41 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Action createGenericsAction(int groupIndex) {
        MolAtom atom = new MolAtom(0);
        atom.setAtno(MolAtom.PSEUDO);
        atom.setAliasstr(genericsNames[groupIndex]);
        AtomSM asm = new AtomSM(sketchPanel.getEditor(), atom);
        return new GenericGroupAction(genericsNames[groupIndex], asm.getMol(), sketchPanel);
    }

    /**
     * The action's name "X" becomes the button text, while genericsHelpTexts[6] ("Any halogen")
     * becomes the tooltip.
     */
    public JToggleButton createGenericsButton(int groupIndex, ButtonGroup buttonGroup) {
        JToggleButton toggleButton = new JToggleButton(createGenericsAction(groupIndex));
        toggleButton.setMargin(new Insets(2, 2, 2, 2));
        toggleButton.setToolTipText(genericsHelpTexts[groupIndex]);
        // Joining the shared ButtonGroup lets only one generic-group button stay selected at a
        // time.
        buttonGroup.add(toggleButton);
        return toggleButton;
    }

    /**
     * Holds one template molecule for its whole life, so every click reuses the same object.
     */
    private class GenericGroupAction extends AbstractAction
    {
        private Molecule molecule = null;
        private final SketchPanel panel;

        public GenericGroupAction(String name, Molecule molecule, SketchPanel panel) {
            super(name);
            this.molecule = molecule;
            this.panel = panel;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            // The sketch mode is created before the molecule's location is reset to its computed
            // center.
            SketchMode sm = panel.getEditor().createSM(molecule);
            DPoint3 center = molecule.calcCenter();
            molecule.setLocation(center);
            panel.setSketchMode(sm, false, false, true, true);
        }
    }

}
