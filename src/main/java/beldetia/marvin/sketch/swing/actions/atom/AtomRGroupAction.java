/*
 * Wraps an AtomRGroupListAction in a CustomMenuAction, either unbound or bound to the given
 * SketchPanel, which is passed to both objects.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;

public class AtomRGroupAction extends CustomMenuAction {
    
    /**
     * Creates an AtomRGroupAction.
     */
    public AtomRGroupAction() {
        super(new AtomRGroupListAction());
    }
    
    /**
     * Creates a global AtomRGroupAction.
     */
    public AtomRGroupAction(SketchPanel panel) {
        super(panel, new AtomRGroupListAction(panel));
    }
}
