/*
 * Defers fetching an icon from IconRepository until it is first measured, painted or queried, then
 * forwards every ImageIcon call to a delegate built on that first use. Each overridden method
 * calls loadDelegate before touching the delegate, so callers need no particular call order. An
 * ImageIcon from the repository becomes the delegate as is; any other icon, or a 16 by 16 NullIcon
 * when the name resolves to nothing, is painted once into an image that the delegate wraps.
 */
package beldetia.marvin.uif.resource;

import beldetia.marvin.uif.util.swing.NullIcon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.logging.Logger;

import javax.accessibility.AccessibleContext;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Redered icons on demend. This icon is a placeholder for a rendered icon.
 * 
 */
public class LazyIcon extends ImageIcon {

    private static final long serialVersionUID = 1L;

    private static Logger logger = Logger.getLogger(LazyIcon.class.getName());

    /**
     * Transient, so a deserialized instance starts with null here and rebuilds it from
     * resourceName on its next call.
     */
    private transient ImageIcon delegate;

    private String resourceName;

    public LazyIcon(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Returns null for a null name instead of an icon that would later resolve to nothing;
     * creating the icon does no lookup.
     */
    public static Icon createIcon(String resourceName) {
        if (resourceName == null) {
            return null;
        }
        return new LazyIcon(resourceName);
    }

    /*
     *  (non-Javadoc)
     * @see javax.swing.ImageIcon#getIconHeight()
     */
    public int getIconHeight() {
        loadDelegate();
        return delegate.getIconHeight();
    }

    /*
     *  (non-Javadoc)
     * @see javax.swing.ImageIcon#getIconWidth()
     */
    public int getIconWidth() {
        loadDelegate();
        return delegate.getIconWidth();
    }

    /*
     *  (non-Javadoc)
     * @see javax.swing.ImageIcon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
     */
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        loadDelegate();
        delegate.paintIcon(c, g, x, y);
    }

    /*
     *  (non-Javadoc)
     * @see javax.swing.ImageIcon#getAccessibleContext()
     */
    public AccessibleContext getAccessibleContext() {
        loadDelegate();
        return delegate.getAccessibleContext();
    }

    /*
     *  (non-Javadoc)
     * @see javax.swing.ImageIcon#getDescription()
     */
    public String getDescription() {
        loadDelegate();
        return delegate.getDescription();
    }

    /*
     *  (non-Javadoc)
     * @see javax.swing.ImageIcon#getImage()
     */
    public Image getImage() {
        loadDelegate();
        return delegate.getImage();
    }

    /*
     *  (non-Javadoc)
     * @see javax.swing.ImageIcon#getImageLoadStatus()
     */
    public int getImageLoadStatus() {
        loadDelegate();
        return delegate.getImageLoadStatus();
    }

    /*
     *  (non-Javadoc)
     * @see javax.swing.ImageIcon#getImageObserver()
     */
    public ImageObserver getImageObserver() {
        loadDelegate();
        return delegate.getImageObserver();
    }

    /*
     *  (non-Javadoc)
     * @see javax.swing.ImageIcon#setDescription(java.lang.String)
     */
    public void setDescription(String description) {
        loadDelegate();
        delegate.setDescription(description);

    }

    /*
     *  (non-Javadoc)
     * @see javax.swing.ImageIcon#setImage(java.awt.Image)
     */
    public void setImage(Image image) {
        loadDelegate();
        delegate.setImage(image);
    }

    /*
     *  (non-Javadoc)
     * @see javax.swing.ImageIcon#setImageObserver(java.awt.image.ImageObserver)
     */
    public void setImageObserver(ImageObserver observer) {
        loadDelegate();
        delegate.setImageObserver(observer);
    }

    /**
     * Synchronized so two threads making the first call do not both query the repository and build
     * separate delegates; once set, the delegate is never replaced.
     */
    private synchronized void loadDelegate() {
        if (delegate == null) {
            Icon icon = IconRepository.getIcon(resourceName);

            if (icon instanceof ImageIcon) {
                delegate = (ImageIcon) icon;
            } else {
                // A missing resource is logged and replaced by a NullIcon sized 16 by 16, so
                // callers still get a drawable icon of fixed size.
                if (icon == null) {
                    logger.warning("Missing Resource: " + resourceName);
                    icon = new NullIcon(16, 16);
                }

                delegate = new ImageIcon(renderToImage(icon));
            }
        }

    }

    /**
     * Paints the icon at the origin of a transparent ARGB image of the icon's own size; a width or
     * height of zero makes the BufferedImage constructor throw.
     */
    private BufferedImage renderToImage(Icon icon) {
        BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();

        // Anything thrown while painting is caught, so the image holds whatever was drawn before
        // the failure; the graphics context is disposed either way.
        try {
            icon.paintIcon(null, g2d, 0, 0);
        } catch (Throwable e) {
        } finally {
            g2d.dispose();
        }

        return img;
    }

}
