package beldetia.marvin.sketch.swing.modules;

import java.awt.FlowLayout;

import javax.swing.JScrollPane;

/**
 * A flow layout that wraps its rows at the width of a scroll pane's view.
 */
public class FlowScrollLayout extends FlowLayout {

    private static final long serialVersionUID = 1L;

    public FlowScrollLayout(JScrollPane scrollPane) {
        throw new UnsupportedOperationException("issue 18");
    }
}
