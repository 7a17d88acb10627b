package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JComponent;

/**
 * The generic groups dialog: picks a generic group atom for the sketcher.
 */
public class GenericGroupsDialog extends AbstractDialog {

    private static final long serialVersionUID = 1L;

    public GenericGroupsDialog(Frame owner, SketchPanel sketchPanel) {
        super(owner, "", false);
        throw new UnsupportedOperationException("issue 16");
    }

    public GenericGroupsDialog(Dialog owner, SketchPanel sketchPanel) {
        super(owner, "", false);
        throw new UnsupportedOperationException("issue 16");
    }

    @Override
    protected JComponent buildButtonBar() {
        throw new UnsupportedOperationException("issue 16");
    }

    @Override
    protected JComponent buildContentPanel() {
        throw new UnsupportedOperationException("issue 16");
    }
}
