/*
 * Opens each dialog with a null owner, changes its radio buttons or spinner, and closes it with
 * the default button or cancel. Then the getters must give back what was set.
 */
package beldetia.marvin.sketch.swing.modules;

import java.awt.Container;
import java.awt.Frame;
import java.util.Arrays;

import javax.swing.JRadioButton;
import javax.swing.JSpinner;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The PubChem search options and the radio choice dialogs hand back what
 * was chosen in them.
 */
public class ChoiceDialogsTest {

    /**
     * Matches on the start of the text, so a label that only begins with the given word is found.
     */
    private static JRadioButton button(Container c, String text) {
        for (JRadioButton b : DialogDriver.find(c, JRadioButton.class)) {
            if (b.getText().startsWith(text)) {
                return b;
            }
        }
        throw new AssertionError(text);
    }

    @Before
    public void setUp() {
        DialogDriver.needsDisplay();
    }

    @Test
    public void pubChemDialogHandsBackTheSearchAndPercentage() {
        PubChemDialog d = new PubChemDialog((Frame) null, "PubChem");
        d.open();
        // Before any change, the dialog reports the full search.
        assertEquals(PubChemDialog.FULL, d.getChoice());
        button(d.getContentPane(), "Similarity").setSelected(true);
        DialogDriver.find(d.getContentPane(), JSpinner.class).get(0).setValue(Integer.valueOf(75));
        d.getRootPane().getDefaultButton().doClick();
        assertEquals(PubChemDialog.SIMILARITY, d.getChoice());
        assertEquals(75, d.getPercentage());
        d.dispose();
    }

    @Test
    public void radioChooserHandsBackTheChoiceOrNothingWhenCanceled() {
        RadioChooserDialog d = new RadioChooserDialog("Format:", Arrays.asList("mol", "mrv", "sdf"), (Frame) null);
        d.setDefault("mrv");
        d.open();
        assertEquals("mrv", d.getSelected());
        button(d.getContentPane(), "sdf").setSelected(true);
        d.getRootPane().getDefaultButton().doClick();
        // The index follows the list order: mol 0, mrv 1, sdf 2.
        assertEquals(2, d.getSelectedIndex());
        d.open();
        d.cancel();
        assertNull(d.getSelected());
        // After cancel, there is no selected item and the index is Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, d.getSelectedIndex());
        d.dispose();
    }
}
