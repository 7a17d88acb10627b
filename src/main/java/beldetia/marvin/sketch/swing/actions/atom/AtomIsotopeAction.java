/*
 * Wraps an AtomIsotopeListAction in a CustomMenuAction, passing MENU_LIMIT of 20 to the
 * superclass, either unbound or bound to the given SketchPanel.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;

public class AtomIsotopeAction extends CustomMenuAction {
    
    private static final int MENU_LIMIT = 20;
    
    
    /**
     * Creates an AtomIsotopeAction.
     */
    public AtomIsotopeAction() {
        super(new AtomIsotopeListAction(), MENU_LIMIT);
    }

    /**
     * Creates a global AtomIsotopeAction.
     */
    public AtomIsotopeAction(SketchPanel panel) {
        super(panel, new AtomIsotopeListAction(panel), MENU_LIMIT);
    }

}
