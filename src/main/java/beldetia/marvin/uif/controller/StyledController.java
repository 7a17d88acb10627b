package beldetia.marvin.uif.controller;

/**
 * Controller for toolbars. These components can have different appearances
 * like icons with label, simple icons, icons with label under the icon,
 * icons with label beside the icons etc..
 * The buttons and its (icon, label, etc...) are configuration based. See the
 * implementation for more detials.
 *
 */
public interface StyledController extends TopLevelController {
//=============================================================================
// Button arrangement variables
//=============================================================================
    public static final int SHOW_LABEL_ONLY = 0;
    /**
     * Values for setButtonMode: 0 shows labels only, 1 icons only, 2 labels and icons.
     */
    public static final int SHOW_ICON_ONLY = 1;
    public static final int SHOW_LABEL_AND_ICON = 2;

//=============================================================================
// Button arrangement mode
//=============================================================================
    void setButtonMode(int mode);
    /**
     * Expected to return one of the SHOW_ constants above.
     */
    int getButtonMode();

//=============================================================================
// Large icon mode
//=============================================================================
    boolean getUseLargeIcons();
    void setUseLargeIcons(boolean use);
}
