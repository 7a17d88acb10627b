/*
 * Lays out components left-aligned in rows that wrap at the current width of the scroll pane's
 * viewport, so the view grows downward instead of sideways. The constructor listens for viewport
 * resizes and revalidates the view, which makes the container ask preferredLayoutSize again with
 * the new width. FlowLayout's inherited layoutContainer then places the components in rows.
 */
package beldetia.marvin.sketch.swing.modules;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * A flow layout that wraps its rows at the width of a scroll pane's view.
 */
public class FlowScrollLayout extends FlowLayout {

    private static final long serialVersionUID = 1L;

    private final JScrollPane scrollPane;

    public FlowScrollLayout(final JScrollPane scrollPane) {
        super(FlowLayout.LEFT);
        this.scrollPane = scrollPane;
        // the rows wrap anew when the view gets wider or narrower
        scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                Component view = scrollPane.getViewport().getView();
                if (view instanceof JComponent) {
                    ((JComponent) view).revalidate();
                }
            }
        });
    }

    /**
     * Gets the size of the rows wrapped at the view's width.
     */
    public Dimension preferredLayoutSize(Container target) {
        int width = scrollPane.getViewport().getWidth();
        // Before the viewport has been given a size, its width is 0 and the plain FlowLayout size
        // is used.
        if (width <= 0) {
            return super.preferredLayoutSize(target);
        }
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            // Trace with width 300, no insets, FlowLayout's default gaps of 5 and three 100x20
            // components: maxWidth is 290, the first two make x 205, the third fails 205+100 <=
            // 290 and starts a new row (height 30), and the result is 300 x 55.
            int maxWidth = width - insets.left - insets.right - 2 * getHgap();
            int x = 0;
            int rowHeight = 0;
            int height = insets.top + insets.bottom + getVgap();
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component c = target.getComponent(i);
                if (c.isVisible()) {
                    Dimension d = c.getPreferredSize();
                    // A component that starts a row is always taken, even when it is wider than
                    // maxWidth.
                    if (x == 0 || x + d.width <= maxWidth) {
                        x += (x > 0 ? getHgap() : 0) + d.width;
                        rowHeight = Math.max(rowHeight, d.height);
                    } else {
                        height += rowHeight + getVgap();
                        x = d.width;
                        rowHeight = d.height;
                    }
                }
            }
            // The preferred width equals the viewport's width, so the view asks for no horizontal
            // room beyond what is visible.
            return new Dimension(width, height + rowHeight + getVgap());
        }
    }

    public Dimension minimumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }
}
