/*
 * State action that sets one enhanced stereo value on an atom: none, absolute, a fixed OR or AND
 * group, or a custom OR/AND group number asked from the user. Group values are packed with the
 * stereo type in the low bits and the group number shifted left by 16. currentValue packs the
 * atom's own state the same way, so updateState can compare the two integers directly. setAtom
 * points the action at its atom and refreshes the enabled and selected state.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.marvin.uif.util.Utils;
import beldetia.struc.MolAtom;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

class EnhancedStereoAction extends AbstractStateAction
{
    private static final ResourceBundle labelBundle = ResourceBundle.getBundle (
            EnhancedStereoAction.class.getName ());

    private SketchPanel panel;
    private MolAtom atom;
    /**
     * A null value marks entries whose value is only known after prompting the user.
     */
    private Integer stereoValue;
    private int stereoType;

    public EnhancedStereoAction(SketchPanel panel, int stereoType, int groupNumber) {
        this.panel = panel;
        this.stereoType = stereoType;

        configure (stereoType,groupNumber);
        updateState();
    }

    // stereo types: 0 = none, 1 = absolute, 2 = OR group, 3 = AND group
    private void configure (int stereoType, int groupNumber) { 
        this.stereoType = stereoType;

        // A groupNumber of -1 selects the custom OR/AND entry, and groupNumber is ignored for
        // types 0 and 1. Any other stereoType matches no branch: it sets no name and leaves
        // stereoValue null.
        if (stereoType == 0) {
            putValue (NAME, Utils.getString (labelBundle, "none.name", "Off"));
            stereoValue = new Integer (stereoType);
        }
        else if (stereoType == 2 && groupNumber != -1) {		
            // The group number is appended to the label, so OR group 2 gets a name such as "OR2".
            putValue (NAME, 
                    Utils.getString (labelBundle, "or.name", "OR") + groupNumber);
            stereoValue = toValue (groupNumber);
        }
        else if (stereoType == 2 && groupNumber == -1) {
            putValue (NAME, 
                    Utils.getString (labelBundle, "custom.or.name", "OR..."));
            stereoValue = null;
        }
        else if (stereoType == 1) {
            putValue (NAME, 
                    Utils.getString (labelBundle, "absolute.name", "Absolute"));
            stereoValue = new Integer (stereoType);
        }
        else if (stereoType == 3 && groupNumber != -1) {	
            putValue (NAME, 
                    Utils.getString (labelBundle, "and.name", "AND") + groupNumber);
            stereoValue =  toValue (groupNumber);
        }
        else if (stereoType == 3 && groupNumber == -1) {	
            putValue (NAME, 
                    Utils.getString (labelBundle, "custom.and.name", "AND..."));
            stereoValue = null;
        }
    }

    public void actionPerformed(ActionEvent evt) {
        // Fixed entries use their precomputed value, while the others prompt the user. A cancelled
        // or unparsable input encodes to null, so nothing is changed.
        Integer value = stereoValue != null 
                ? stereoValue : encodeValue(askCustomValue());
       
        if (value != null) {
            panel.getCanvas ().setEnhancedStereo (atom, value);
        }
    }

    void setAtom(MolAtom atom) {
        this.atom = atom;
        updateState();
    }

    private Integer askCustomValue() {
        String msgKey, prefix, titleKey;
        // Any type other than 2 gets the AND prefix, message and title.
        if (stereoType == 2) {
            prefix = "OR";
            msgKey = "custom.or.message";
            titleKey = "or.title";
        } else {
            prefix = "AND";
            msgKey = "custom.and.message";
            titleKey = "and.title";
        }

        // Because of the prefix, the user may type "OR3" or just "3"; both give group 3.
        return MenuUtil.showPrefixedIntegerInput (panel, 
                labelBundle.getString (msgKey), 
                labelBundle.getString (titleKey), 
                prefix);
    }

    private Integer toValue (int groupNr) {
        Integer groupnumber = new Integer (groupNr);
        return encodeValue (groupnumber);
    }

    private Integer encodeValue(Integer groupNumber) {
        if (groupNumber == null) return null;
        // Worked example: AND (type 3) with group 2 gives 3 | (2 << 16) = 3 | 131072 = 131075.
        int stereoVal = stereoType | (groupNumber.intValue() << 16);
        return new Integer (stereoVal);
    }

    private Integer currentValue() {
        // This local variable shadows the field and holds the atom's type. atom is dereferenced
        // without a check, which is why updateState only reaches this method after isEnabled().
        int stereoType = atom.getStereoGroupType();
        if (stereoType == 2 || 
                stereoType == 3) {
            int nr = atom.getStereoGroupNumber();
            // Shifting 32767 left by 16 still fits in an int, but 32768 << 16 reaches the sign
            // bit. Larger group numbers therefore yield null, and no entry is shown as selected
            // for them.
            if (nr > Short.MAX_VALUE) {
                return null;
            } else {
                stereoType |= nr << 16;
            }
        }
        return new Integer (stereoType);
    }

    private void updateState() {
        setEnabled(AbstractSketchAction.isNormalAtom (atom));
        // Packed values must match exactly, so AND2 is selected only for an atom of type 3 in
        // group 2. Entries with a null stereoValue are never shown as selected.
        setSelected(isEnabled() && stereoValue != null 
                && stereoValue.equals (currentValue()));
    }
}
