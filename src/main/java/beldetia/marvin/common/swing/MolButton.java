package beldetia.marvin.common.swing;

import javax.swing.JButton;

/**
 * A button of the molecule panels' status bars.
 */
public class MolButton extends JButton {

    private static final long serialVersionUID = 1L;

    public MolButton(String text) {
        super(text);
        setFocusable(false);
    }
}
