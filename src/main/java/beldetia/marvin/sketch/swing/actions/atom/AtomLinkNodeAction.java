/*
 * Wraps an AtomLinkNodeListAction in a CustomMenuAction, passing MENU_LIMIT of 20 to the
 * superclass, either unbound or bound to the given SketchPanel.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;

public class AtomLinkNodeAction extends CustomMenuAction {

    private static final int MENU_LIMIT = 20;

    /**
     * Creates an AtomLinkNodeAction.
     */
    public AtomLinkNodeAction() {
        super(new AtomLinkNodeListAction(), MENU_LIMIT);
    }

    /**
     * Creates a global AtomLinkNodeAction.
     */
    public AtomLinkNodeAction(SketchPanel panel) {
        super(panel, new AtomLinkNodeListAction(panel), MENU_LIMIT);
    }

}
