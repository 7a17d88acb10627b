/*
 * Extends an item group with a toolbar's button style and its place, and carries these four values
 * through equality and the externalized form. Only the style setter fires a property change,
 * "style"; anchor, row and index change silently. writeExternal and readExternal must keep the
 * same field order after the superclass data.
 */
package beldetia.marvin.uif.model;

import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A toolbar group: icon style, no anchor, row and index -1 by default.
 */
public class DefaultToolbarGroup extends DefaultItemGroup implements ToolBarGroup {

    private static final long serialVersionUID = 0L;

    /**
     * Starts at 0, which Styled reads as icon only.
     */
    private int buttonStyle;
    private String anchor;
    private int row = -1;
    private int index = -1;

    public DefaultToolbarGroup() {
        this(null);
    }

    public DefaultToolbarGroup(String id) {
        super(id);
    }

    public int getButtonStyle() {
        return buttonStyle;
    }

    public void setButtonStyle(int style) {
        int old = buttonStyle;
        buttonStyle = style;
        firePropertyChange("style", Integer.valueOf(old), Integer.valueOf(style));
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        DefaultToolbarGroup tb = (DefaultToolbarGroup) obj;
        return buttonStyle == tb.buttonStyle && Utils.equals(anchor, tb.anchor)
            && row == tb.row && index == tb.index;
    }

    /**
     * Leaves style, anchor, row and index out of the hash; objects equal here are also equal under
     * super.equals, so they still share a hash code.
     */
    public int hashCode() {
        return super.hashCode();
    }

    public String toString() {
        return "ToolBarGroup[" + getID() + "]";
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeInt(buttonStyle);
        // Written through SerialUtils, so readExternal must read it back with
        // SerialUtils.readString at the same position.
        SerialUtils.writeString(out, anchor);
        out.writeInt(row);
        out.writeInt(index);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads in exactly the order writeExternal wrote: superclass data, style, anchor, row,
        // index; a change on one side must be mirrored on the other.
        super.readExternal(in);
        buttonStyle = in.readInt();
        anchor = SerialUtils.readString(in);
        row = in.readInt();
        index = in.readInt();
    }
}
