/*
 * Reads and writes a toolbar element as a ToolBarGroup. MenuHandler handles the id, the item
 * attributes and the children, and this class adds button style, anchor, row and index afterwards.
 * Styles are stored as indexes into STYLES, so that array's order is the mapping between style
 * names and numbers.
 */
package beldetia.marvin.uif.builder.handler.item;

import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.util.DOMUtils;
import beldetia.marvin.uif.model.DefaultToolbarGroup;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.ToolBarGroup;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes a <tt>&lt;toolbar&gt;</tt>: a group with the attributes
 * <tt>style</tt> (<tt>icon</tt>, <tt>text</tt> or <tt>icontext</tt>),
 * <tt>anchor</tt>, <tt>row</tt> and <tt>index</tt>.
 */
public class ToolBarHandler extends MenuHandler {

    /**
     * The index is the style number: 0 icon, 1 text, 2 icontext. marshal treats 0 as a value it
     * does not need to write.
     */
    private static final String[] STYLES = {"icon", "text", "icontext"};

    private static final Handler instance = new ToolBarHandler();

    public ToolBarHandler() {
        super("toolbar");
    }

    public static Handler getInstance() {
        return instance;
    }

    /**
     * @return the name of the style, or null if it is null or unknown
     */
    public static String getStyleString(Integer style) {
        // Bounds check before indexing: Integer 2 gives icontext, while 3, -1 or null give null.
        return style != null && style.intValue() >= 0 && style.intValue() < STYLES.length
            ? STYLES[style.intValue()] : null;
    }

    /**
     * @return the style of the name, or -1 if unknown
     */
    public static int getStyleInt(String style) {
        // Comparison is exact and case-sensitive; a null name matches nothing, since equals(null)
        // is false, and yields -1.
        for (int i = 0; i < STYLES.length; i++) {
            if (STYLES[i].equals(style)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This override makes super.unmarshal build a DefaultToolbarGroup, which the cast to
     * ToolBarGroup in unmarshal relies on.
     */
    protected ItemGroup createGroup(String id) {
        return new DefaultToolbarGroup(id);
    }

    public Object unmarshal(Element source, UnmarshallingContext ctx) throws MarshalException {
        ToolBarGroup group = (ToolBarGroup) super.unmarshal(source, ctx);
        if (source.hasAttribute("style")) {
            int style = getStyleInt(source.getAttribute("style"));
            // An unknown name such as Icon fails the whole read instead of falling back to a
            // default style.
            if (style == -1) {
                throw new MarshalException("Unknown toolbar style " + source.getAttribute("style") + "!");
            }
            group.setButtonStyle(style);
        }
        group.setAnchor(DOMUtils.getAttribute(source, "anchor"));
        if (source.hasAttribute("row")) {
            // Row and index are set only when present; otherwise the group keeps the values it was
            // created with.
            group.setRow(DOMUtils.getIntAttribute(source, "row"));
        }
        if (source.hasAttribute("index")) {
            group.setIndex(DOMUtils.getIntAttribute(source, "index"));
        }
        return group;
    }

    public void marshal(Object obj, Node target) throws MarshalException {
        super.marshal(obj, target);
        ToolBarGroup group = (ToolBarGroup) obj;
        // super.marshal has just added the toolbar element under target, and this relies on it
        // being target's last child.
        Element element = (Element) target.getLastChild();
        // Style 0 (icon) is omitted, as are row and index of -1; unmarshal then leaves those
        // properties as the new group has them.
        if (group.getButtonStyle() != 0) {
            element.setAttribute("style", getStyleString(Integer.valueOf(group.getButtonStyle())));
        }
        DOMUtils.setAttribute(element, "anchor", group.getAnchor());
        if (group.getRow() != -1) {
            element.setAttribute("row", Integer.toString(group.getRow()));
        }
        if (group.getIndex() != -1) {
            element.setAttribute("index", Integer.toString(group.getIndex()));
        }
    }
}
