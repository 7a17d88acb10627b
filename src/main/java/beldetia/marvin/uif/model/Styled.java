package beldetia.marvin.uif.model;

/**
 * An item with a button style: 0 icon only, 1 text only, 2 icon and text.
 */
public interface Styled {

    int getButtonStyle();

    /** Sets the button style; fires <tt>"style"</tt>. */
    void setButtonStyle(int style);
}
