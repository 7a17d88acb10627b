package beldetia.marvin.uif.util.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action which does nothing.
 */
public class NullAction extends AbstractAction {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new instance of this class.
     */
    public NullAction() {
    }
    
    /**
     * Creates a new instance of this class.
     * @param name
     */
    public NullAction(String name) {
        super(name);
    }
    
    /**
     * Creates a new instance of this class.
     * @param name
     */
    public NullAction(String name, boolean enabled) {
        // AbstractAction starts enabled, so only passing false changes anything here.
        super(name);
        setEnabled(enabled);
    }
    
    /**
     * Creates a new instance of this class.
     * @param name
     * @param icon
     */
    public NullAction(String name, Icon icon) {
        // Useful where a component needs an Action only for its name, icon or enabled state.
        super(name, icon);
    }
    
    /**
     * Does nothing.
     * @param actionEvent
     */
    public void actionPerformed(ActionEvent actionEvent) {
    }
}
