/*
 * Converts between an item element and a DefaultItem. unmarshal reads the mandatory id and then
 * calls readAttributes for visibility and display properties; marshal writes them back through
 * writeAttributes. The menu handlers reuse both helpers with their own tag names through the
 * protected constructor. Name and icon go through getProperty with the context's bundle, while
 * helpID is read directly.
 */
package beldetia.marvin.uif.builder.handler.item;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.util.DOMUtils;
import beldetia.marvin.uif.model.DefaultItem;
import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.model.Item;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes an <tt>&lt;item&gt;</tt>: the reference to an action,
 * with the optional <tt>visible</tt>, <tt>name</tt>, <tt>icon</tt> and
 * <tt>helpID</tt> attributes.
 */
public class ItemHandler extends AbstractHandler {

    public static final String ID_ATTRIBUTE = "id";
    public static final String VISIBLE_ATTRIBUTE = "visible";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String ICON_ATTRIBUTE = "icon";
    public static final String HELP_ID_ATTRIBUTE = "helpID";

    private static final Handler instance = new ItemHandler();

    public ItemHandler() {
        this("item");
    }

    protected ItemHandler(String tagName) {
        super(tagName);
    }

    public static Handler getInstance() {
        return instance;
    }

    public Object unmarshal(Element source, UnmarshallingContext ctx) throws MarshalException {
        // The item is built from the id before readAttributes runs, because readAttributes passes
        // item.getID() to getProperty for the name and icon lookups.
        Item item = new DefaultItem(getMandatoryAttribute(source, ID_ATTRIBUTE));
        readAttributes(item, source, ctx);
        return item;
    }

    public void marshal(Object obj, Node target) throws MarshalException {
        writeAttributes((Item) obj, createInstance(target));
    }

    /**
     * Reads the visibility and the display properties of the item, looking
     * up the missing ones in the context's bundle.
     */
    protected void readAttributes(Item item, Element source, UnmarshallingContext ctx) {
        // Visibility is set only when the attribute exists, so an item without it keeps whatever
        // visibility its constructor gave it.
        if (source.hasAttribute(VISIBLE_ATTRIBUTE)) {
            item.setVisible(DOMUtils.getBoolAttribute(source, VISIBLE_ATTRIBUTE));
        }
        DisplayProperties dp = item.getDisplayProperties();
        // With no display properties, nothing beyond visibility is read, helpID included.
        if (dp != null) {
            // A null context means no bundle and non-explicit mode: with ctx null, explicit is
            // false and getProperty receives a null bundle.
            boolean explicit = ctx != null && ctx.getUseExplicitAttributes();
            dp.setDisplayName(getProperty(source, ctx != null ? ctx.getBundle() : null, item.getID(), NAME_ATTRIBUTE, explicit));
            dp.setIconPath(getProperty(source, ctx != null ? ctx.getBundle() : null, item.getID(), ICON_ATTRIBUTE, explicit));
            // helpID is taken straight from the element, without the bundle lookup that name and
            // icon get.
            dp.setHelpID(DOMUtils.getAttribute(source, HELP_ID_ATTRIBUTE));
        }
    }

    protected static void writeAttributes(Item item, Element element) {
        DOMUtils.setAttribute(element, ID_ATTRIBUTE, item.getID());
        // Only false is written, so a visible item produces no visible attribute, and
        // readAttributes then leaves its visibility untouched.
        if (!item.isVisible()) {
            element.setAttribute(VISIBLE_ATTRIBUTE, "false");
        }
        DisplayProperties dp = item.getDisplayProperties();
        if (dp != null) {
            DOMUtils.setAttribute(element, NAME_ATTRIBUTE, dp.getDisplayName());
            DOMUtils.setAttribute(element, ICON_ATTRIBUTE, dp.getIconPath());
            DOMUtils.setAttribute(element, HELP_ID_ATTRIBUTE, dp.getHelpID());
        }
    }
}
