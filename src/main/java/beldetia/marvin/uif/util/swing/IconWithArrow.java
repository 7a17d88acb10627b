/*
 * Paints a wrapped icon followed by an arrow image, both centred vertically in the taller of the
 * two. An optional light and dark vertical line pair is drawn just right of the wrapped icon.
 */
package beldetia.marvin.uif.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

class IconWithArrow implements Icon {
    
    private static final String arrowImageName = "arrow.png";
    
    private Icon wrappedIcon;
    
    /**
     * Loaded from a resource next to this class each time an instance is created.
     */
    private Icon arrowIcon = new ImageIcon(IconWithArrow.class.getResource(arrowImageName));
    
    private boolean withSeparator;
    
    private static final int iconGap = 6;
    
    
    public IconWithArrow(Icon wrappedIcon, boolean withSeparator) {
        this.wrappedIcon = wrappedIcon;
        this.withSeparator = withSeparator;
    }
    
    public void paintIcon(Component c, Graphics g, int x, int y) {
        
        int height = getIconHeight();
        // Centres each part in the combined height: for a 16-pixel icon and an 8-pixel arrow, the
        // icon is drawn at y and the arrow at y + (16 - 8) / 2 = y + 4.
        wrappedIcon.paintIcon(c, g, x, y + (height - wrappedIcon.getIconHeight()) / 2);
        arrowIcon.paintIcon(c, g, x + iconGap + wrappedIcon.getIconWidth(),
                y + (height - arrowIcon.getIconHeight()) / 2);
        if (withSeparator) {
            Color c1 = UIManager.getColor("controlHighlight");
            Color c2 = UIManager.getColor("controlShadow");
            // Uses the component's own background, brightened and darkened, when either key is
            // missing from the look and feel defaults.
            if (null == c1 || null == c2) {
                c1 = c.getBackground().brighter();
                c2 = c.getBackground().darker();
            }
            if (null != c1 && null != c2) {
                g.setColor(c1);
                g.drawLine(x + wrappedIcon.getIconWidth() + 1, y, x + wrappedIcon.getIconWidth() + 1, y + getIconHeight());
                g.setColor(c2);
                g.drawLine(x + wrappedIcon.getIconWidth() + 2, y, x + wrappedIcon.getIconWidth() + 2, y + getIconHeight());
            }
        }
    }

    public int getIconWidth() {
        return   wrappedIcon.getIconWidth() + iconGap +
                 arrowIcon.getIconWidth();
    }

    public int getIconHeight() {
        return Math.max(wrappedIcon.getIconHeight(), arrowIcon.getIconHeight());
    }
    
    public static int getSeparatorWidth() {
        return 8;
    }
}
