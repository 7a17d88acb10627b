/*
 * Wraps an AtomRgroupAttachmentListAction in a CustomMenuAction, passing MENU_LIMIT of 20 to the
 * superclass, either unbound or bound to the given SketchPanel.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;

public class AtomRgroupAttachmentAction extends CustomMenuAction {
    
    private static final int MENU_LIMIT = 20;
    
    
    /**
     * Creates an AtomRgroupAttachmentAction.
     */
    public AtomRgroupAttachmentAction() {
        super(new AtomRgroupAttachmentListAction(), MENU_LIMIT);
    }

    /**
     * Creates a global AtomRgroupAttachmentAction.
     */
    public AtomRgroupAttachmentAction(SketchPanel panel) {
        super(panel, new AtomRgroupAttachmentListAction(panel), MENU_LIMIT);
    }
    
}
