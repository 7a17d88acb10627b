/*
 * Wraps an AtomMapListAction in a CustomMenuAction, either unbound or bound to the given
 * SketchPanel, which is passed to both objects.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;

public class AtomMapAction extends CustomMenuAction {
    
    /**
     * Creates an AtomMapAction.
     */
    public AtomMapAction() {
        super(new AtomMapListAction());
    }
    
    /**
     * Creates a global AtomMapAction.
     */
    public AtomMapAction(SketchPanel panel) {
        super(panel, new AtomMapListAction(panel));
    }
}
