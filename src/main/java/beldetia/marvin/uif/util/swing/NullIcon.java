package beldetia.marvin.uif.util.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;

/**
 * Icon which has no icon yet so it is invisible, but has
 * a specified non-zero size. Good to keep the layout formatted
 * if some icons are not available.  
 */
public class NullIcon implements Serializable, Icon {

    /** Singleton instance of this class with zero size. */
    public static final Icon NULL_ICON = new NullIcon();

    //width
    private int width;

    //height
    private int height;

    
    /**
     * Creates a square icon with the specified size.
     * @param size  the size of the square
     */
    public NullIcon(int size) {
        // For example, NullIcon(16) takes a 16 x 16 slot but paints nothing.
        this(size, size);
    }

    /**
     * Creates an icon with the specified size.
     * @param width   the width of the icon
     * @param height  the height of the icon
     */
    public NullIcon(int width, int height) {
        // Sizes are not checked; any value, negative ones included, is returned unchanged by the
        // getters.
        this.width = width;
        this.height = height;
    }

    
    /**
     * Creates an icon with zero size.
     */
    public NullIcon() {
        // Zero size takes no room, the same as the shared NULL_ICON. No setters exist, so one
        // shared instance cannot be resized.
        this(0, 0);
    }

    /**
     * Returns the height of this icon.
     * @return the height of the icon
     */
    public int getIconHeight() {
        return height;
    }

    /**
     * Returns the width of this icon.
     * @return the width of the icon
     */
    public int getIconWidth() {
        return width;
    }

    /**
     * Does nothing.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }
}
