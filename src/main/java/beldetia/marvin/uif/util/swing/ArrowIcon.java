/*
 * Gives ExtendedToolBar's more button its arrow image, read from a resource in this class's
 * package.
 */
package beldetia.marvin.uif.util.swing;

import javax.swing.ImageIcon;

/**
 * A small downward arrow (<tt>arrow.png</tt>).
 */
class ArrowIcon extends ImageIcon {

    private static final long serialVersionUID = 0L;

    public ArrowIcon() {
        // A relative name resolves against this class's package directory.
        super(ArrowIcon.class.getResource("arrow.png"));
    }
}
