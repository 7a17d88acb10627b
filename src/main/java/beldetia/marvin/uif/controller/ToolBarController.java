package beldetia.marvin.uif.controller;

import javax.swing.JToolBar;

/**
 * Gives access to the generated toolbar.
 *
 * @see beldetia.marvin.uif.controller.MenuBarController
 */
public interface ToolBarController extends TopLevelController {

    /** Shows only the text labels. */
    public static final int SHOW_LABEL_ONLY = 0;
    /** Shows only the icons. */
    public static final int SHOW_ICON_ONLY = 1;
    /** Shows both the icons and the labels. */
    public static final int SHOW_LABEL_AND_ICON = 2;

    /**
     * A toolbar built by this components controller.
     */
    JToolBar getToolBar();

    /* appearance */

    /**
     * Sets whether the buttons have labels and icons, or just icons or
     * labels only.
     */
    void setToolBarMode(int m);

    /**
     * Returns value of toolbar mode, which is either {@link #SHOW_LABEL_ONLY},
     * {@link #SHOW_ICON_ONLY} or {@link #SHOW_LABEL_AND_ICON}.
     *
     * @return the toolbar mode
     */
    int getToolBarMode();

    /**
     * Whether the toolbar buttons use the large icon variants.
     */
    boolean getUseLargeIcons();

    void setUseLargeIcons(boolean b);

    /* enable */

    boolean isEnabled();

    /**
     * Enables or disables the whole toolbar.
     */
    void setEnabled(boolean b);
}
