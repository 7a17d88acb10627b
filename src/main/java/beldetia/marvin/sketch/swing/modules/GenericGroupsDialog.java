package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JComponent;

/**
 * The generic groups dialog: picks a generic group atom (A, AH, Q, M, X,
 * ALK, ARY...) for the sketcher. The buttons are laid out by
 * {@link GenericsBoxedLayout}; each sets the tool that places its atom.
 */
public class GenericGroupsDialog extends AbstractDialog {

    private static final long serialVersionUID = 1L;

    private SketchPanel sketchPanel;

    public GenericGroupsDialog(Frame owner, SketchPanel sketchPanel) {
        super(owner, "Generic Groups", false);
        this.sketchPanel = sketchPanel;
    }

    public GenericGroupsDialog(Dialog owner, SketchPanel sketchPanel) {
        super(owner, "Generic Groups", false);
        this.sketchPanel = sketchPanel;
    }

    @Override
    protected JComponent buildButtonBar() {
        return buildCloseButtonBar();
    }

    @Override
    protected JComponent buildContentPanel() {
        return new GenericsBoxedLayout().createPanel(new GenericsActionFactory(sketchPanel));
    }
}
