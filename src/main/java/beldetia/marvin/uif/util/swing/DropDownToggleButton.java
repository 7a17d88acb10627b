package beldetia.marvin.uif.util.swing;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * A toggle button with an arrow at its right side: a press on the arrow pops
 * up the menu, a press elsewhere works as a toggle button.
 */
public class DropDownToggleButton extends JToggleButton {

    private static final long serialVersionUID = 0L;

    private static final int ARROW_ZONE = 12;

    private final JPopupMenu popup;

    public DropDownToggleButton(Action action, JPopupMenu popup) {
        super(action);
        this.popup = popup;
    }

    /**
     * Shows the icon (an empty one if null) with the arrow beside it.
     */
    public void setIcon(Icon icon) {
        super.setIcon(new IconWithArrow(icon != null ? icon : NullIcon.NULL_ICON, true));
    }

    protected void processMouseEvent(MouseEvent e) {
        if (popup != null && isEnabled() && isOnArrow(e.getX())) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                popup.show(this, 0, getHeight());
            }
            if (e.getID() != MouseEvent.MOUSE_ENTERED && e.getID() != MouseEvent.MOUSE_EXITED) {
                return;
            }
        }
        super.processMouseEvent(e);
    }

    /**
     * The arrow is painted at the right end of the icon.
     */
    private boolean isOnArrow(int x) {
        Rectangle view = new Rectangle(getWidth(), getHeight());
        Insets insets = getInsets();
        view.x += insets.left;
        view.y += insets.top;
        view.width -= insets.left + insets.right;
        view.height -= insets.top + insets.bottom;
        Rectangle icon = new Rectangle();
        SwingUtilities.layoutCompoundLabel(this, getFontMetrics(getFont()), getText(), getIcon(),
            getVerticalAlignment(), getHorizontalAlignment(), getVerticalTextPosition(),
            getHorizontalTextPosition(), view, icon, new Rectangle(), getIconTextGap());
        return x >= icon.x + icon.width - ARROW_ZONE && x < icon.x + icon.width + ARROW_ZONE / 2;
    }
}
